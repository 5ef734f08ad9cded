package unnamed;

import java.util.Set;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

/**
 * The edit action switches the document panel between editing and viewing when it is toggled.
 */
class EditToggleListener implements SelectableDockActionListener {

	final DocumentPanel owner;

	EditToggleListener(DocumentPanel owner) {
		this.owner = owner;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		owner.toggleEditable();
	}
}
