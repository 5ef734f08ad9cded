/*
 * Holds an Item6 as the key and a Session2 as the value of a JavaFX Pair, and reads them back
 * through getItem and getData. getColor is taken from the item. The one-argument constructor gets
 * the session from the item's getWorkSession. The item must not be null, but the session may be.
 */
package unnamed;

import java.awt.Color;
import java.util.Objects;

import javafx.util.Pair;

public class ColorPair extends Pair<Item6, Session2> {
    private static final String nullMessage;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 116;
                    break;
                case 4:
                    mask = 17;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 123;
                    break;
            }
            // Each char is XORed with 122 ^ mask, where the mask depends on the index mod 7; index
            // 8, for example, uses mask 118.
            chars[i] = (char) (chars[i] ^ (122 ^ mask));
        }
        nullMessage = new String(chars).intern();
    }

    public ColorPair(Item6 item) {
        // On a null item, resolveValue returns null instead of throwing, so the
        // NullPointerException comes from the check in the two-argument constructor.
        this(item, resolveValue(item));
    }

    public ColorPair(Item6 item, Session2 session) {
        super(item, session);
        Objects.requireNonNull(item, nullMessage);
    }

    static Session2 resolveValue(Item6 item) {
        return item != null ? item.getWorkSession() : null;
    }

    public Item6 getItem() {
        return this.getKey();
    }

    public Session2 getData() {
        return this.getValue();
    }

    public Color getColor() {
        return this.getItem().getColor();
    }
}
