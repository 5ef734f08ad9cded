package unnamed;

/**
 * Shows a progress (percent) in the progress bar of the comparison window (on the event thread).
 */
class SetProgressTask implements Runnable {

	final MainFrame3 owner;
	private final int percent;

	SetProgressTask(MainFrame3 owner, int percent) {
		this.owner = owner;
		this.percent = percent;
	}

	@Override
	public void run() {
		owner.eventBus.setProgressValue(percent);
	}
}
