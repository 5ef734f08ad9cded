/*
 * Makes a dialog behave as a link: hovering shows a hand cursor, and a click opens the stored URL
 * in a browser and closes the dialog. The two message lookups passed to the browser call use keys
 * from a table built once at class load.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URISyntaxException;

class LinkMouseListener
        extends MouseAdapter {
    final LinkDialog dialog;

    private static final String[] strings;

    static {
        // The table is read from length-prefixed chunks; each character is XORed with a key picked
        // by its index modulo 7, and the character after a chunk gives the next chunk's length.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0013';
        int pos = -1;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 93;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 47;
                        break;
                    case 4:
                        key = 12;
                        break;
                    case 5:
                        key = 13;
                        break;
                    default:
                        key = 74;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (81 ^ key));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) >= dataLength) {
                break;
            }
            partLength = data.charAt(pos);
        }
        strings = decoded;
    }

    LinkMouseListener(LinkDialog dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }

    public void mouseClicked(MouseEvent e)
    {
        try {
            // dispose runs only when openInBrowser returns without throwing.
            LinkDialog.openInBrowser(this.url, Messages2.getString(strings[0]), Messages2.getString(strings[1]));
            this.dialog.dispose();
        } catch (IOException ioex) {
            Log.LOG.debug(Log.getStackTrace(ioex));
        } catch (URISyntaxException urisyntaxex) {
            Log.LOG.debug(Log.getStackTrace(urisyntaxex));
        }
    }

    public void mouseEntered(MouseEvent e) {
        // The cursor is set on the whole dialog, and mouseExited puts the default back.
        this.dialog.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent e) {
        this.dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    private final String url;
}
