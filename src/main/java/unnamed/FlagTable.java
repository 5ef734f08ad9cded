package unnamed;

/**
 * Shared flag table; unset (null) unless a caller sets it.
 */
public final class FlagTable {

	private static int[] flags;

	private FlagTable() {
	}

	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] flags) {
		FlagTable.flags = flags;
	}
}
