package unnamed;

/**
 * The support report of a licence of the online licensing service: the report dialog with the
 * activation (or deactivation) request of this machine and its identifier.
 */
public class CryptlexReportDialog extends ReportDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * @param owner       the licence dialog
	 * @param activate    whether the report asks for an activation (else a deactivation)
	 * @param request     the request of this machine to the licensing service
	 * @param fingerprint the identifier of this machine
	 * @param environment the licence
	 */
	public CryptlexReportDialog(LicenseActivationDialog owner, boolean activate, String request, String fingerprint,
			Environment environment) {
		super(owner, activate, request, fingerprint, environment);
	}
}
