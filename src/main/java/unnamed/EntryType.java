package unnamed;

/**
 * The kinds of entry a file record stands for.
 */
public enum EntryType {
	RAW_FILE,
	/** An entry whose kind is not known (a plain node of the record tree). */
	UNDEFINED;

	/** The kind stored as {@code value} (its position), or null for an unknown value. */
	public static EntryType fromValue(int value) {
		EntryType[] types = values();
		return value >= 0 && value < types.length ? types[value] : null;
	}
}
