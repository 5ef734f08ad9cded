package unnamed;

import java.awt.Window;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the entries of an editor window, whose cells are never editable through the table.
 */
class EntryTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final Window owner;

	EntryTableModel(Window owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
