package unnamed;

import annotations2.TypeUseMarker;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/** A separator line in a menu. */
public class SeparatorItem extends BasicItem {
    public SeparatorItem() {
        this(null);
    }

    /** Creates a separator with the given submenu accessor */
    public SeparatorItem(@TypeUseMarker Accessor model) {
        // The accessor is stored even though a separator never shows a submenu.
        setSubmenu(model);
    }

    /**
     * Create a separator (horizontal line) item with the given flag set. */
    public SeparatorItem(boolean separator) {
        this.separator = separator;
    }

    @Override
    public JComponent createMenuItem() {
        // A new separator is made each time, so one entry can appear in several menus.
        return new JPopupMenu.Separator();
    }

    /**
     * Kept empty because a separator has no text to format.
     */
    public void format(String text, Object... params) {
        // does nothing for a separator
    }
}
