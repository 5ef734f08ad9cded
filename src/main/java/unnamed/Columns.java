package unnamed;

/**
 * The columns of the item selection table ({@link ItemTable2}), in their order.
 */
public enum Columns {
	activeColumn(Boolean.class),
	inDataSysColumn(Boolean.class),
	itemNameColumn(String.class),
	nameColumn(String.class),
	commentColumn(String.class);

	private final Class<?> type;

	Columns(Class<?> type) {
		this.type = type;
	}

	/** The index of the column in the table. */
	public int getIndex() {
		return ordinal();
	}

	public Class<?> getType() {
		return type;
	}

	public String getLabel() {
		return new Messages(name()).toString();
	}
}
