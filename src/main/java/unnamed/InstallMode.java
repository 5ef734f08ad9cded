package unnamed;

/**
 * How a project is installed: in a project folder ({@link #MYP}) or for a site ({@link #SITE_MYP}).
 * Each mode has its install file, named after the project's default name.
 */
public enum InstallMode {
	MYP,
	SITE_MYP;

	/** The name of the install file of the mode. */
	public String getFileName() {
		return Installation.DEFAULT_NAME + "." + name().toLowerCase();
	}
}
