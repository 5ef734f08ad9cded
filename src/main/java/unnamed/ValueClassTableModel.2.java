package unnamed;

import javax.swing.table.DefaultTableModel;

	//column classes are taken from the values of the first row
	class ValueClassTableModel extends DefaultTableModel
	{
		/* *** CONSTRUCTORS *** */
		ValueClassTableModel(ConfigLoader owner, Object[][] data, Object[] columnNames)
			{super(data, columnNames); this.owner = owner;}
		/* *** DEFAULT METHODS *** */
		@Override public Class<? extends Object> getColumnClass(int coordinates)
			{return this.getValueAt(0, coordinates).getClass();}
		
		final ConfigLoader owner; private static final long serialVersionUID = 1L;
	}
