package unnamed;

/**
 * Holds the shared token of the record codecs; no token is set in normal operation.
 */
public final class FlowControl {
	private static String token;

	private FlowControl() {
	}

	public static String token() {
		return token;
	}

	public static void setToken(String value) {
		token = value;
	}
}
