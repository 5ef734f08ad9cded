package unnamed;

/**
 * Shared flags that the import dialog and the file filters test against null to choose between
 * their branches. Each is a static field with its getter and setter; the arrays are set at class
 * load and the value is not, so the tests take their normal path.
 */
public final class RuntimeFlags {

	private static int[] flags = new int[2];
	private static String[] names = new String[0];
	private static String value;

	private RuntimeFlags() {
	}

	public static int[] get() {
		return flags;
	}

	public static void set(int[] newFlags) {
		flags = newFlags;
	}

	public static String[] current() {
		return names;
	}

	public static void setCurrent(String[] newNames) {
		names = newNames;
	}

	public static String getValue() {
		return value;
	}

	public static void setValue(String newValue) {
		value = newValue;
	}
}
