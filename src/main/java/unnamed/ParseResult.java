package unnamed;

/**
 * The outcome of parsing one piece of a rule script.
 */
public enum ParseResult {
	/** The piece was parsed. */
	SUCCESS,
	/** The piece is wrong; the error was reported. */
	FAILED,
	/** The piece is not of the kind tried. */
	UNHANDLED,
	/** The piece opens a block that is parsed next. */
	STEP_IN;
}
