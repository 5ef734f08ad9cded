/*
 * Renders a task table's progress column. For a row whose first model column holds a ProgressTask,
 * it finds the owner's panel column that matches this cell's model column. It then returns that
 * row's ProgressPanel bar, set to the task's percent, looking the panel up in the owner's
 * rowPanels by task label plus column number. In every other case, and on any exception (logged at
 * debug), a plain label is shown.
 */
package unnamed;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ProgressCellRenderer extends DefaultTableCellRenderer {

    public ProgressCellRenderer(final TaskTablePanel owner) {
        this.owner = owner;
    }

    final TaskTablePanel owner;

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
        final int column) {
        final int i = ProgressTask.getMode();
        String textS = "";
        try {
            if (table.getModel().getValueAt(row, 0) instanceof ProgressTask entry) {
                final Iterator<Integer> columns = owner.panelColumns.iterator();
                // with a zero mode the first column is taken without a hasNext() check
                boolean checkNext = i != 0;
                // Alternates between a hasNext() check and a next() call, so each column is read
                // once.
                while (true) {
                    if (checkNext) {
                        if (!columns.hasNext()) break;
                        checkNext = false;
                        continue;
                    }
                    final Integer panelColumn = columns.next();
                    checkNext = true;
                    if (panelColumn == table.convertColumnIndexToModel(column)) {
                        // For label "job" and column 3 the key is "job3".
                        final String key = entry.getLabel() + "" + panelColumn;
                        final ProgressPanel panel = owner.rowPanels.get(key);
                        int progress = entry.getPercent();
                        // With a non-zero mode a 0% task keeps scanning and may end on the label;
                        // with a zero mode it falls through and shows an empty bar.
                        if (progress == 0) {
                            textS = emptyText;
                            if (i != 0) {
                                continue;
                            }
                        }
                        // Tasks at 100% or more keep scanning and end on the plain label.
                        if (progress >= 100) {
                            continue;
                        }
                        panel.getProgressBar().setValue(progress);
                        return panel.getProgressBar();
                    }
                }
            }
        } catch (final Exception e) {
            Log.LOG.debug(Log.format(e));
        }
        super.getTableCellRendererComponent(table, textS, isSelected, hasFocus, row, column);
        return this;
    }

    private static final String emptyText = "";
}
