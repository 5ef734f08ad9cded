package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws the entries of a font combo box: each entry is its own sample panel, coloured as the list
 * colours selected and unselected entries.
 */
class FontRenderer implements ListCellRenderer<Object> {

	final FontComboBox owner;

	FontRenderer(FontComboBox owner) {
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (!(value instanceof FontSample)) {
			return new JLabel(value == null ? "" : value.toString());
		}
		FontSample sample = (FontSample) value;
		sample.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		sample.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		for (Component child : sample.getComponents()) {
			child.setForeground(sample.getForeground());
		}
		return sample;
	}
}
