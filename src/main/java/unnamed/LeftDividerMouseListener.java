package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the hand cursor over the leftDividerButton of the split pane divider of a view toolbar.
 */
class LeftDividerMouseListener extends MouseAdapter {

	final ViewToolbar owner;

	LeftDividerMouseListener(ViewToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (owner.leftDividerButton != null) {
			owner.leftDividerButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (owner.leftDividerButton != null) {
			owner.leftDividerButton.setCursor(Cursor.getDefaultCursor());
		}
	}
}
