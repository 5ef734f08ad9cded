package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Removes the entry of a row of the entry window's table on a right click, once confirmed.
 */
class TableMouseListener extends MouseAdapter {
	final EntryFrame owner;

	TableMouseListener(EntryFrame owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON3 || owner.group == null) {
			return;
		}
		int row = owner.table.rowAtPoint(e.getPoint());
		if (row < 0) {
			return;
		}
		int modelRow = owner.table.convertRowIndexToModel(row);
		List<?> entries = owner.group.getEntries();
		if (modelRow >= entries.size()) {
			return;
		}
		owner.table.setRowSelectionInterval(row, row);
		if (JOptionPane.showConfirmDialog(owner, owner.table.getValueAt(row, 1), owner.getTitle(),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			entries.remove(modelRow);
			owner.tableModel.removeRow(modelRow);
		}
	}
}
