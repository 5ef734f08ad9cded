package unnamed;

/**
 * The id of the browser the program runs in, when it runs in one; unset unless a caller sets it.
 */
public final class BrowserContext {

	private static String id;

	private BrowserContext() {
	}

	public static String id() {
		return id;
	}

	public static void setId(String value) {
		id = value;
	}
}
