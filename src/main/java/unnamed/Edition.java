package unnamed;

/**
 * The edition of the program that this build is: its name is part of the version text and of the
 * name of the program's home folder.
 */
public enum Edition {
	CURRENT;

	/** The name of the edition. */
	public String getName() {
		return name().toLowerCase();
	}
}
