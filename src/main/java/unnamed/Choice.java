package unnamed;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * The ways a {@link CheckItem} can be shown in a menu: as a plain entry (its text tells its state), as a check
 * box entry, or with the icons of its state.
 */
public enum Choice implements ItemRenderer {
	/** A plain entry; choosing it switches the state. */
	NONE {
		@Override
		public JComponent render(CheckItem item) {
			JMenuItem menuItem = new JMenuItem(item.getText());
			boolean on = item.isConditionMet();
			menuItem.addActionListener(e -> change(item, !on));
			return menuItem;
		}
	},
	/** A check box entry. */
	DEFAULT {
		@Override
		public JComponent render(CheckItem item) {
			return new ToggleMenuItem(item);
		}
	},
	/** An entry with the icons of its state (a check mark without icons). */
	ICON {
		@Override
		public JComponent render(CheckItem item) {
			return new IconRenderer(item, item.getIcon(), null);
		}
	};

	private static void change(CheckItem item, boolean on) {
		if (item.onChange != null) {
			item.onChange.accept(on);
		}
	}
}
