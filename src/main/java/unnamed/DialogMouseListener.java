package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a project of the project chooser confirms it.
 */
class DialogMouseListener extends MouseAdapter {

	final ProjectChooserDialog owner;

	DialogMouseListener(ProjectChooserDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && owner.hasSelection()) {
			owner.confirmSelection();
		}
	}
}
