package unnamed;

/**
 * Sets the progress bar of the detection window back to zero (on the event thread).
 */
class ResetProgressRunnable implements Runnable {

	final MainFrame4 owner;

	ResetProgressRunnable(MainFrame4 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.progressDialog.setProgressValue(0);
	}
}
