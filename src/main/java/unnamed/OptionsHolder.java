package unnamed;

/**
 * The options a file of the subscription table was registered with: where it came from.
 */
public class OptionsHolder {

	private final ChangeSource source;

	public OptionsHolder(ChangeSource source) {
		this.source = source;
	}

	public ChangeSource getSource() {
		return source;
	}
}
