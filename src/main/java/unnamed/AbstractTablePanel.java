/*
 * Builds a Swing panel that shows a subclass-supplied JTable inside a scroll pane, laid out with
 * MigLayout, and binds it to an IndexedItem value through ValueBinding. createComponent builds the
 * panel once via createPanel, which calls the abstract createTable. refreshState lets the
 * superclass update first, then reads the value with get and passes it to accept. The static
 * initializer fills messages4 through decode, and createPanel uses those entries as layout
 * constraints.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractTablePanel extends ValueBinding<IndexedItem> {

    /**
     * Four slots: entries 0, 3 and 1 are the MigLayout constraints, and entry 2 is the scroll
     * pane's add constraint.
     */
    private static final String[] messages4;

    static {
        String[] texts = new String[4];
        int count = decode("", '\b', 15, texts, 0);
        // Starts at the index returned by the first call, so the second batch fills the slots
        // after the first.
        decode("", '\b', 7, texts, count);
        messages4 = texts;
    }

    protected JTable table;
    protected JPanel panel;
    protected JScrollPane scrollPane;

    // Decodes the length-prefixed chunks of blob into target from index on; returns the next free index.
    private static int decode(String blob, int firstLength, int key, String[] target, int index) {
        if (blob.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
        int length = blob.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            // Skips the length char before each chunk; the first chunk's length comes from
            // firstLength instead.
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                // Each char is XORed with key and a mask that repeats every seven positions.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask(charIndex)));
                charIndex++;
            } while (charIndex < chars.length);
            target[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return index;
            }
            chunkLength = blob.charAt(pos);
        }
    }

    private static int mask(int charIndex) {
        switch (charIndex % 7) {
            case 0:
                return 75;
            case 1:
                return 106;
            case 2:
                return 7;
            case 3:
                return 65;
            case 4:
                return 67;
            case 5:
                return 67;
            default:
                return 109;
        }
    }

    protected AbstractTablePanel(GroupParameterWidget owner) {
        super(owner);
    }

    @Override
    protected GroupParameterWidget getContext() {
        return (GroupParameterWidget) this.context;
    }

    @Override
    public IndexedItem defaultValue() {
        // Callers must not ask this binding for a default value.
        throw new UnsupportedOperationException();
    }

    @Override
    protected JComponent createComponent() {
        if (this.panel == null) {
            // Built only on the first call; later calls return the same panel.
            createPanel();
        }
        return this.panel;
    }

    @Override
    protected void refreshState(TypedValue2 value) {
        super.refreshState(value);
        IndexedItem i = get();
        accept(i);
    }

    protected JPanel createPanel() {
        this.panel = new JPanel();
        // scrollPane is still null here, so createTable must not use it.
        this.table = createTable();
        this.panel.setLayout(new MigLayout(messages4[0], messages4[3], messages4[1]));
        this.scrollPane = new JScrollPane(this.table);
        this.panel.add(this.scrollPane, messages4[2]);
        this.panel.revalidate();
        return this.panel;
    }

    protected abstract JTable createTable();
}
