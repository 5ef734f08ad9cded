package unnamed;

/**
 * The columns of a line check file, in the order the header of the file lists them: the name of the
 * station, its number, and the equipment it was checked with (none, one or two). The first two are
 * required.
 */
public enum CheckRule {
	NAME(true),
	NUMBER(true),
	EQUIPMENT(false),
	SECOND_EQUIPMENT(false);

	private final boolean required;

	CheckRule(boolean required) {
		this.required = required;
	}

	/** Whether every check file must have the column. */
	public boolean isRequired() {
		return required;
	}
}
