/*
 * Table model for the configuration panel in which the first column reports Byte as its class and
 * the next four report Object.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ByteColumnTableModel extends DefaultTableModel {

	ByteColumnTableModel(ConfigPanel owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	final ConfigPanel owner;
	
	/**
	 * Has five entries, so only column indexes 0 to 4 are valid.
	 */
	Class[] columnClasses = {Byte.class, Object.class, Object.class, Object.class, Object.class};
	
	public Class getColumnClass(int columnIndex){
		return this.columnClasses[columnIndex];
	}
	
};
