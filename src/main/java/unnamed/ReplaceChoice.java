package unnamed;

/**
 * The answer to the question whether an existing file is replaced: for this file or for all, or
 * cancel; {@link #NOTHING} before an answer.
 */
public enum ReplaceChoice {
	NOTHING,
	SKIP,
	REPLACE,
	SKIPALL,
	REPLACEALL,
	CANCEL
}
