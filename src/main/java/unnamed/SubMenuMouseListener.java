package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * A click on the title of a submenu runs the submenu's default action (see {@link SubMenuItem#getAction()})
 * and closes the menus.
 */
class SubMenuMouseListener extends MouseAdapter {
	final SubMenuItem owner;

	SubMenuMouseListener(SubMenuItem owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || !owner.isEnabled()) {
			return;
		}
		MenuSelectionManager.defaultManager().clearSelectedPath();
		owner.getAction().run();
	}
}
