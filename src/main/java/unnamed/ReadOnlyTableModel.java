package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Table model for the entry frame, built from row data and column names, in which no cell can be
 * edited.
 */
class ReadOnlyTableModel extends DefaultTableModel {

	final EntryFrame owner;

	ReadOnlyTableModel(EntryFrame owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
			
	
	
};
