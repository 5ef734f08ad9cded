package unnamed;

import java.util.Set;

import javax.swing.SwingWorker;

/**
 * Updates the branch groups of a set of items in the background, then asks the view manager to
 * refresh the view.
 */
class SelectionWorker extends SwingWorker<Void, Void> {

	final ModelViewManager owner;
	private final Renderer renderer;
	private final Set<Item2> items;

	SelectionWorker(ModelViewManager owner, Renderer renderer, Set<Item2> items) {
		this.owner = owner;
		this.renderer = renderer;
		this.items = items;
	}

	@Override
	protected Void doInBackground() {
		renderer.updateItems(items, true, true);
		return null;
	}

	@Override
	protected void done() {
		owner.requestRefresh();
	}
}
