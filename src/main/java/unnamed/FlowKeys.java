package unnamed;

/**
 * Opaque keys shared by the cell editors; unset (null) in normal use.
 */
public final class FlowKeys {
	private static String[] keys;

	private FlowKeys() {
	}

	public static String[] get() {
		return keys;
	}

	public static void store(String[] value) {
		keys = value;
	}
}
