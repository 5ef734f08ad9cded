package unnamed;

/**
 * A token of the shared flow state read by the cell editors; the shared array is unset (null) until
 * {@link #store(FlowToken[])} sets it.
 */
public final class FlowToken {
	private static FlowToken[] tokens;

	/** The first token of the shared array, or null when it was never set or is empty. */
	public static FlowToken current() {
		return tokens == null || tokens.length == 0 ? null : tokens[0];
	}

	public static void store(FlowToken[] value) {
		tokens = value;
	}
}
