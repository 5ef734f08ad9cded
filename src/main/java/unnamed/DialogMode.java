package unnamed;

/**
 * What a transform dialog is opened for: an import, an export, or editing a transform freely. A
 * shared array of the dialogs is held here as a static field with its getter and setter.
 */
public enum DialogMode {
	IMPORT,
	EXPORT,
	FREE;

	private static String[] flags = new String[0];

	public static String[] getFlags() {
		return flags;
	}

	public static void setFlags(String[] value) {
		flags = value;
	}
}
