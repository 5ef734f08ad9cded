/*
 * Describes a node that groups child hosts into one Swing panel, with an optional titled border
 * and an optional collapse button. It can also write an indented text description of itself and
 * its children. getComponent builds the panel with the manager from the node's ActionGroup. Each
 * child is placed using the name from its own ActionGroup. A collapsible node holds an
 * AtomicBoolean flag. Every panel built from the node reads and flips that same flag, and so does
 * any caller that passed the flag in. validate recurses into the children, indenting each level by
 * two more.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.event.ActionListener;

public class ActionGroupNode implements ComponentHost2 {
    public final Messages label;
    /**
     * Copied in the constructor, so later changes to the caller's array have no effect here; null
     * entries are allowed and render as blank labels.
     */
    public final ComponentHost2[] children;
    /**
     * Returned by getIndex; the convenience constructors set it to -1.
     */
    @Deprecated
    private final int columns;
    /**
     * Never null after construction; when null is passed, a default ActionGroup is built from the
     * string table.
     */
    private final ActionGroup layout;
    /**
     * Null means the node is not collapsible; otherwise it holds the current collapsed state,
     * which the button toggles in place.
     */
    private AtomicBoolean collapsed = null;


    /**
     * Wraps a fresh flag, so the state is not shared with any other node.
     */
    @Deprecated
    public ActionGroupNode setCollapsedState(boolean collapsedState) {
        return setCollapsedFlag(new AtomicBoolean(collapsedState));
    }

    /**
     * Makes the node collapsible and starts it collapsed.
     */
    public ActionGroupNode collapse() {
        return setCollapsedFlag(new AtomicBoolean(true));
    }

    /**
     * Keeps the caller's object itself, so anyone holding it sees and can drive the toggles;
     * passing null turns collapsing off. Returns this for chaining.
     */
    public ActionGroupNode setCollapsedFlag(AtomicBoolean flag) {
        collapsed = flag;
        return this;
    }

    public boolean isCollapsible() {
        return null != collapsed;
    }

    public ActionGroupNode(Messages label, int columns, ActionGroup layout, ComponentHost2... items) {
        this.label = label;
        // Arrays.copyOf throws NullPointerException if the varargs array itself is null.
        this.children = Arrays.copyOf(items, items.length);
        this.columns = columns;
        this.layout = null == layout
                ? new ActionGroup().setTitle(lookupStrings[3]).setIcon(lookupStrings[5]).setTooltip("")
                : layout;
    }

    /**
     * Null entries still count, so a node with only null children is not empty.
     */
    public boolean isEmpty() {
        return children.length == 0;
    }

    public ActionGroupNode(Messages label, int columns, ComponentHost2... items) {
        this(label, columns, null, items);
    }

    public ActionGroupNode(Messages label, ComponentHost2... items) {
        this(label, -1, null, items);
    }

    public ActionGroupNode(ComponentHost2... items) {
        this(null, -1, null, items);
    }

    public ActionGroupNode(Messages label, List<ComponentHost2> list) {
        this(label, -1, null, list.toArray(new ComponentHost2[list.size()]));
    }

    @Override
    public int getIndex() {
        return columns;
    }

    @Override
    public ActionGroup getIcon() {
        return layout;
    }

    @Override
    public JComponent getComponent() {

        // An empty node yields a bare label, with no border even when a label is set.
        if (isEmpty()) {
            return new JLabel();
        }

        final ImageIcon collapseIcon = IconLoader.loadIcon("",
                lookupStrings[1], 16);
        final ImageIcon uncollapseIcon = IconLoader.loadIcon("",

               lookupStrings[4], 16);

        // The children's position names act as constraints for this layout manager.
        final JPanel panel = new JPanel(this.layout.getLayoutManager());
        // Border cases: no label but collapsible gives the title " "; an invalid label on a
        // non-collapsible node gives a blank title and no tooltip. Any other label gives its text
        // as the title, with lookupStrings[6] in front when collapsible, plus a tooltip. An
        // invalid label on a collapsible node still takes that last path. No label and not
        // collapsible gives no border at all.
        if (label != null || isCollapsible()) {
            if (label == null) {
                panel.setBorder(BorderFactory.createTitledBorder(" "));
            } else if (label.isInvalid() && !isCollapsible()) {
                panel.setBorder(BorderFactory.createTitledBorder(""));
            } else {
                if (isCollapsible()) {
                    panel.setBorder(BorderFactory.createTitledBorder(lookupStrings[6] + label.toString()));
                } else {
                    panel.setBorder(BorderFactory.createTitledBorder(label.toString()));
                }
                panel.setToolTipText(label.appendSuffix().toString());
            }
        }
        if (isCollapsible()) {

            final JButton collapseButton = new JButton("");
            collapseButton.setContentAreaFilled(false);
            // Insets are 2 pixels at the top and 8 at the left.
            collapseButton.setBorder(BorderFactory.createEmptyBorder(2, 8, 0, 0));
            // A null event means the first render, which draws the current state without flipping
            // it; a real click flips the shared flag first.
            final ActionListener sideEffect = event -> {
                collapseButton.setText(" ");
                if (null !=event){
                    collapsed.set(!collapsed.get());
                }
                if (collapsed.get()) {
                    collapseButton.setIcon(collapseIcon);
                    // removeAll also takes out the button, which is why it is added back after
                    // either branch.
                    panel.removeAll();
                } else {
                    collapseButton.setIcon(uncollapseIcon);
                    this.addChildren(panel);
                }
                // The button is always added last, after any children.
                panel.add(collapseButton, lookupStrings[12]);
                collapseButton.setText("");
            };
            collapseButton.addActionListener(sideEffect);
            // Fills the panel for the first time without toggling.
            sideEffect.actionPerformed(null);
        } else {
            this.addChildren(panel);
        }
        return panel;
    }

    /**
     * Each child's constraint is its own ActionGroup name, or this layout's defaultName when the
     * child has none. Null entries add an empty label with no constraint so later children keep
     * their order.
     */
    private void addChildren(final JPanel panel) {
        for (int i = 0; i < children.length; i++) {
            final ComponentHost2 item = children[i];
            if (item != null) {
                final JComponent component = ConfigUtil.createComponent(item);
                final ActionGroup childLayout = item.getIcon();
                final String positionConstraint = childLayout == null ? layout.defaultName
                        : childLayout.getName();
                panel.add(component, positionConstraint);
            } else {
                panel.add(new JLabel());
            }
        }
    }

    @Override
    public Panel getPanel() {
        return AxisSpec.DEFAULT_PANEL;
    }

    @Override
    public AxisSpec getValidator() {
        return null;
    }

    /**
     * Writes an indented text description rather than checking anything, and always returns true.
     * The prefix comes from TextUtils.indent(level). Children are written at level + 2 between two
     * marker lines, so a level 0 node's children appear at level 2. Their own children appear at
     * level 4.
     */
    @Override
    public boolean validate(List<String> errors, int level) {
        String prefix = TextUtils.indent(level);
        // Uses the label's key, not its display text.
        String name = label == null ? lookupStrings[10]
                : label.getKey();

        errors.add(prefix + lookupStrings[11] + name);
        errors.add(prefix + lookupStrings[0]);

        // The casts to Object pick the String.valueOf(Object) overload. A set flag prints as
        // "true" or "false" through AtomicBoolean.toString.
        String descriptors = String.valueOf(collapsed == null ? (Object) lookupStrings[7] : (Object) collapsed);

        errors.add(prefix + lookupStrings[8] + descriptors);

        if (children.length > 0) {

            errors.add(prefix + lookupStrings[2]);
            for (final ComponentHost2 child : children) {
                child.validate(errors, level + 2);
            }
            errors.add(prefix + lookupStrings[9]);
        }
        return true;
    }

    private static final String[] lookupStrings;

    // The string table is stored encoded in chunks and decoded once when the class loads.
    static {
        // Each chunk in the data is preceded by one char that gives its length; the first chunk's
        // length is the initial chunkLength. When data is empty, Arrays.fill sets every slot to
        // the same value and no decoding runs.
        String[] strings = new String[13];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u0012';
        int position = -1;
        int key = 45;
        boolean secondPart = false;
        if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            // Starting at -1 makes this increment land on the first char; on later passes it skips
            // over the length char.
            position++;
            strings[count++] = decode(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // There are two data sections; after the first runs out, the loop restarts on the
            // second with its own key and starting length, then stops.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 73;
            secondPart = true;
        }
        lookupStrings = strings;
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles with index % 7. Index 8, for example,
     * gives case 1 and mask 17. The do-while touches index 0 before testing, so the chunk must be
     * non-empty. The result is interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 75;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 101;
                    break;
                // Indexes 5 and 6 both use 101.
                default:
                    mask = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
