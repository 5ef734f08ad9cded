package unnamed;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Creates the menu component for a check item
 */
@FunctionalInterface
public interface ItemRenderer {
    JComponent render(CheckItem item);

    static ItemRenderer of(Icon checked, Icon unchecked) {
        // The two icons are captured once and shared by every component this renderer makes.
        return item ->
        {
            return new IconRenderer(item, checked, unchecked);
        };
    }
}
