package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a {@link FileTable}: one queued file a row, in the columns of {@link Column}.
 */
public class ItemTableModel3 extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final FileTable owner;
	private final List<DownloadSlot> items = new ArrayList<>();

	public ItemTableModel3(FileTable owner) {
		this.owner = owner;
	}

	public FileTable getOwner() {
		return owner;
	}

	public List<DownloadSlot> getItems() {
		return Collections.unmodifiableList(items);
	}

	public DownloadSlot getItem(int row) {
		return items.get(row);
	}

	/**
	 * Adds the file as the last row.
	 *
	 * @return the index of the row
	 */
	public int addItem(DownloadSlot item) {
		items.add(item);
		int row = items.size() - 1;
		fireTableRowsInserted(row, row);
		return row;
	}

	public void removeRow(int row) {
		items.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/** Tells the table that every row may have changed. */
	public void refresh() {
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return items.size();
	}

	@Override
	public int getColumnCount() {
		return Column.values().length;
	}

	@Override
	public String getColumnName(int column) {
		return Column.values()[column].getTitle();
	}

	@Override
	public Object getValueAt(int row, int column) {
		DownloadSlot item = items.get(row);
		switch (Column.values()[column]) {
			case FILETYPE:
				return item.getType();
			case NAME:
				return item.getName();
			default:
				return item.getProgress();
		}
	}
}
