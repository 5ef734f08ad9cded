package unnamed;

/**
 * How the files a user shares are handed over: directly ({@link #USER}), or after a validation.
 */
public enum ShareMode {
	USER,
	VALIDATION
}
