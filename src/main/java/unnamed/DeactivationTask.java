package unnamed;

import javax.swing.SwingWorker;

/**
 * Asks the licensing service for the deactivation of the licence of the licence dialog, away from the
 * event thread; the dialog shows the outcome when it is done.
 */
class DeactivationTask extends SwingWorker<Boolean, Void> {

	final LicenseActivationDialog owner;

	DeactivationTask(LicenseActivationDialog owner) {
		this.owner = owner;
	}

	@Override
	protected Boolean doInBackground() {
		Environment environment = owner.licenseModel;
		environment.deactivate();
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
