/*
 * Requests a license modification in the background using the manager's activation code and the
 * given string s. On success it stores the returned license string and sets retries to 1, then
 * hides the wait dialog.
 */
package unnamed;

import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ModificationStatus;

import javax.swing.SwingWorker;

class KeyFetchWorker extends SwingWorker {

	final LicenseManager3 settings;
	private final String s;
	private final WaitDialog waitDialog;
	License result;

	KeyFetchWorker(LicenseManager3 settings, WaitDialog waitDialog, String s) {
		this.settings = settings;
		this.waitDialog = waitDialog;
		this.s = s;
	}

	@Override
	protected void done() {

		// A modification already completed earlier counts as success too, so repeating the request
		// still refreshes the stored license.
		if (result.getModificationStatus() == ModificationStatus.MODIFICATION_COMPLETED
				|| result.getModificationStatus() == ModificationStatus.MODIFICATION_COMPLETED_PREVIOUSLY) {
			settings.setEmail(result.getLicenseString());
			settings.setRetries(1);
		}
		waitDialog.setVisible(false);
	}

	@Override
	protected License doInBackground() {
		result = LicenseValidator.modifyLicense(settings.fetchLicenseLogged(false), settings.activationCode, s);
		return result;
	}
}
