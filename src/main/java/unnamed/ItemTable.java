package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The table of the events an event points to, in the picker dialog; one row is selected at a time.
 */
class ItemTable extends JTable {
	private static final long serialVersionUID = 1L;
	final ItemPickerDialog owner;

	ItemTable(ItemPickerDialog owner, TableModel model) {
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
	}
}
