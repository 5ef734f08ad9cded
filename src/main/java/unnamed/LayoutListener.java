package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays the licence dialog out again when it is shown, so that it fits what it shows.
 */
class LayoutListener extends ComponentAdapter {

	final LicenseActivationDialog owner;

	LayoutListener(LicenseActivationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		owner.pack();
		owner.setLocationRelativeTo(owner.getOwner());
	}
}
