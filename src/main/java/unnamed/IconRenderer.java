package unnamed;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * The menu component of a {@link CheckItem} that shows its state with one of two icons (or with a check mark
 * when the icon for the state is missing); choosing it passes the new state to the item.
 */
public class IconRenderer extends JCheckBoxMenuItem {
	private static final long serialVersionUID = 1L;

	public IconRenderer(CheckItem item, Icon checked, Icon unchecked) {
		super(item.getText());
		boolean on = item.isConditionMet();
		setSelected(on);
		Icon icon = on ? checked : unchecked;
		if (icon != null) {
			setIcon(icon);
		}
		setEnabled(item.isEnabled());
		addActionListener(e -> {
			if (item.onChange != null) {
				item.onChange.accept(!on);
			}
		});
	}
}
