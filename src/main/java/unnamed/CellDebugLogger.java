package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Mouse listener that logs the selected cell on right-click, or on left-click while the table's flag is set.
class CellDebugLogger extends MouseAdapter {
    final SubscriptionTable view;

    CellDebugLogger(SubscriptionTable owner_) {
        view = owner_;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        final int debugMode = SubscriptionTable.getFlag();
        int rowIndex = this.view.table.getSelectedRow();
        int colIndex = this.view.table.getSelectedColumn();

        switch (e.getButton()) {
            case MouseEvent.BUTTON1:
                if (debugMode != 0)
                    break;
                return;
            case MouseEvent.BUTTON3:
                break;
            default:
                return;
        }

        Log.LOG.debug(LBL[0] + rowIndex + LBL[1] + colIndex); //$NON-NLS-1$
    }

    private static final String[] LBL;

    // Decodes the label table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); LBL = decoded; } else outer: while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int index = 0;
            int keySeed = 4;
            boolean checkDone = charCount > 1;
            while (true) {
                if (!checkDone) {
                    int position = index;
                    while (true) {
                        char original = chars[position];
                        int key;
                        switch (index % 7) {
                            case 0:
                                key = 34;
                                break;
                            case 1:
                                key = 85;
                                break;
                            case 2:
                                key = 114;
                                break;
                            case 3:
                                key = 109;
                                break;
                            case 4:
                                key = 40;
                                break;
                            case 5:
                                key = 62;
                                break;
                            default:
                                key = 119;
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
