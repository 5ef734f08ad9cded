package unnamed;

/**
 * Shared state of the layer tools: the opaque flag tokens (unset, null, in normal use) and the name of the
 * icon of the last layer kind chosen.
 */
public final class LayerRegistry {
	private static FlagToken[] flags;
	/** The file name of the icon of the last layer kind chosen. */
	public static String lastIconName;

	private LayerRegistry() {
	}

	public static FlagToken[] getFlags() {
		return flags;
	}

	public static void setFlags(FlagToken[] value) {
		flags = value;
	}
}
