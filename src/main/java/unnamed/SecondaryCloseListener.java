package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the secondary frame hides it (the session keeps it for later).
 */
class SecondaryCloseListener extends WindowAdapter {

	final SecondaryFrame owner;

	SecondaryCloseListener(SecondaryFrame owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.setVisible(false);
	}
}
