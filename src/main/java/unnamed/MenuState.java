package unnamed;

/**
 * Opaque switches read by the context menu builders; unset (null) in normal use.
 */
public final class MenuState {
	private static int[] flags;

	private MenuState() {
	}

	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] value) {
		flags = value;
	}
}
