/*
 * Runs license auto-activation off the event thread and, once finished, updates the shared
 * LicenseManager3 and hides the wait dialog. doInBackground fills result, and done reads result,
 * so done relies on the background step having run first.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

class DialogFetchWorker extends SwingWorker {

	final LicenseManager3 settings;
	private final WaitDialog waitDialog;
	License result;

	DialogFetchWorker(LicenseManager3 settings, WaitDialog waitDialog) {
		this.settings = settings;
		this.waitDialog = waitDialog;
	}

	@Override
	protected void done() {

		// A non-null Environment.getKey() selects the lower retry value below.
		boolean macOSDetected = Environment.getKey() != null;

		if (result.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
			settings.setEmail(result.getLicenseString());

			// With license text, retries end at 1 only when the key is non-null, otherwise 3.
			// Without text, retries are 3.
			if (result.getLicenseText() != null) {
				settings.setRetries(1);
				if (!macOSDetected) settings.setRetries(3);
			} else {
				settings.setRetries(3);
			}
		}
		waitDialog.setVisible(false);
	}

	@Override
	protected License doInBackground() {
		result = LicenseValidator.autoActivate(settings.fetchLicenseLogged(true), settings.productKey);
		return result;
	}
}
