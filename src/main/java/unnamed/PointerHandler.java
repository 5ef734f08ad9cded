package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on a component the notification tray listens to hides the tray's popup.
 */
class PointerHandler extends MouseAdapter {

	final NotificationTray owner;

	PointerHandler(NotificationTray owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.hidePopup();
	}
}
