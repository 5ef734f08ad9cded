package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the context menu of the event of a row of the picker's table on a right click.
 */
class TableMouseHandler extends MouseAdapter {
	final ItemPickerDialog owner;

	TableMouseHandler(ItemPickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON3) {
			return;
		}
		int row = owner.table.rowAtPoint(e.getPoint());
		if (row < 0 || row >= owner.getItems().size()) {
			return;
		}
		owner.table.setRowSelectionInterval(row, row);
		Event5 event = owner.getItems().get(owner.table.convertRowIndexToModel(row));
		new ClickContext(owner.table, event, e.getX(), e.getY()).openMenu();
	}
}
