package unnamed;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Wraps an existing JMenuItem as a single menu entry.
 */
class WrappedMenuItem extends BasicItem {
    /**
     * The same JMenuItem instance is returned on every call, so it can belong to only one menu at
     * a time.
     */
    private final JMenuItem item;

    WrappedMenuItem(JMenuItem item) {
        this.item = item;
    }

    @Override
    public JComponent createMenuItem() {
        return item;
    }
}
