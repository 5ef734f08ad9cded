/*
 * Contract for a menu entry whose setters return a MenuEntry for chaining, with defaults that
 * build the Swing item through MenuItems and report a 20-pixel row height, no secondary action,
 * and neither separator nor checkable.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface MenuEntry {
	int DEFAULT_ROW_HEIGHT = 20;
	int DEFAULT_GAP = 4;

	boolean isBold();

	boolean isSelected();

	boolean isEnabled();

	default MenuEntry select() {
		return this.setSelected(true);
	}

	default MenuEntry deselect() {
		return this.setSelected(false);
	}

	MenuEntry setBold(boolean bold);

	MenuEntry setIcon(Icon icon);

	/**
	 * The default setRowHeight stores nothing, so an implementation must override both methods for
	 * a new height to take effect.
	 */
	default int getRowHeight() {
		return DEFAULT_ROW_HEIGHT;
	}

	default void setRowHeight(int rowHeight) {
	}

	Icon getIcon();

	MenuEntry setSelected(boolean selected);

	MenuEntry setEnabled(boolean enabled);

	MenuEntry setText(Messages text);

	default MenuEntry setFormattedText(String format, Object... args) {
		return this.setText(new Messages(format, args));
	}

	@TypeUseAnnotation
	String getText();

	default JComponent createMenuItem() {
		return MenuItems.createMenuItem(this);
	}

	@TypeUseAnnotation
	Runnable getAction();

	@TypeUseMarker
	default Runnable getSecondaryAction() {
		return null;
	}

	/**
	 * Uses the item from createMenuItem and makes it non-opaque, so its own background is not
	 * painted.
	 */
	@TypeUseAnnotation
	default JComponent createComponent(ActionPopupMenu menu) {
		JComponent c = this.createMenuItem();
		c.setOpaque(false);
		return c;
	}

	@TypeUseMarker
	Accessor getSubmenu();

	MenuEntry setSubmenu(@TypeUseMarker Accessor submenu);

	default boolean isSeparator() {
		return false;
	}

	default boolean isCheckable() {
		return false;
	}

	default MenuEntry enable() {
		return this.setEnabled(true);
	}
}
