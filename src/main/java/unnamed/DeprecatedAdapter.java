package unnamed;

/**
 * Simple adapter for {@link PayloadListener} that provides empty default
 * implementations of all required methods.
 */
@Deprecated
public abstract class DeprecatedAdapter implements PayloadListener {

	/**
	 * This empty implementation does nothing.
	 */
	@Override
	public void onPayload(Binding ev) {
		// ignored
	}

}
