package unnamed;

/**
 * Opaque switch read by the popup menus; unset (null) in normal use.
 */
public final class ColumnSpec {
	private static String title;

	private ColumnSpec() {
	}

	public static String title() {
		return title;
	}

	public static void setTitle(String value) {
		title = value;
	}
}
