package unnamed;

import java.awt.Window;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The table of the entries of an editor window; one row is selected at a time.
 */
class EntryTable extends JTable {
	private static final long serialVersionUID = 1L;
	final Window owner;

	EntryTable(Window owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
	}
}
