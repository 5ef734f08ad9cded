/*
 * Renders a download queue's progress cell from the host's DownloadSlot at the row index. Positive
 * progress shows the slot's bar, capped at 100. Zero or negative progress is an index into
 * DownloadSlot.STATUSES, and that status's text is shown, in red unless the status is READY.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class QueueProgressRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    final FileTable host;

    public QueueProgressRenderer(final FileTable host) {
        this.host = host;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
        final int column) {
        String text = "";
        try {
            final DownloadSlot entry = host.getRow(row);
            final ProgressPanel panel = entry.getProgressPanel();
            int progress = entry.getProgress();
            // On DefaultTableCellRenderer this records the unselected colour, which the super call
            // below applies to unselected rows; it is reset to black on each call because the
            // renderer is reused.
            setForeground(Color.BLACK);

            if (progress > 0) {
                if (progress > 100) {
                    progress = 100;
                }
                panel.getProgressBar().setValue(progress);
                return panel.getProgressBar();
            } else if (progress <= 0 && DownloadSlot.STATUSES[-progress] != null) {
                text = DownloadSlot.STATUSES[-progress].getText();
                if (DownloadSlot.STATUSES[-progress] != ItemStatus.READY) {
                    setForeground(Color.RED);
                }
            }
        } catch (final Exception e) {
            Log.LOG.error(errorPrefix + e);
        }
        super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
        return this;
    }

    private static final String errorPrefix = "";
}
