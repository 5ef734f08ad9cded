package unnamed;

/**
 * The key of the first column of a {@link NodeTableModel}, named by the given text; the
 * model fills the column itself.
 */
class LeftColumnKey implements PropertyKey3 {
	final NodeTableModel owner;
	private final String key;

	LeftColumnKey(NodeTableModel owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	@Override
	public String name() {
		return key;
	}

	@Override
	public String toString() {
		return key;
	}
}
