package unnamed;

/**
 * Hides the progress bar of the detection window (on the event thread).
 */
class HideProgressRunnable implements Runnable {

	final MainFrame4 owner;

	HideProgressRunnable(MainFrame4 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.progressDialog.setVisible(false);
	}
}
