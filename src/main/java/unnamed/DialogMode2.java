package unnamed;

/**
 * What a file dialog lets the user pick: one existing file, or several.
 */
public enum DialogMode2 {
	OPEN_ONE,
	OPEN_MULTIPLE;

	/** Whether the dialog lets the user pick more than one file. */
	public boolean isMultiple() {
		return this == OPEN_MULTIPLE;
	}
}
