/*
 * Hides the tray's popup on any mouse press, with any button, but only while the owner's dialog
 * field is non-null.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Mouse handler responsible for popup dismissal on press.
class PressActivationHandler extends MouseAdapter {
    final NotificationTray owner;

    PressActivationHandler(NotificationTray owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (owner.dialog != null) {
            owner.hidePopup();
        }
    }
}
