package unnamed;

/**
 * The columns of the selection table, in their order: the check box, the name, and a last column
 * that is not shown. The labels come from the messages keyed by the column's name.
 */
public enum ColumnKind {
	selectionColumn(Boolean.class),
	caseColumn(String.class),
	defaultColumn(Object.class);

	private final Class<?> type;

	ColumnKind(Class<?> type) {
		this.type = type;
	}

	public int getIndex() {
		return ordinal();
	}

	public Class<?> getType() {
		return type;
	}

	public String getLabel() {
		return new Messages(name()).toString();
	}

	/**
	 * @return the column at the index of the table model
	 */
	public static ColumnKind fromIndex(int index) {
		return values()[index];
	}
}
