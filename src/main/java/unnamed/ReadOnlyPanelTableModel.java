package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Table model for the main frame, built from row data and column names, in which no cell can be
 * edited.
 */
class ReadOnlyPanelTableModel extends DefaultTableModel {

	final MainFrame5 owner;

	ReadOnlyPanelTableModel(MainFrame5 owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
			
	
	
};
