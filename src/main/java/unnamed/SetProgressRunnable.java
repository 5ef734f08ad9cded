package unnamed;

/**
 * Shows a progress (percent) in the progress bar of the detection window (on the event thread).
 */
class SetProgressRunnable implements Runnable {

	final MainFrame4 owner;
	private final int percent;

	SetProgressRunnable(MainFrame4 owner, int percent) {
		this.owner = owner;
		this.percent = percent;
	}

	@Override
	public void run() {
		owner.progressDialog.setProgressValue(percent);
	}
}
