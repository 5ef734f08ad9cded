package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Font;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;

/**
 * A menu entry that opens a submenu made of its child entries.
 */
public class SubMenuItem extends LabeledItem {
    private final List<MenuEntry> children;
    /**
     * One listener instance is shared by every JMenu this item creates.
     */
    private final MouseListener mouseListener = new SubMenuMouseListener(this);

    public SubMenuItem(Messages text) {
        // The cast selects the Icon constructor instead of the String one.
        this(text, (Icon) null);
    }
    public SubMenuItem(Messages text, String iconId) {
        this(text, IconLoader.load("", iconId, 16));
    }

    public SubMenuItem(Messages text, Icon iconId) {
        // A submenu has no action of its own; getAction derives one from the children.
        super(text, false, iconId, null);
        children = new ArrayList<>();
    }

    public boolean hasNoChildren() {
        return children.isEmpty();
    }

    public SubMenuItem addChildren(MenuEntry... children) {
        return addChildren(Arrays.asList(children));
    }
    /**
     * Entries are added after any existing ones, and duplicates are kept.
     */
    public SubMenuItem addChildren(Collection<MenuEntry> ent) {
        children.addAll(ent);
        return this;
    }

    @Override
    public JMenu createMenuItem() {
        // submenu, so first we create a JMenu and then we give it contents
        JMenu menu = new JMenu(getText());
        menu.setIcon(getIcon());
        menu.setEnabled(isEnabled()); // inherit
        for (var entry : children) {
            // Null children are skipped here, but getAction would still fail on one.
            if (entry == null) continue;
            menu.add(entry.createMenuItem()); // recursively make it
        }
        menu.addMouseListener(mouseListener);
        if (isBold()) {
            Font f = menu.getFont();
            Font g = f.deriveFont(Font.BOLD);
            menu.setFont(g);
        }
        return menu;
    }

    @Override
    // the action of the first bold and enabled child is used
    public @TypeUseAnnotation Runnable getAction() {
        // A disabled submenu never passes on a child's action, even when a bold child is enabled.
        if (isEnabled()) {
            for (MenuEntry menuEntry : children) {
                if (menuEntry.isBold() && menuEntry.isEnabled())
                    return menuEntry.getAction();
            }
        }
        // Falls back to a no-op so callers never get a null action.
        return CollectionUtil.NO_OP;
    }
}
