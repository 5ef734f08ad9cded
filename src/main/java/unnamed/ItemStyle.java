/*
 * Mutable style holder for one item: inactive, index zero, empty text, plain lookup font, default
 * foreground.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

public class ItemStyle {
    boolean active = false;
    int index = 0;
    String text = "";
    Font font = RichTreeCellRenderer.lookupFont.deriveFont(Font.PLAIN);
    Color color = RichTreeCellRenderer.defaultForeground;
}
