package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Table model for the camera settings dialog, built from row data and column names, in which every
 * cell refuses edits.
 */
class ReadOnlyItemTableModel extends DefaultTableModel {

	final CameraSettingsDialog owner;

	ReadOnlyItemTableModel(CameraSettingsDialog owner,
			Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
			
	
	
};
