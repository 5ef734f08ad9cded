package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Handles presses on the usage table of an item: a left click on the check box of a task links the
 * item to the task, or unlinks it.
 */
class TreeTableMouseListener2 extends MouseAdapter {
	final ProjectTreeTable2 owner;
	private final JXTreeTable table;
	private final Document5 document;
	private final Item2 entry;

	TreeTableMouseListener2(ProjectTreeTable2 owner, JXTreeTable table, Document5 document, Item2 entry) {
		this.owner = owner;
		this.table = table;
		this.document = document;
		this.entry = entry;
	}

	@Override
	public void mousePressed(MouseEvent event) {
		if (event.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		int row = table.getSelectedRow();
		int column = table.getSelectedColumn();
		if (row < 0 || column != 1) {
			return;
		}
		TreePath path = table.getPathForRow(row);
		if (path == null || !(path.getLastPathComponent() instanceof TreeNode)) {
			return;
		}
		TreeNode node = (TreeNode) path.getLastPathComponent();
		if (!(node.getValue() instanceof ScheduleTask)) {
			return;
		}
		ScheduleTask task = (ScheduleTask) node.getValue();
		boolean checked = Boolean.TRUE.equals(table.getValueAt(row, column));
		if (checked) {
			task.removeChildFor(entry, true);
		} else {
			task.createChild(entry, true);
		}
		node.setExpanded(!checked);
		table.repaint();
	}
}
