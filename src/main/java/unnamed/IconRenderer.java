package unnamed;

import javax.swing.Icon;

/**
 * The menu component of a {@link CheckItem} that shows its state with one of two icons (or with a check mark
 * when the icon for the state is missing); a click passes the new state to the item and leaves the menu open.
 */
public class IconRenderer extends ToggleMenuItem {
	private static final long serialVersionUID = 1L;

	public IconRenderer(CheckItem item, Icon checked, Icon unchecked) {
		super(item);
		Icon icon = item.isConditionMet() ? checked : unchecked;
		if (icon != null) {
			setIcon(icon);
		}
	}
}
