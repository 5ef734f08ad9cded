/*
 * Holds a single non-null text string and exposes it through the Labeled interface.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.Objects;

/**
 * A text label.
 */
public record Label(String text) implements Labeled {
    private static final String NULL_MESSAGE;

    // Decodes the null-check message
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (60 ^ mask));
            index++;
        } while (index < chars.length);
        NULL_MESSAGE = new String(chars).intern();
    }

    public Label(@TypeUseAnnotation String text) {
        // A null text throws NullPointerException with NULL_MESSAGE as its message, so a Label
        // never holds null.
        this.text = Objects.requireNonNull(text, NULL_MESSAGE);
    }

    @Override
    public String getLabel() {
        // Returns the record's text unchanged, so getLabel and text() always agree.
        return text;
    }
}
