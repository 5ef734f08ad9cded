package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * On the popup trigger over a row of the table, selects the row and opens the menu of its
 * attribute (built by {@link TablePopupHandler}).
 */
class TablePopupMouseListener extends MouseAdapter {
	final JTable table;
	private final JPopupMenu menu = new JPopupMenu();

	TablePopupMouseListener(JTable table) {
		this.table = table;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showMenu(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showMenu(e);
	}

	private void showMenu(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		int row = table.rowAtPoint(e.getPoint());
		if (row < 0) {
			return;
		}
		table.setRowSelectionInterval(row, row);
		TablePopupHandler.buildMenu(menu, table);
		if (menu.getComponentCount() > 0) {
			menu.show(table, e.getX(), e.getY());
		}
	}
}
