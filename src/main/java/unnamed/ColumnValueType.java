package unnamed;

/**
 * The kinds of value a point panel edits.
 */
public enum ColumnValueType {
	POSITION3
}
