/*
 * Tree table rooted at the database's root node that reports each new lead selection, as a model
 * item, to the shared SelectionManager. The item is reached by casting the path's last node down
 * through its user object and formatter. A static initializer fills the shared header, key and
 * title fields from a string table.
 */
package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

public class ColumnKeys extends DraggableTreeTable {
    protected static String header;
    protected static String keyPrefix;
    protected static String keySuffix;
    protected static String keyName;
    protected static String titleTexts[];

    public ColumnKeys(Observable2 db, PropertyStore tableDescriptor, PropertyStore rowDescriptor, String sessionName) {
        super(db, tableDescriptor, rowDescriptor, sessionName);
    }

    @Override
    protected SceneNode createRootNode() {
        return this.database.getRootNode(true);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        super.valueChanged(e);
        // The lead path is null when the selection is cleared, so findNode then yields null and
        // that null is passed on to selectItem.
        Item2 findNode = findNode(e.getNewLeadSelectionPath());
        SelectionManager.getInstance().selectItem(findNode);
    }

    protected Item2 findNode(TreePath treePath) {
        if (treePath == null) {
            return null;
        }

        // A row that is not a TreeTableRowNode wrapping a TransferableNode over a BaseFormatter
        // fails a cast here; the exception is logged and null is returned rather than thrown.
        try {
            Object lastPathComponent = treePath.getLastPathComponent();
            TreeTableRowNode tableRowNode = (TreeTableRowNode) lastPathComponent;
            TransferableNode tn = (TransferableNode) (tableRowNode.getUserObject());
            BaseFormatter baseFormatter = (BaseFormatter) tn.getNode();
            return baseFormatter.getItem();
        } catch (Exception e) {
            String stackTrace = Log.stackTrace(e);
            Log.LOG.error(stackTrace);
        }

        return null;
    }

    // Decodes the string table into the key fields.
    static {
        String[] t = new String[5];
        int ix = 0;
        String s = "";
        int length = s.length();
        char c = '\u0083';
        int key = -1;
        int secret = 122;
        boolean secondPart = false;

        // Each entry is a run whose length is given by the character just before it; every
        // character is XORed with secret ^ a mask picked by its position modulo 7, and the result
        // is interned.
        if (s.isEmpty()) java.util.Arrays.fill(t, ""); else while (true) {
            key++;
            char[] ca = s.substring(key, key + c).toCharArray();
            int d = 0;
            do {
                int mask;
                switch (d % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                ca[d] = (char) (ca[d] ^ (secret ^ mask));
                d++;
            } while (d < ca.length);

            t[ix++] = new String(ca).intern();
            key += c;
            if (key < length) {
                c = s.charAt(key);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first table runs out, the loop restarts once on a second table with its own
            // first length and secret, then stops.
            s = "";
            length = s.length();
            c = '\u030a';
            key = -1;
            secret = 35;
            secondPart = true;
        }

        header = t[1];
        keyPrefix = t[2];
        keySuffix = t[3];
        keyName = t[0];
        // The fifth entry goes through Messages.format with no arguments and becomes the only
        // title.
        titleTexts = new String[]{Messages.format(t[4], new Object[0])};
    }

}
