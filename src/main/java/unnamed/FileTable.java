/*
 * Wraps a JTable whose ItemTableModel3 holds a back-reference to this wrapper, and installs custom
 * renderers on the file-type and status columns. Row lookups, removals and updates go through the
 * model. The lookups match cell text without regard to case and can skip one given row.
 */
package unnamed;

import java.util.List;

import javax.swing.JTable;

/**
 * Encapsulates a JTable and its underlying {@link ItemTableModel3} (can be accessed via {@link #getModel2()}).
 */
public class FileTable {

	public static final Column[] columns = Column.values();

	private JTable table;
	private ItemTableModel3 model;

	//---------------------------------------
	//
	// Public methods
	//
	//---------------------------------------

	public JTable getTable() {
		return table;
	}

	public void setTable(JTable arg0) {
		table = arg0;
	}

	public ItemTableModel3 getModel2() {
		return model;
	}

	public void setModel(ItemTableModel3 toBeSet) {
		model = toBeSet;
	}

	public FileTable() {
		setTable(new JTable(new ItemTableModel3(this)));
		// The cast holds only because the table was just built with this model; calling setTable
		// or setModel separately can leave the two unpaired.
		setModel((ItemTableModel3) getTable().getModel());
		getTable().getColumnModel().getColumn(Column.FILETYPE.getIndex()).setCellRenderer(new IconCellRenderer(this));
		QueueProgressRenderer r1 = new QueueProgressRenderer(this);
		getTable().getColumnModel().getColumn(Column.STATUS.getIndex()).setCellRenderer(r1);
	}

	/**
	 * Setting all three widths to 0 hides the column on screen while it stays in the column and
	 * data models.
	 */
	public void hideColumn(int index) {
		getTable().getColumnModel().getColumn(index).setPreferredWidth(0);
		getTable().getColumnModel().getColumn(index).setMinWidth(0);
		getTable().getColumnModel().getColumn(index).setMaxWidth(0);
	}

	public void clearRows() {
		getModel2().refresh();
	}

	public void notifyRowsUpdated(int begin, int end) {
		getModel2().fireTableRowsUpdated(begin, end);
	}

	public void removeRow(int index) {
		getModel2().removeRow(index);
	}

	public void applyRowState(DownloadSlot dr) {
		// The slot's state is whatever the model's addItem returns for it.
		dr.setState(((ItemTableModel3) getTable().getModel()).addItem(dr));
	}

	/**
	 * Returns the first row whose cell text in col matches value, ignoring case, or -1 if none
	 * does. skipRow is compared by identity, so only that exact slot is ignored.
	 */
	public int indexOfValue(String value, int col, DownloadSlot skipRow) {
		for (int r = 0; r < getModel2().getRowCount(); ++r) {
			if (skipRow == null || skipRow != getModel2().getItem(r)) {
				if (getModel2().getValueAt(r, col).toString().equalsIgnoreCase(value)) {
					return r;
				}
			}
		}
		return -1;
	}

	public DownloadSlot findRow(String value, int col, DownloadSlot skipRow) {
		for (int r = 0; r < getModel2().getRowCount(); ++r) {
			if (skipRow == null || skipRow != getModel2().getItem(r)) {
				if (getModel2().getValueAt(r, col).toString().equalsIgnoreCase(value)) {
					return getModel2().getItem(r);
				}
			}
		}
		return null;
	}

	public DownloadSlot getRow(int index) {
		// An index at or beyond the row count gives null instead of reaching the model.
		if (index < getRowCount2()) {
			return getModel2().getItem(index);
		}
		return null;
	}

	public int getRowCount2() {
		return getModel2().getRowCount();
	}

	public void removeAllRows() {
		int total = getModel2().getRowCount();
		// Rows are removed from last to first, so the indices still to be removed do not shift.
		for (int i = total - 1; i >= 0; --i) {
			getModel2().removeRow(i);
		}
	}

	/**
	 * Counts the rows whose type is one of the given types
	 */
	public int countRowsOfTypes(List<ColorScheme> types) {
		// With no model, the count is 0.
		if (getModel2() == null) {
			return 0;
		}

		return (int) getModel2().getItems().stream().filter(slot -> types.contains(slot.getType())).count();
	}

}
