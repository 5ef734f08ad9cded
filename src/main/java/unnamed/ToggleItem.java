/*
 * Menu entry that reports its checked flag as its checkability and keeps a submenu accessor in a
 * public field, both settable through chaining setters that return the same instance. Its popup
 * component is a non-opaque styled component built from the text, icon, secondary action and the
 * style field, which defaults to NORMAL.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import javax.swing.JComponent;

/**
 * A menu entry shown as a styled component, with a checked flag and an optional submenu accessor.
 */
public class ToggleItem extends ActionMenuEntry {
    public boolean checked2;
    @TypeUseMarker
    public Accessor model;

    public Appearance3 style = Appearance3.NORMAL;

    @Override
    public boolean isCheckable() {
        return checked2;
    }

    public ToggleItem setChecked(boolean checked) {
        this.checked2 = checked;
        return this;
    }

    @Override
    public Accessor getSubmenu() {
        return model;
    }

    @Override
    public ToggleItem setSubmenu(@TypeUseMarker Accessor submenu) {
        this.model = submenu;
        return this;
    }


    public ToggleItem(@TypeUseAnnotation Accessor submenu,
                      @TypeUseMarker Messages text,
                      @TypeUseMarker Runnable action,
                      boolean checked) {
        // The superclass always receives false for checkable, because isCheckable is overridden to
        // return checked2 instead.
        super(text, false, null, action);
        this.checked2 = checked;
        this.model = submenu;
    }

    @Override
    public JComponent createComponent(ActionPopupMenu popup) {
        var justText = ComponentFactory.createStyledComponent(getText(), icon,
                getSecondaryAction(),
                style);
        justText.setOpaque(false);
        return justText;
    }
}
