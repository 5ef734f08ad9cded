/*
 * Builds a JMenuItem from a MenuEntry's text, enabled state, icon and bold flag, sized to the
 * entry's row height.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JMenuItem;

public class MenuItems {
	private MenuItems() {
	}

	public static JMenuItem createMenuItem(MenuEntry entry) {
		JMenuItem item = new JMenuItem(entry.getText());
		Dimension size = item.getPreferredSize();
		size.height = entry.getRowHeight();
		boolean oldValue = ActionMenuEntry.isNotInitialized();
		// Width grows by the row height: an 80x18 preferred size with row height 20 becomes
		// 100x20.
		size.width += size.height;
		item.setPreferredSize(size);
		item.setEnabled(entry.isEnabled());
		item.setIcon(entry.getIcon());
		boolean newValue = oldValue;
		if (entry.isBold()) {
			item.setFont(item.getFont().deriveFont(Font.BOLD));
		}

		if (Settings4.getActive() == null) {
			ActionMenuEntry.setInitialized(!newValue);
		}

		return item;
	}
}
