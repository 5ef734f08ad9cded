package unnamed;

/**
 * Opaque switch read by the table filters; unset (null) in normal use.
 */
public final class TableHost {
	private static String flags;

	private TableHost() {
	}

	public static String flags() {
		return flags;
	}

	public static void setFlags(String value) {
		flags = value;
	}
}
