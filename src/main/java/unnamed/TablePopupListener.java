package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows a popup menu where the popup trigger happens on a table, after selecting the row under the mouse
 * when it is not selected already.
 */
class TablePopupListener extends MouseAdapter {
	private final JTable table;
	private final JPopupMenu menu;

	TablePopupListener(JTable table, JPopupMenu menu) {
		this.table = table;
		this.menu = menu;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showIfTrigger(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showIfTrigger(e);
	}

	private void showIfTrigger(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		int row = table.rowAtPoint(e.getPoint());
		if (row >= 0 && !table.isRowSelected(row)) {
			table.setRowSelectionInterval(row, row);
		}
		menu.show(table, e.getX(), e.getY());
	}
}
