package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the entries of a table binding, whose cells are never editable through the table.
 */
class ItemTableModel2 extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final TableBinding owner;

	ItemTableModel2(TableBinding owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
