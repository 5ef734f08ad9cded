package unnamed;

/**
 * Shared table of pick states, filled at class load unless it was set already.
 */
public final class PickRegistry {

	private static PickState[] kindTable;

	static {
		if (getKindTable() == null) {
			setKindTable(new PickState[1]);
		}
	}

	private PickRegistry() {
	}

	public static PickState[] getKindTable() {
		return kindTable;
	}

	public static void setKindTable(PickState[] table) {
		kindTable = table;
	}
}
