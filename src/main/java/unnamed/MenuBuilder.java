/*
 * Abstract source of entry lists for menus, toolbars, popups and context menus, each built for a
 * given ClickContext, with access to a required AppContext. The static createEntry overloads build
 * LabeledItem entries from text, an optional icon, a selected state and a checkable flag.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

public abstract class MenuBuilder {
	@TypeUseAnnotation
	private AppContext context;

	@TypeUseAnnotation
	protected AppContext getContext() {
		return this.context;
	}

	public MenuBuilder(@TypeUseAnnotation AppContext context) {
		// A null context throws NullPointerException here, so getContext never returns null.
		this.context = Objects.requireNonNull(context);
	}

	@Deprecated
	public static LabeledItem createEntry(String text, String iconName, boolean selected, boolean checkable, Runnable action) {
		ImageIcon icon = null;
		// A null or empty icon name yields no icon; otherwise IconLoader loads a 16-pixel icon.
		if (iconName != null && !iconName.equals("")) {
			icon = IconLoader.loadIcon("", iconName, 16);
		}

		return createEntry(text, icon, selected, checkable, action);
	}

	public static LabeledItem createEntry(Messages text, String iconName, boolean selected, boolean checkable, Runnable action) {
		ImageIcon icon = null;
		if (iconName != null && !iconName.equals("")) {
			icon = IconLoader.loadIcon("", iconName, 16);
		}

		return createEntry(text, icon, selected, checkable, action);
	}

	@Deprecated
	public static LabeledItem createEntry(String text, ImageIcon icon, boolean selected, boolean checkable, Runnable action) {
		// The deprecated String overloads build the entry the same way as the Messages overloads.
		LabeledItem result = new LabeledItem(text, checkable, icon, action);
		result.setSelected(selected);
		return result;
	}

	public static LabeledItem createEntry(Messages text, ImageIcon icon, boolean selected, boolean checkable, Runnable action) {
		LabeledItem result = new LabeledItem(text, checkable, icon, action);
		result.setSelected(selected);
		return result;
	}

	public abstract List<MenuEntry> buildMenu(ClickContext context);

	public abstract List<MenuEntry> buildToolbar(ClickContext context);

	public abstract List<MenuEntry> buildPopup(ClickContext context);

	public abstract List<MenuEntry> buildContextMenu(ClickContext context);
}
