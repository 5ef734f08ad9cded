/*
 * Wraps an AWT cursor with a text label. The cursor comes either from a predefined cursor type or
 * from an image read from a URL and scaled to 32 by 32 pixels. A static initializer fills a
 * private message table used by the log calls, sets the static enabled flag to false and then
 * creates the shared instance holding the default cursor.
 */
package unnamed;

import java.util.Arrays;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class CursorHolder {
    private String label = "";
    /**
     * Stays null when the image constructor receives a null URL, so callers of getCursor must
     * expect null.
     */
    private Cursor cursor = null;
    private Dimension size = new Dimension();
    public static CursorHolder instance;
    private static boolean enabled;

    public void setLabel(String value) {
        this.label = value;
    }

    public String getLabel() {
        return this.label;
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    public CursorHolder(int type) {
        this.cursor = new Cursor(type);
    }

    /**
     * Returns whatever image the default toolkit yields for the URL; on any exception it logs the
     * URL and the formatted trace and returns null instead of propagating.
     */
    private static Image loadImage(URL value) {
        try {
            return Toolkit.getDefaultToolkit().getImage(value);
        } catch (Exception exception) {
            Log.LOG.error(strings[2] + value + "");
            Log.LOG.error(Log.formatException(exception));
            return null;
        }
    }

    /**
     * The offset is the hotspot passed to createCustomCursor, in the coordinates of the scaled
     * image; with a null URL a warning naming the label is logged and cursor and label keep their
     * initial values.
     */
    public CursorHolder(URL imageUrl, Point offset, String label) {
        if (imageUrl != null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            BufferedImage image = null;
            try {
                image = ImageIO.read(imageUrl);
            } catch (IOException e) {
                e.printStackTrace();

            }
            // Hint 1 is Image.SCALE_DEFAULT, so any source size is resized to 32 by 32.
            Image scaledInstance = image.getScaledInstance(32, 32, 1);
            cursor = toolkit.createCustomCursor(scaledInstance, offset, strings[3]);
            this.label = label;
        } else {
            Log.LOG.warn(strings[1] + label + strings[0]);
        }
    }

    private static final String[] strings;

    public static void setEnabled(boolean enabled) {
        CursorHolder.enabled = enabled;
    }

    public static boolean isEnabled() {
        return CursorHolder.enabled;
    }

    public static boolean isDisabled() {
        return !CursorHolder.isEnabled();
    }

    static {
        String[] table = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        setEnabled(false);
        char partLength = '\u0013';
        int position = -1;
        int key = 82;
        boolean secondPart = false;

        // Decodes the obfuscated string table from two length-prefixed parts.
        if (encoded.isEmpty()) Arrays.fill(table, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                // Each character is XORed with the current key combined with a mask that cycles
                // through seven values by index.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            position += partLength;
            // The character after a segment gives the next segment's length; when the first source
            // runs out the loop switches once to a second source with its own length and key.
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u001b';
            position = -1;
            key = 89;
            secondPart = true;
        }

        strings = table;
        // Type 0 is Cursor.DEFAULT_CURSOR; the instance is created after strings is assigned.
        instance = new CursorHolder(0);
    }
}
