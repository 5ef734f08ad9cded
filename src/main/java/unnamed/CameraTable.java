package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The table of the keys of a camera shot in its settings dialog: one key selected at a time,
 * columns kept in their order.
 */
class CameraTable extends JTable
{
	private static final long serialVersionUID = 1L;

	final CameraSettingsDialog owner;

	CameraTable(CameraSettingsDialog owner, TableModel model)
	{
		super(model);
		this.owner = owner;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		setFillsViewportHeight(true);
	}
}
