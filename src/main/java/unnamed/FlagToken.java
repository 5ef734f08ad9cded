package unnamed;

/**
 * Shared token table, filled at class load unless it was set already.
 */
public final class FlagToken {

	private static FlagToken[] flags;

	static {
		if (getFlags() == null) {
			setFlags(new FlagToken[1]);
		}
	}

	private FlagToken() {
	}

	public static FlagToken[] getFlags() {
		return flags;
	}

	public static void setFlags(FlagToken[] flags) {
		FlagToken.flags = flags;
	}
}
