/*
 * Deactivates the current license in the background against settings.serverUrl, then hides the
 * wait dialog.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

class DialogReadWorker extends SwingWorker {

	final LicenseManager3 settings;
	private final WaitDialog waitDialog;
	License result;

	DialogReadWorker(LicenseManager3 settings, WaitDialog waitDialog) {
		this.settings = settings;
		this.waitDialog = waitDialog;
	}

	@Override
	protected void done() {

		// Only a completed deactivation clears the stored email and zeroes retries. Any other
		// status leaves settings unchanged.
		if (result.getActivationStatus() == ActivationStatus.DEACTIVATION_COMPLETED) {
			settings.setEmail(null);
			settings.setRetries(0);
		}
		waitDialog.setVisible(false);
	}

	@Override
	protected License doInBackground() {
		result = LicenseValidator.autoDeactivate(settings.fetchLicenseLogged(false), settings.serverUrl);
		return result;
	}
}
