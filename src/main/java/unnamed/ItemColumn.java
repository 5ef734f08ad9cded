package unnamed;

/**
 * The columns of the item table, in their order; the last one is not shown. The titles come from
 * the messages keyed by the column's name.
 */
public enum ItemColumn {
	selectedColumn(Boolean.class),
	idColumn(Object.class),
	partageColumn(Boolean.class),
	nameGroupColumn(String.class),
	etatColumn(Object.class),
	projectNameColumn(String.class),
	fileNameColumn(String.class),
	originUserColumn(String.class),
	originDateColumn(String.class),
	keyColumn(String.class),
	nbChildGroup(Integer.class),
	nbItemGroup(Integer.class),
	datePartageColumn(Object.class),
	defaultColumn(Object.class);

	private final Class<?> type;

	ItemColumn(Class<?> type) {
		this.type = type;
	}

	/** The index of the column in the table model. */
	public int getIndex() {
		return ordinal();
	}

	public String getLabel() {
		return new Messages(name()).toString();
	}

	/** The class of the values of the column. */
	public Class<?> getType() {
		return type;
	}

	/** The column at an index of the table model. */
	public static ItemColumn fromIndex(int index) {
		return values()[index];
	}
}
