/*
 * SwingX tree table node that wraps a transferable node as its user object and exposes one column
 * for each stored name. Each cell value comes from asking the wrapped data to evaluate that
 * column's name. Children are kept in a copy-on-write list, so code iterating over them sees a
 * snapshot while other code changes them.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class TreeTableRowNode extends AbstractMutableTreeTableNode {
	private String[] columnNames;

	public TreeTableRowNode(TransferableNode node, String[] columnNames2) {
		super(node);
		// Cloned so later changes to the caller's array do not change the columns; a null array
		// gives zero columns.
		this.columnNames = columnNames2 != null ? columnNames2.clone() : new String[0];
	}

	public MenuProvider getSettings() {
		TransferableNode data = this.getNodeData();
		return data != null ? data.getNode() : null;
	}

	@Override
	public int getColumnCount() {
		return this.columnNames.length;
	}

	@Override
	public Object getValueAt(int column) {
		TransferableNode data = this.getNodeData();
		Object evaluate = null;
		try {
			// If the evaluation throws, the exception is logged and the cell shows null.
			evaluate = data.evaluate(this.columnNames[column]);
		} catch (Exception e) {
			Log.LOG.error(e);
		}
		return evaluate;
	}

	@Override
	protected List<MutableTreeTableNode> createChildrenList() {

		return new CopyOnWriteArrayList<MutableTreeTableNode>();
	}

	public TransferableNode getNodeData() {

		return (TransferableNode) this.getUserObject();
	}

	public boolean isInSubtreeOf(@TypeUseAnnotation List<TreeTableRowNode> list) {
		// Recurses up through the parents and stops at the first parent that is not a
		// TreeTableRowNode, such as the root, returning false there.
		if (list.contains(this)) {
			return true;
		}
		TreeTableNode parent = this.getParent();
		if (parent instanceof TreeTableRowNode) {
			return ((TreeTableRowNode) parent).isInSubtreeOf(list);
		}

		return false;
	}

	public boolean allChildrenAccepted(@TypeUseAnnotation List<TreeTableRowNode> list) {
		// Decides whether the first list entry is checked before the loop begins.
		String currentName = DraggableTreeTable.getCurrentName();
		MenuProvider settings = this.getSettings();

		Iterator<TreeTableRowNode> iterator = list.iterator();
		// without a current name the first element is checked before hasNext() is asked
		if (currentName == null) {
			// Each entry passes only if this node's settings accept that entry's settings; the
			// first one that is refused ends the check with false.
			if (!settings.accepts(iterator.next().getSettings())) {
				return false;
			}
		}
		while (iterator.hasNext()) {
			MenuProvider settings2 = iterator.next().getSettings();
			if (!settings.accepts(settings2)) {
				return false;
			}
		}
		return true;
	}

}
