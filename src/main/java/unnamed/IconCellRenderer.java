package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class IconCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    final FileTable host;

    IconCellRenderer(final FileTable host) {
        this.host = host;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
        final int column) {
        try {
            final ColorScheme scheme = (ColorScheme) value;
            final String tooltip = scheme.getTooltip();
            final String iconName = scheme.getIconName();

            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            setToolTipText(tooltip);
            setIcon(IconLoader.getSizedIcon(iconName, 20));
            setHorizontalAlignment(JLabel.CENTER);
        } catch (final Exception e) {
            Log.LOG.error(errorPrefix + e);
        }
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        return this;
    }

    private static final String errorPrefix = "";
}
