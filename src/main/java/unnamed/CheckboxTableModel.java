/*
 * Table model whose only editable column is the owner dialog's checkColumn, reported as Boolean so
 * a JTable draws it as a checkbox; every other column is read-only String.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class CheckboxTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 2L;

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == owner.checkColumn)
			return Boolean.class;
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (column == owner.checkColumn)
			return true;
		return false;
	}

	CheckboxTableModel(EntryTableDialog owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	final EntryTableDialog owner;
}
