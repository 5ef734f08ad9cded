package unnamed;

/**
 * The modes of the tools that place and transform elements (default, translation, rotation), and of the
 * renderers of maps (integer, medium or full precision). Also holds the shared mode text of the gizmos.
 */
public enum RenderMode {
	DEFAULT, TRANSLATE, ROTATE, INT, MEDIUM, FULL;

	/** Shared mode text of the gizmos; set at class load. */
	private static String current;

	static {
		if (getCurrent() == null) {
			setCurrent("");
		}
	}

	public static String getCurrent() {
		return current;
	}

	public static void setCurrent(String mode) {
		current = mode;
	}

	/** Same value as {@link #getCurrent()}. */
	public static String getModeTag() {
		return current;
	}
}
