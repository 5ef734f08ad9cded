package unnamed;

import annotations2.TypeUseMarker;

import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell content renderer for {@link FileState}, {@link SubscriptionState} and {@link EntryStatus} values;
 * {@link SubscriptionState} texts come from a {@link Messages} entry keyed by the state's lowercase name.
 * Other values get a fixed label with their string form in the tooltip.
 */
public class StatusCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public void setValue(final @TypeUseMarker Object value) {
        final int flag = SubscriptionTable.getFlowKey();
        final String iconFolder = "";
        String text, toolTip, icon;

        // a matched type only ends the lookup while the flag is non-zero
        resolve: {
            if (value instanceof FileState) {
                final FileState state = (FileState) value;
                text = state.getName();
                toolTip = state.getDescription();
                icon = state.getIconName();
                if (flag != 0) break resolve;
            }
            if (value instanceof SubscriptionState) {
                final SubscriptionState subscriptionState = (SubscriptionState) value;
                final Messages localized = new Messages(labels[0] + subscriptionState.name().toLowerCase());
                text = localized.toString();
                toolTip = localized.getTooltip().toString();
                icon = labels[1];
                if (flag != 0) break resolve;
            }
            if (value instanceof EntryStatus) {
                final EntryStatus entryStatus = (EntryStatus) value;
                text = entryStatus.getName();
                toolTip = entryStatus.getDescription();
                icon = entryStatus.getIconName();
                if (flag != 0) break resolve;
            }
            text = labels[3];
            toolTip = labels[2] + Objects.toString(value);
            icon = "";
        }

        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        setText(text);
        setToolTipText(toolTip);
        setIcon(IconLoader.getIcon(iconFolder, icon, iconSize));
    }

    private static final int iconSize = 16;
    private static final String[] labels = { "", "", "", "" };
}
