package unnamed;

import javax.swing.SwingWorker;

/**
 * Asks the licensing service for the activation of the licence of the licence dialog, away from the
 * event thread; the dialog shows the outcome when it is done.
 */
class ActivationTask extends SwingWorker<Boolean, Void> {

	final LicenseActivationDialog owner;

	ActivationTask(LicenseActivationDialog owner) {
		this.owner = owner;
	}

	@Override
	protected Boolean doInBackground() {
		Environment environment = owner.licenseModel;
		environment.activate(true);
		return environment.isActivated();
	}

	@Override
	protected void done() {
		try {
			LicenseActivationDialog.activated = get();
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
			LicenseActivationDialog.activated = false;
		}
		owner.refresh();
	}
}
