package unnamed;

import annotations2.TypeUseMarker;

import javax.swing.Icon;

/** Base for menu entries that are disabled, not bold and have no action. */
abstract class BasicItem extends AbstractMenuEntry {

    /**
     * Fixed for every subclass; entries built on this class can never be enabled or bold.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isBold() {
        return false;
    }

    @Override
    public Runnable getAction() {
        return CollectionUtil.NO_OP;
    }

    BasicItem() {
    }

    /**
     * Create a labelled item
     *
     * @param text The text to display
     * @param icon The path of the icon to display */
    public BasicItem(@TypeUseMarker Messages text, String icon) {
        // The icon path is loaded at 16 pixels, the same size as LabeledItem's default.
        this.setText(text);
        this.setIcon(IconLoader.load("", icon, 16));
    }
    /**
     * Create a labelled item
     *
     * @param text The text to display
     * @param icon The icon to display */
    public BasicItem(@TypeUseMarker Messages text, Icon icon) {
        this.setText(text);
        this.setIcon(icon);
    }
}
