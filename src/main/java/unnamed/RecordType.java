package unnamed;

/**
 * The kinds of marker record: a default marker, a marker of a structure, or one the user placed.
 */
public enum RecordType {
	DEFAULT,
	STRUCTURE,
	USER_DEFINED
}
