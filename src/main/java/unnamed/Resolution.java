package unnamed;

/**
 * The outcome of the share of an item or of the export of a file: exported (ok, file ok), failed,
 * nothing done, or where its validation stands, seen from the user who sends (out) or from the one
 * who validates (in): pending, validated or refused.
 */
public enum Resolution {
	NONE,
	OK,
	FILEOK,
	ERROR,
	INPENDING,
	OUTPENDING,
	INVALIDATED,
	OUTVALIDATED,
	INREFUSED,
	OUTREFUSED
}
