package unnamed;

/**
 * Hides the progress bar of the comparison window (on the event thread).
 */
class HideProgressTask implements Runnable {

	final MainFrame3 owner;

	HideProgressTask(MainFrame3 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.eventBus.setVisible(false);
	}
}
