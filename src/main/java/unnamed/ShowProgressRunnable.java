package unnamed;

/**
 * Shows the progress bar of the detection window (on the event thread).
 */
class ShowProgressRunnable implements Runnable {

	final MainFrame4 owner;

	ShowProgressRunnable(MainFrame4 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.progressDialog.setVisible(true);
	}
}
