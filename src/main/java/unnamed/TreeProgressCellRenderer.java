/*
 * Renders a tree table's progress cell from the ProgressTask attached to the row's node. It
 * returns the task's listener panel bar when the percent is non-zero, and a plain empty label
 * otherwise.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TreeProgressCellRenderer extends DefaultTableCellRenderer {
    private DraggableTreeTable treeSource;

    public TreeProgressCellRenderer(final DraggableTreeTable treeSource) {
        this.treeSource = treeSource;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
        final int column) {

        // The view row is used directly as an index among the root's children, and this line sits
        // outside the try, so its exceptions reach the caller.
        TreeTableRowNode rowNode = (TreeTableRowNode) treeSource.getTreeTableModel2().getRoot().getChildAt(row);
        String textS = "";
        ProgressTask task = null;

        try {
            TransferableNode transferableNode = rowNode.getNodeData();
            task = transferableNode != null ? transferableNode.getContext() : null;
            // Nodes with no data or no task count as 0% and get the label.
            int progressT = task != null ? task.getPercent() : 0;

            ProgressPanel progressBar;

            if (progressT != 0) {
                // Values over 100 are capped, so 130 shows as 100; a task with no listener falls
                // through to the label.
                if (progressT > 100) {
                    progressT = 100;
                }

                if ((progressBar = task.getListener()) != null) {
                    progressBar.getProgressBar().setValue(progressT);
                    return progressBar.getProgressBar();
                }
            }

        } catch (Exception e) {
            Log.LOG.error(e);
        }

        super.getTableCellRendererComponent(table, textS, isSelected, hasFocus, row, column);
        return this;
    }

}
