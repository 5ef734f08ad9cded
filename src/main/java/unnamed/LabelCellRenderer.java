/*
 * Renders each ListItem in a Swing list or combo box as a new JLabel showing its text, or an empty
 * label for null.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class LabelCellRenderer implements ListCellRenderer<ListItem> {

    @Override
    public Component getListCellRendererComponent(JList<? extends ListItem> list, ListItem value, int index, boolean isSelected, boolean cellHasFocus) {
        String itemString = value == null ? "" : value.getText(); // a combo box without a selection renders null
        // Selection and focus flags are ignored, so every cell keeps the label's default look.
        return new JLabel(itemString);
    }
}
