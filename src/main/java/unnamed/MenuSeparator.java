package unnamed;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A separator line between the entries of a menu: it has no text, icon, action or submenu, and
 * can't be selected or enabled.
 */
public class MenuSeparator implements MenuEntry {

	@Override
	public boolean isSeparator() {
		return true;
	}

	@Override
	public JComponent createMenuItem() {
		return new JPopupMenu.Separator();
	}

	@Override
	public boolean isBold() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public MenuEntry setBold(boolean bold) {
		return this;
	}

	@Override
	public MenuEntry setIcon(Icon icon) {
		return this;
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public MenuEntry setSelected(boolean selected) {
		return this;
	}

	@Override
	public MenuEntry setEnabled(boolean enabled) {
		return this;
	}

	@Override
	public MenuEntry setText(Messages text) {
		return this;
	}

	@Override
	public String getText() {
		return "";
	}

	@Override
	public Runnable getAction() {
		return null;
	}

	@Override
	public Accessor getSubmenu() {
		return null;
	}

	@Override
	public MenuEntry setSubmenu(Accessor submenu) {
		return this;
	}
}
