package unnamed;

/**
 * The names shared by the column views; set at start, empty until then.
 */
public final class NameList {

	private static String[] names = new String[0];

	private NameList() {
	}

	public static String[] names() {
		return names;
	}

	public static void setNames(String[] value) {
		names = value;
	}
}
