package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the hand cursor over the zoom-in button of a map control panel while the mouse is over it.
 */
class FirstLeftButtonMouseListener extends MouseAdapter {

	final MapControlPanel owner;

	FirstLeftButtonMouseListener(MapControlPanel owner) {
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
