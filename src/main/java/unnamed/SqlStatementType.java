package unnamed;

/**
 * The kinds of statement a {@link ConnectionManager} keeps for a connection: a plain statement,
 * and the prepared statement that updates a data set's row.
 */
public enum SqlStatementType implements Labeled {
	SIMPLE,
	UPDATE_DE;

	@Override
	public String getLabel() {
		return name();
	}
}
