package unnamed;

import java.awt.Color;
import java.util.List;

import javax.swing.table.DefaultTableModel;

//////////////////////////////////////////
/// Supporting Types
//////////////////////////////////////////
	/* *** CONSTRUCTORS *** */
	class ClassedTableModel extends DefaultTableModel
	{
		ClassedTableModel(CampaignTablePanel owner, Object[][] data, Object[] columnNames, List <PropertyKey3> columns)
		{
			super(data, columnNames);
			this.owner = owner;
			this.columnClasses = convertColumnClasses(columns);
		}
		private Class<?>[] convertColumnClasses(List <PropertyKey3> columns)
			{return columns.stream().map(this :: columnClassFor).toArray(Class<?>[] ::new);}
		private Class<?> columnClassFor(PropertyKey3 column)
			{return switch (column.getType())
		{
			case BOOLEAN -> Boolean.class;
			
			case COLOR -> Color.class;
			case STRING -> String.class;
			
			default -> Object.class;
		};}
		
	/* *** DEFAULT METHODS *** */
		@Override public Class<?> getColumnClass(int columnIndex) {return columnClasses[columnIndex];}
		@Override public boolean isCellEditable(int rowIndex, int columnIndex)
			{return columnIdentifiers.elementAt(columnIndex) == PropertyName.IS_LOADED;}
		
	Class<?>[] columnClasses;
	
	private static final long serialVersionUID = 1L;
	
	final CampaignTablePanel owner;
}
