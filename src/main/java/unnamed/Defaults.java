package unnamed;

/**
 * Opaque switches read by the form builders; unset (null) in normal use.
 */
public final class Defaults {
	private static String[] defaults;

	private Defaults() {
	}

	public static String[] getDefaults() {
		return defaults;
	}

	/** Same as {@link #getDefaults()}. */
	public static String[] getValues() {
		return defaults;
	}

	public static void setDefaults(String[] value) {
		defaults = value;
	}
}
