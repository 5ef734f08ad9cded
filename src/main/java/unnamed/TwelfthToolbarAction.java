package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens or closes the popup of the notification tray from the planning window.
 */
class TwelfthToolbarAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainFrame6 owner;
	private final MainFrame6 target;

	TwelfthToolbarAction(MainFrame6 owner, String name, MainFrame6 target) {
		super(name);
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		NotificationTray tray = NotificationTray.getInstance();
		if (tray.dialog != null && tray.dialog.window.isVisible()) {
			tray.hidePopup();
		} else {
			tray.showPopup();
		}
		target.repaint();
	}
}
