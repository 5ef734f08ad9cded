package unnamed;

/**
 * The columns of a {@link FileTable}: the type of the file, its name and its status.
 */
public enum Column {
	FILETYPE,
	NAME,
	STATUS;

	/** The index of the column in the table. */
	public int getIndex() {
		return ordinal();
	}

	/** The title of the column (its name). */
	public String getTitle() {
		return name();
	}
}
