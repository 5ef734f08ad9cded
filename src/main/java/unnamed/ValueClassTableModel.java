/*
 * Table model for the config loader that reports each column's class as the runtime class of the
 * value in that column's first row.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ValueClassTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	ValueClassTableModel(ConfigLoader owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	final ConfigLoader owner;

	@Override
	public Class<? extends Object> getColumnClass(int column) {
		// Needs at least one row and a non-null value in row 0 of the column.
		return getValueAt(0, column).getClass();
	}
};
