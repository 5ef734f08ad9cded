package unnamed;

/**
 * Outcome of adding something: added, already there, or refused.
 */
public enum AddResult {
	/** Added. */
	SUCCESS,
	/** Not added because it is there already or not needed. */
	SKIP,
	/** Not added: it could not be. */
	FAIL;
}
