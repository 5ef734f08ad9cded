/*
 * Read-only table model for an item table with two columns, both typed as String so the table uses
 * its string renderer for them.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class StringPairTableModel extends DefaultTableModel{

	StringPairTableModel(ItemTable3 owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}


	private static final long serialVersionUID = 1L;


	final ItemTable3 owner;



	/**
	 * Two entries, so only column indexes 0 and 1 are valid.
	 */
	Class<?>[] columnClasses = new Class<?>[] {
			String.class, String.class
	};

	public Class<?> getColumnClass(int column) {
		return columnClasses[column];
	}

	public boolean isCellEditable(int row, int column) {

		return false;
	}



 

};
