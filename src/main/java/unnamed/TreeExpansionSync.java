/*
 * Expansion listener for a DraggableTreeTable that keeps the tree model's pin and watch state in
 * step with expanded rows. Each event takes the node from the path's last TreeTableRowNode;
 * expanding pins it while the model is loading and then watches it, and collapsing unpins and
 * unwatches it in the same way. The source must be a DraggableTreeTable and the path must end in a
 * TreeTableRowNode, or the casts throw.
 */
package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public class TreeExpansionSync implements TreeExpansionListener {
	@Override
	public void treeExpanded(TreeExpansionEvent evt) {
		String currentName = DraggableTreeTable.getCurrentName();
		DraggableTreeTable tree = (DraggableTreeTable) evt.getSource();
		ItemTreeModel treeTableModel = tree.getTreeTableModel2();
		TreePath path = evt.getPath();
		TreeTableRowNode treeTableRowNode = (TreeTableRowNode) path.getLastPathComponent();
		MenuProvider treeTableNodeData = treeTableRowNode.getNodeData().getNode();
		// While the model is loading and a current name is set, the node is only pinned and the
		// watch is skipped; collapse mirrors this with unpin and unwatch.
		if (treeTableModel.isLoading()) {
			treeTableModel.pin(treeTableNodeData);
			if (currentName != null) {
				return;
			}
		}

		treeTableModel.watch(treeTableNodeData);
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent evt) {
		DraggableTreeTable tree = (DraggableTreeTable) evt.getSource();
		String currentName = DraggableTreeTable.getCurrentName();
		ItemTreeModel treeTableModel = tree.getTreeTableModel2();
		TreePath path = evt.getPath();
		TreeTableRowNode treeTableRowNode = (TreeTableRowNode) path.getLastPathComponent();
		MenuProvider treeTableNodeData = treeTableRowNode.getNodeData().getNode();
		if (treeTableModel.isLoading()) {
			treeTableModel.unpin(treeTableNodeData);
			if (currentName != null) {
				return;
			}
		}

		treeTableModel.unwatch(treeTableNodeData);
	}
}
