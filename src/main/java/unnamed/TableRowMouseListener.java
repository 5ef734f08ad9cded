package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the pick menu of the item of a row on a right click, and forgets the hovered row when the
 * pointer leaves the table.
 */
class TableRowMouseListener extends MouseAdapter {
	final ItemTable3 owner;

	TableRowMouseListener(ItemTable3 owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON3) {
			return;
		}
		int row = owner.rowAtPoint(e.getPoint());
		if (row >= 0) {
			owner.showPopup(row, e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (owner.hoverRow != null) {
			owner.hoverRow.set(-1);
		}
	}
}
