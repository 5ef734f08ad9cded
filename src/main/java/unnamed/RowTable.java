package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The read-only table of the message window: one row at a time is selected, and the window hears
 * the mouse on it.
 */
class RowTable extends JTable {

	private static final long serialVersionUID = 1L;

	final MainFrame5 owner;

	RowTable(MainFrame5 owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAutoCreateRowSorter(true);
		addMouseListener(owner);
	}
}
