package unnamed;

import annotations2.TypeUseMarker;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/** A menu item with a text and an icon */
public class LabeledItem extends ActionMenuEntry {
    /**
     * Row height of this item */
    private int level = 20;

    /**
     * Makes a menu item from a format text and its arguments
     * @remark obsolete */
    @Deprecated
    protected LabeledItem(String text, boolean checkable, Icon iconId, Runnable action, Object... objects) {
        super(new Messages(text, objects), checkable, iconId, action);
    }
    /**
     * Makes a menu item with plain text and an icon path
     * @remark obsolete */
    @Deprecated
    public LabeledItem(String text, boolean checkable, String iconId, Runnable action) {
        // Icons from a path are loaded at 16 pixels, which fits the default row height of 20.
        this(text, checkable, IconLoader.load("", iconId, 16), action);
    }
    /**
     * Makes a menu item with plain text and no icon
     * @remark obsolete */
    @Deprecated
    public LabeledItem(String text, Runnable action) {
        // An empty argument array keeps the text as given, with nothing to fill in.
        this(text, false, null, action, new Object[0]);
    }
    /**
     * Makes a menu item with no icon */
    public LabeledItem(Messages text, Runnable action) {
        // The cast picks the Icon overload; without it, a bare null could match the String icon
        // path overload as well.
        this(text, false, (Icon) null, action);
    }
    /** Makes a menu item with an icon but no action */
    public LabeledItem(Messages name, String iconId) {
        // No action is passed, so this item does nothing when chosen.
        this(name, false, iconId, null);
    }
    /**
     * Makes a menu item from plain text and an icon path
     * @remark obsolete */
    @Deprecated
    public LabeledItem(String text, String iconId, @TypeUseMarker Runnable action) {
        this(text, false, iconId, action);
    }
    /**
     * Makes a menu item with an icon path and an action */
    public LabeledItem(Messages text, @TypeUseMarker String iconId, @TypeUseMarker Runnable action) {
        this(text, false, iconId, action);
    }
    /**
     * Makes a menu item with an icon loaded from a path
     * @param iconId A resource string path for the icon to use, or null if not used. */
    public LabeledItem(Messages text, boolean checkable, @TypeUseMarker String iconId, @TypeUseMarker Runnable action) {
        this(text, checkable, IconLoader.load("", iconId, 16), action);
    }
    public LabeledItem(Messages text, boolean checkable, @TypeUseMarker String iconId, @TypeUseMarker Runnable action, int rowHeight) {
        // The icon is drawn 4 pixels smaller than the row, so a 24 high row gets a 20 pixel icon.
        this(text, checkable, IconLoader.load("", iconId, rowHeight-4), action);
        // Set after the delegated constructor returns, so this value replaces the default of 20.
        this.level = rowHeight;
    }
    public LabeledItem(Messages text, boolean checkable, @TypeUseMarker Icon icon, @TypeUseMarker Runnable action) {
        super(text, checkable, icon, action);
    }

    @Override
    public void setRowHeight(int height) {
        this.level = height;
    }

    @Override
    public int getRowHeight() {
        return level;
    }

    /**
     * Lets an existing Swing item sit among menu entries without being rebuilt.
     */
    public static MenuEntry wrap(JMenuItem menuItem) {
        return new WrappedMenuItem(menuItem);
    }
}
