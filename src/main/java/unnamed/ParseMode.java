package unnamed;

/**
 * How paths found in a file are taken: ignored, or read the default way.
 */
public enum ParseMode {
	IGNORE,
	DEFAULT;

	/** The mode stored as {@code value} (its position); {@link #IGNORE} for an unknown value. */
	public static ParseMode fromValue(int value) {
		ParseMode[] modes = values();
		return value >= 0 && value < modes.length ? modes[value] : IGNORE;
	}
}
