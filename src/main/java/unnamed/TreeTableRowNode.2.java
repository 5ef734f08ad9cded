package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class TreeTableRowNode extends AbstractMutableTreeTableNode {
    private String[] columnNames;

    public TreeTableRowNode(TransferableNode nodeSettings, String[] names) {
        super(nodeSettings);
        columnNames = names != null ? names.clone() : new String[0];
    }

    public MenuProvider getSettings() {
        TransferableNode settings = getNodeData();
        return settings != null ? settings.getNode() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(int column) {
        TransferableNode node = getNodeData();
        Object result = null;
        try {
            result = node.evaluate(columnNames[column]);
        } catch (Exception x) {
            Log.LOG.error(x);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<MutableTreeTableNode> createChildrenList() {
        return new CopyOnWriteArrayList<MutableTreeTableNode>();
    }

    /**
     * Returns the node's user object, as a {@link TransferableNode} instance.
     */
    public TransferableNode getNodeData() {
        TransferableNode result = (TransferableNode) getUserObject();
        return result;
    }

    public boolean isInSubtreeOf(@TypeUseAnnotation List<TreeTableRowNode> selection) {
        if (selection.contains(this)) {
            return true;
        } else {
            TreeTableNode parent = getParent();
            if (parent instanceof TreeTableRowNode) {
                return ((TreeTableRowNode) parent).isInSubtreeOf(selection);
            }
        }
        return false;
    }

    public boolean allChildrenAccepted(@TypeUseAnnotation List<TreeTableRowNode> nodes) {
        String current = DraggableTreeTable.getCurrentName();
        MenuProvider parent = getSettings();

        for (TreeTableRowNode child : nodes) {
            MenuProvider nc = child.getSettings();
            boolean accepts = parent.accepts(nc);
            if (!accepts) {
                return false;
            }
        }
        return true;
    }

}
