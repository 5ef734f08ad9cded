package unnamed;

/**
 * Redraws a view (run on the event thread).
 */
class ViewUpdater implements Runnable {

	final Viewport2 view;

	ViewUpdater(Viewport2 view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.updateView();
	}
}
