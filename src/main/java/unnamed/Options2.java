package unnamed;

/**
 * The stage of a change that options describe: not known, or ended (the change is complete and
 * its result, such as a new matrix, can be used).
 */
public enum Options2 {
	UNKNOWN,
	END
}
