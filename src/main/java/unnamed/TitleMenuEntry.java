/*
 * Menu entry drawn as a bold, centered title item, optionally with an icon that is either given
 * directly or loaded by name at 16 pixels.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import java.awt.Font;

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
		result.setFont(result.getFont().deriveFont(Font.BOLD));
		result.setHorizontalAlignment(SwingConstants.CENTER);
		// Each call replaces menuItem, so it refers to the most recently created item.
		this.menuItem = result;
		return result;
	}
}
