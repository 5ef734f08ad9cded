/*
 * Renders each list item as a label showing the item's text, with a one-pixel black border when
 * the row is selected.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ItemListRenderer implements ListCellRenderer<ListItem2> {
	@Override
	public Component getListCellRendererComponent(JList<? extends ListItem2> list, ListItem2 value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// A new label is built on every call, and the focus flag is ignored.
		JLabel label = new JLabel(value.getText());

		if (isSelected) {
			label.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		}

		return label;
	}
}
