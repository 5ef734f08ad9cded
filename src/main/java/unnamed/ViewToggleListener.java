package unnamed;

import java.util.Set;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

/**
 * The view action of the document panel shows or hides the hidden items when it is toggled.
 */
class ViewToggleListener implements SelectableDockActionListener {

	final DocumentPanel owner;

	ViewToggleListener(DocumentPanel owner) {
		this.owner = owner;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		owner.toggleHidden();
	}
}
