package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the hand cursor over the fit-to-screen button of a map control panel while the mouse is over it.
 */
class FirstRightButtonMouseListener extends MouseAdapter {

	final MapControlPanel owner;

	FirstRightButtonMouseListener(MapControlPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		owner.showHandCursor();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.restoreCursor();
	}
}
