package unnamed;

/**
 * Opaque switch read by the table filters; set (non-null) in normal use, so that a filter stays on.
 */
public final class TableHost {
	private static String flags = "";

	private TableHost() {
	}

	public static String flags() {
		return flags;
	}

	public static void setFlags(String value) {
		flags = value;
	}
}
