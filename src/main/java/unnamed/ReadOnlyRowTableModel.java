package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Table model for the item picker dialog, built from row data and column names, in which every
 * cell refuses edits.
 */
class ReadOnlyRowTableModel extends DefaultTableModel {

	final ItemPickerDialog owner;

	ReadOnlyRowTableModel(ItemPickerDialog owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
			
	
	
};
