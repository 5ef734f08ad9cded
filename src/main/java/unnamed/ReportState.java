package unnamed;

/**
 * The state of the installation that a diagnostic report tells about, and the launch flags of the
 * install files: each has a level (its code).
 */
public enum ReportState {
	UNDEFINED,
	SECUREDLAUNCHFILE;

	/** The code of the state. */
	public int getLevel() {
		return ordinal();
	}

	/** The code of the state, as written in install files. */
	public int getValue() {
		return getLevel();
	}
}
