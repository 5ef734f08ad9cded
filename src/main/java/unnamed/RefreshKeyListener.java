package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Checks the project name again each time a key is released in the name field of the project
 * dialog.
 */
class RefreshKeyListener extends KeyAdapter {

	final ProjectLocationDialog owner;

	RefreshKeyListener(ProjectLocationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.onNameChanged();
	}
}
