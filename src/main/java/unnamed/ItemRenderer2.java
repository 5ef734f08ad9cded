/*
 * Combo box renderer that draws each Item as a new label, bold when selected and orange when it
 * equals the SelectionManager's current selection; other values keep the base renderer's look.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ItemRenderer2 extends BasicComboBoxRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(final JList list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus) {
		// Called for every value, though for an Item its result is replaced by the fresh label.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof Item) {
			final Item item = (Item) value;
			final NamedEntity currentSelection = SelectionManager.getInstance().getSelectionModel();
			final JLabel l = new JLabel();
			final Font f = l.getFont();
			final Color c = l.getForeground();
			final Color color = Color.ORANGE;
			l.setFont(f.deriveFont(isSelected ? Font.BOLD : Font.PLAIN));
			// currentSelection must be non-null whenever an Item is rendered.
			l.setForeground(currentSelection.equals(item) ? color : c);
			l.setText(item.getDisplayName());
			return l;
		}

		return this;
	}
}
