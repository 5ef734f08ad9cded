package unnamed;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Follows the changes of a tree model and writes them to the debug log: the path of the parent
 * that changed and the indices of its children.
 */
public class TreeListener implements TreeModelListener {

	private static void log(String change, TreeModelEvent e) {
		if (Log.LOG.isDebugEnabled()) {
			Log.LOG.debug(change + " " + e.getTreePath() + " " + java.util.Arrays.toString(e.getChildIndices()));
		}
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		log("changed", e);
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		log("inserted", e);
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		log("removed", e);
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		log("structure", e);
	}
}
