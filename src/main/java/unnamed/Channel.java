package unnamed;

/**
 * A channel of a packed ARGB color.
 */
public enum Channel {
	RED, GREEN, BLUE, ALPHA;

	private static int control;

	/** Shared control state the stream and scale readers test; 0 unless assigned. */
	public static int getMode() {
		return control;
	}

	public static int controlFlag() {
		return control;
	}
}
