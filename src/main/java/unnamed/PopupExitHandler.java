/*
 * Hides and disposes a PromptDialog when the mouse leaves the component this adapter is attached
 * to, logging debug messages from LBL. When PromptDialog.isPresent reports the dialog's content,
 * the first label is logged. The method then returns without closing only if
 * ColorPickerPanel.getTokens() is non-null. Otherwise the second label is logged and the dialog is
 * closed, so both messages may appear for one exit.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Mouse adapter that closes popup and logs mouse exit events
class PopupExitHandler extends MouseAdapter {
    final PromptDialog dialog;

    PopupExitHandler(PromptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        Settings4[] tokens = ColorPickerPanel.getTokens();
        // Dispose the popup window when the mouse exits
        if (PromptDialog.isPresent(this.dialog.content)) {
            Log.LOG.debug(LBL[0]); //$NON-NLS-1$
            if (tokens != null) {
                return;
            }
        }
        Log.LOG.debug(LBL[1]); //$NON-NLS-1$
        // setVisible(false) hides the window before dispose releases its native resources; a
        // disposed window can still be shown again by a later setVisible(true).
        this.dialog.setVisible(false);
        this.dialog.dispose();
    }

    /**
     * Two labels: index 0 is logged when the content is present, and index 1 just before closing;
     * being final, the field is assigned on each path out of the static block.
     */
    private static final String[] LBL;

    // Decodes the label table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0018';
        int offset = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); LBL = decoded; } else outer: while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int index = 0;
            int keySeed = 119;
            boolean checkDone = charCount > 1;
            while (true) {
                if (!checkDone) {
                    int position = index;
                    while (true) {
                        char original = chars[position];
                        int key;
                        switch (index % 7) {
                            case 0:
                                key = 26;
                                break;
                            case 1:
                                key = 109;
                                break;
                            case 2:
                                key = 121;
                                break;
                            case 3:
                                key = 52;
                                break;
                            case 4:
                                key = 52;
                                break;
                            case 5:
                                key = 93;
                                break;
                            default:
                                key = 82;
                                break;
                        }
                        chars[position] = (char) (original ^ (keySeed ^ key));
                        index++;
                        if (keySeed != 0) {
                            break;
                        }
                        position = keySeed;
                    }
                    checkDone = true;
                    continue;
                }
                if (charCount <= index) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    LBL = decoded;
                    break outer;
                }
                checkDone = false;
            }
        }
    }
}
