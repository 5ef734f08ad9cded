package unnamed;

/**
 * Opaque tokens read by the editors; unset (null) in normal use.
 */
public final class TokenSource {
	private static String[] tokens;

	private TokenSource() {
	}

	public static String[] getTokens() {
		return tokens;
	}

	public static void setTokens(String[] value) {
		tokens = value;
	}
}
