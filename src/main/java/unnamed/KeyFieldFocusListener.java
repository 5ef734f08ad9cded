/*
 * Clears placeholder text from the connection key field when it gains focus and writes a
 * placeholder back when the field is left empty. Both texts come from a two-entry table built once
 * at class load. After clearing, a FocusTask is queued that can reach the dialog through the
 * static accessor.
 */
package unnamed;

import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

class KeyFieldFocusListener
        extends java.awt.event.FocusAdapter
{
    static {
        // The table is read from length-prefixed chunks; each character is XORed with a key picked
        // by its index modulo 7, and the character after a chunk gives the next chunk's length.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u001d';
        int pos = -1;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 96;
                        break;
                    case 4:
                        key = 95;
                        break;
                    case 5:
                        key = 124;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (69 ^ key));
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

    KeyFieldFocusListener(ConnectionKeyDialog owner)
    {
        this.owner = owner;
    }

    public void focusGained(FocusEvent e) {
        // Only an exact match with the first entry is cleared; any other text, including user
        // input, is left in place.
        if (this.owner.keyField.getText().equals(strings[0])) {
            this.owner.keyField.setText("");
        }
        // invokeLater runs FocusTask after this focus event has finished dispatching.
        SwingUtilities.invokeLater(new FocusTask(this));
    }

    public void focusLost(FocusEvent e) {
        // The second entry is written back only when the field holds no text at all.
        if (this.owner.keyField.getText().equals("")) {
            this.owner.keyField.setText(strings[1]);
        }
    }

    /**
     * Static accessor through which FocusTask reaches the dialog from the listener it was given.
     */
    static ConnectionKeyDialog getOwner(KeyFieldFocusListener listener) {
        return listener.owner;
    }

    final ConnectionKeyDialog owner;
    private static final String[] strings;
}
