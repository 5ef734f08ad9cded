package unnamed;

/**
 * Opaque switch read by the list dialogs; unset (null) in normal use.
 */
public final class Config2 {
	private static String value;

	private Config2() {
	}

	public static String getValue() {
		return value;
	}

	public static void setValue(String newValue) {
		value = newValue;
	}
}
