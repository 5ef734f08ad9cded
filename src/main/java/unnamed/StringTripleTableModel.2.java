package unnamed;

import javax.swing.table.DefaultTableModel;

//////////////////////////////////////////
/// Supporting Types
//////////////////////////////////////////
	class StringTripleTableModel extends DefaultTableModel
	{
		/* *** CONSTRUCTORS *** */
		StringTripleTableModel(VertexTablePanel owner, Object[][] data, Object[] columnNames)
			{super(data, columnNames); this.owner = owner;} Class<?>[] columnClasses =
			{
				String.class, String.class, String.class
			};
		/* *** DEFAULT METHODS *** */
		@Override public Class<?> getColumnClass(int columnIndex) {return columnClasses[columnIndex];}
		@Override public boolean isCellEditable(int rowIndex, int columnIndex) {return false;}
		
		private static final long serialVersionUID = 1L;
		final VertexTablePanel owner;
	}
