package unnamed;

/**
 * Shared setting of the edit handles: whether they are drawn and picked the legacy way.
 */
public final class HandleBase {
	private static volatile boolean legacyMode;

	private HandleBase() {
	}

	public static boolean isLegacyMode() {
		return legacyMode;
	}

	public static void setLegacyMode(boolean legacy) {
		legacyMode = legacy;
	}
}
