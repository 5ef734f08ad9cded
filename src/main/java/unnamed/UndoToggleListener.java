package unnamed;

import java.util.Set;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

/**
 * The undo action of the document panel undoes or redoes the last change when it is toggled.
 */
class UndoToggleListener implements SelectableDockActionListener {

	final DocumentPanel owner;

	UndoToggleListener(DocumentPanel owner) {
		this.owner = owner;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		owner.toggleUndo();
	}
}
