/*
 * Table model for a campaign table that derives each column's class from a list of property keys,
 * one key per column, so the table can pick Color, String or Boolean handling for it.
 */
package unnamed;

import java.awt.Color;
import java.util.List;

import javax.swing.table.DefaultTableModel;

class ClassedTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	ClassedTableModel(CampaignTablePanel owner, Object[][] data, Object[] columnNames, List<PropertyKey3> list) {
		super(data, columnNames);
		this.owner = owner;
		
		this.columnClasses = this.convertColumnClasses(list);
	}


	private Class<?>[] convertColumnClasses(List<PropertyKey3>list) {
		return list.stream().map(this::columnClassFor).toArray(Class[]::new);
	}


	/**
	 * Key types other than COLOR, STRING and BOOLEAN fall back to Object.class.
	 */
	private Class<?> columnClassFor(PropertyKey3 key) {
		switch(key.getType()) {
		case COLOR: return Color.class;
		case STRING: return String.class;
		case BOOLEAN: return Boolean.class;
		default: return Object.class;
		}
	
	}

	final CampaignTablePanel owner;

	Class<?>[] columnClasses;

	public Class<?> getColumnClass(int column) {
		return columnClasses[column];
	}

	public boolean isCellEditable(int row, int column) {
		// Identity comparison: only a column whose identifier is the IS_LOADED constant itself is
		// editable, and every other column is read-only.
		if(this.columnIdentifiers.elementAt(column) == PropertyName.IS_LOADED) {
			return true;
		}
		
		return false;
	}


};
