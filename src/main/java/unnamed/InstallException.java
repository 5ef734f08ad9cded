package unnamed;

/**
 * A project could not be installed: its licence was refused.
 */
public class InstallException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient Installation installation;

	public InstallException(Installation installation) {
		super(installation == null ? null : installation.getName());
		this.installation = installation;
	}

	/** The project that could not be installed. */
	public Installation getInstallation() {
		return installation;
	}
}
