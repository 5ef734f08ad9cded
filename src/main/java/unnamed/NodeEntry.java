package unnamed;

/**
 * Shared state set by the export steps; not set unless assigned.
 */
public final class NodeEntry {

	private static NodeEntry[] entries;

	private NodeEntry() {
	}

	public static void init(NodeEntry[] value) {
		entries = value;
	}
}
