/*
 * Renders a table cell as a centred icon with a tooltip, in one of two modes fixed at
 * construction. When a PropertyStore is given, the cell value is a key and the Icon stored under
 * it is shown. Otherwise the value is read as a ColorScheme, whose icon name and tooltip are used.
 * In both modes the text is empty.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class IconCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    final FileTable host;
    private final PropertyStore icons;

    /**
     * Leaves icons null, so every render takes the ColorScheme path.
     */
    IconCellRenderer(final FileTable host) {
        this.host = host;
        this.icons = null;
    }

    /**
     * Shows, for each value, the icon stored under it.
     */
    IconCellRenderer(final PropertyStore icons) {
        this.host = null;
        this.icons = icons;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
        final int column) {
        if (icons != null) {
            super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            // Null values skip the lookup, and a stored value that is not an Icon clears the icon.
            final Object icon = value != null ? icons.getValue(value) : null;
            setIcon(icon instanceof Icon ? (Icon) icon : null);
            setToolTipText(value != null ? value.toString() : null);
            setHorizontalAlignment(JLabel.CENTER);
            return this;
        }
        // A null value or one that is not a ColorScheme throws here; the error is logged and the
        // cell still returns with empty text.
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
