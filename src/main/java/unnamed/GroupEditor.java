package unnamed;

import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the rows of an entry whose value is a list of objects as a table: one column per key of the entry,
 * one row per object (the values of an {@link Accessor}, or the object itself in the first column).
 */
public class GroupEditor extends AbstractTablePanel {
	public GroupEditor(GroupParameterWidget<?> owner) {
		super(owner);
	}

	@Override
	protected JTable createTable() {
		JTable t = new JTable();
		t.setFillsViewportHeight(true);
		installMouseListener(t);
		populate(t);
		return t;
	}

	private void populate(JTable t) {
		List<?> keys = getContext().getPropertyKeys();
		Object raw = getRawValue();
		Object[] rows = raw instanceof Collection ? ((Collection<?>) raw).toArray() : new Object[0];
		Object[] header = new Object[keys.size()];
		for (int j = 0; j < keys.size(); j++) {
			header[j] = ((PropertyKey3) keys.get(j)).name();
		}
		Object[][] data = new Object[rows.length][keys.size()];
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < keys.size(); j++) {
				if (rows[i] instanceof Accessor) {
					data[i][j] = ((Accessor) rows[i]).getValue((PropertyKey3) keys.get(j));
				}
				else if (j == 0) {
					data[i][j] = rows[i];
				}
			}
		}
		t.setModel(new DefaultTableModel(data, header) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
	}

	@Override
	protected void apply(IndexedItem value) {
		if (table != null) {
			populate(table);
		}
	}

	/** The list of the entry has no single value of its own. */
	@Override
	protected IndexedItem fetchValue() {
		return null;
	}
}
