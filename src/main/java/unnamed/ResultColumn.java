package unnamed;

import java.util.Date;

/**
 * The columns of the subscription table, in their order; the last one (the case) is not shown.
 * The titles come from the messages keyed by the column's name.
 */
public enum ResultColumn {
	idColumn(Object.class),
	selectionColumn(Boolean.class),
	chargeColumn(Object.class),
	stateColumn(Object.class),
	fileNameColumn(Object.class),
	nameColumn(String.class),
	originColumn(String.class),
	dateColumn(Date.class),
	projectNameColumn(String.class),
	projectIdColumn(Object.class),
	originUserColumn(String.class),
	importedIdColumn(Object.class),
	filteredColumn(Boolean.class),
	ignoredColumn(Boolean.class),
	subscriptionState(String.class),
	caseColumn(Object.class);

	private final Class<?> valueClass;

	ResultColumn(Class<?> valueClass) {
		this.valueClass = valueClass;
	}

	/**
	 * @return the index of the column in the table model
	 */
	public int getIndex() {
		return ordinal();
	}

	/**
	 * @return the index of the column in the table model (same as {@link #getIndex()})
	 */
	public int index() {
		return getIndex();
	}

	public String getTitle() {
		return new Messages(name()).toString();
	}

	public Class<?> getValueClass() {
		return valueClass;
	}

	/**
	 * @return the column at the index of the table model
	 */
	public static ResultColumn fromIndex(int index) {
		return values()[index];
	}
}
