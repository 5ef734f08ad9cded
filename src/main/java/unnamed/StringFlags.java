package unnamed;

/**
 * A shared array that export settings test against null when they are copied: a static field
 * with its getter and setter, set at class load.
 */
public final class StringFlags {

	private static String[] flags = new String[0];

	private StringFlags() {
	}

	public static String[] getFlags() {
		return flags;
	}

	public static void setFlags(String[] value) {
		flags = value;
	}
}
