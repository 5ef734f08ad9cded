package unnamed;

/**
 * Holds a key shared by the overlays; unset unless a caller sets it.
 */
public final class IO {

	private static String key2;

	private IO() {
	}

	public static String getKey2() {
		return key2;
	}

	public static void setKey2(String key) {
		key2 = key;
	}
}
