package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Keeps the component of a {@link ValueBinding} up to date while it is shown: the binding observes its
 * property from the time its component is added to a shown window until it is removed or hidden.
 */
class VisibilityListener extends ComponentAdapter implements AncestorListener {
	final ValueBinding<?> owner;
	private boolean observing;

	VisibilityListener(ValueBinding<?> owner) {
		this.owner = owner;
	}

	@Override
	public void ancestorAdded(AncestorEvent event) {
		startObserving();
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
		stopObserving();
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
		startObserving();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		stopObserving();
	}

	private void startObserving() {
		if (!observing) {
			observing = true;
			owner.getAccessor().addObserver(owner.getKey(), owner.observer);
			owner.refreshState(null);
		}
	}

	private void stopObserving() {
		if (observing) {
			observing = false;
			owner.getAccessor().removeObserver(owner.getKey(), owner.observer);
		}
	}
}
