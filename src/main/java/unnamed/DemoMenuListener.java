package unnamed;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Lays the demo window out again when its menu opens or closes, so that the menu's items are
 * drawn over its content.
 */
class DemoMenuListener implements MenuListener {

	final DemoFrame owner;

	DemoMenuListener(DemoFrame owner) {
		this.owner = owner;
	}

	@Override
	public void menuSelected(MenuEvent e) {
		owner.repaint();
	}

	@Override
	public void menuDeselected(MenuEvent e) {
		owner.repaint();
	}

	@Override
	public void menuCanceled(MenuEvent e) {
		owner.repaint();
	}
}
