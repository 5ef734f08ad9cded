package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the hand cursor over the rightDividerButton of the split pane divider of a view toolbar.
 */
class RightDividerMouseListener extends MouseAdapter {

	final ViewToolbar owner;

	RightDividerMouseListener(ViewToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (owner.rightDividerButton != null) {
			owner.rightDividerButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (owner.rightDividerButton != null) {
			owner.rightDividerButton.setCursor(Cursor.getDefaultCursor());
		}
	}
}
