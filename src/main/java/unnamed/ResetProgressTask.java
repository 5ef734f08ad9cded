package unnamed;

/**
 * Sets the progress bar of the comparison window back to zero (on the event thread).
 */
class ResetProgressTask implements Runnable {

	final MainFrame3 owner;

	ResetProgressTask(MainFrame3 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.eventBus.setProgressValue(0);
	}
}
