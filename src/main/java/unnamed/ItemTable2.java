package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import javafx.util.Pair;

/**
 * The table of the item selection dialog: one row per choice (a key and its value), one of them
 * chosen. The columns are {@link Columns}: whether the row is the chosen one, whether it has a key,
 * the key, the value and a comment.
 */
public class ItemTable2 {

	private final List<Pair<?, ?>> rows = new ArrayList<>();
	private final RowModel model = new RowModel();
	private final JTable table = new JTable(model);
	private int chosen = -1;

	private class RowModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return Columns.values().length;
		}

		@Override
		public String getColumnName(int column) {
			return Columns.values()[column].getLabel();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return Columns.values()[column].getType();
		}

		@Override
		public Object getValueAt(int row, int column) {
			Pair<?, ?> pair = rows.get(row);
			switch (Columns.values()[column]) {
			case activeColumn:
				return row == chosen;
			case inDataSysColumn:
				return pair.getKey() != null;
			case itemNameColumn:
				return String.valueOf(pair.getKey());
			case nameColumn:
				return String.valueOf(pair.getValue());
			default:
				return "";
			}
		}
	}

	public ItemTable2() {
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/** The table component. */
	public JTable getTable() {
		return table;
	}

	/** Adds a choice. */
	public void addRow(Pair<?, ?> pair) {
		rows.add(pair);
		model.fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	/** Makes a row the chosen one and selects it (none for -1). */
	public void select(int row) {
		chosen = row;
		if (row >= 0 && row < rows.size()) {
			int viewRow = table.convertRowIndexToView(row);
			table.getSelectionModel().setSelectionInterval(viewRow, viewRow);
		} else {
			table.clearSelection();
		}
		model.fireTableDataChanged();
	}

	/** The choice of the selected row, or null when none is selected. */
	public Pair<?, ?> getSelectedEntry() {
		int viewRow = table.getSelectedRow();
		return viewRow < 0 ? null : rows.get(table.convertRowIndexToModel(viewRow));
	}

	/** Shows the rows again. */
	public void refresh() {
		model.fireTableDataChanged();
	}
}
