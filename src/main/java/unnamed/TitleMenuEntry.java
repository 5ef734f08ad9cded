package unnamed;

import annotations2.TypeUseAnnotation;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Title row shown bold and centred; the item is kept in menuItem.
 */
public class TitleMenuEntry extends BasicItem {
	public TitleMenuEntry(@TypeUseAnnotation Messages text) {
		this(text, (Icon) null);
	}

	public TitleMenuEntry(@TypeUseAnnotation Messages text, String iconName) {
		this(text, IconLoader.loadIcon("", iconName, 16));
	}

	public TitleMenuEntry(@TypeUseAnnotation Messages text, Icon icon) {
		super(text, icon);
	}

	@Override
	public JMenuItem createMenuItem() {
		JMenuItem result = MenuItems.createMenuItem(this);
		result.setFont(result.getFont().deriveFont(1));
		// 0 is SwingConstants.CENTER.
		result.setHorizontalAlignment(0);
		this.menuItem = result;
		return result;
	}
}
