package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the licence dialog closes it the way its close button does.
 */
class WindowEventListener extends WindowAdapter {

	final LicenseActivationDialog owner;

	WindowEventListener(LicenseActivationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.closeDialog();
	}
}
