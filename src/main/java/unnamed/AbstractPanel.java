/*
 * Serves as the base for Swing panels that show one target Accessor and redraw through the
 * subclass's refresh. setTarget resolves a tree node to its last editable Item3 leaf and marks the
 * panel dirty, while the three on...Changed handlers call refresh only when the panel is not busy
 * and the event concerns the current target. Static state is shared by every panel: the decoded
 * strings, an integer mode read and written by the constructor and createPlaceholder, and a
 * provider registry keyed by accessor class.
 */
package unnamed;

import annotations2.TypeUseMarker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractPanel extends JPanel implements ActionListener {

    protected static final String context;
    protected Accessor target;
    /**
     * Set by markDirty on each target change and by refreshNow; this class never clears it, so
     * resetting it is left to subclasses.
     */
    protected boolean dirty = false;
    private boolean busy = false;
    protected AppContext appContext;

    /**
     * Static, so one map serves all panels; a second register call for the same class replaces the
     * earlier provider.
     */
    protected static Map<Class<? extends Accessor>, ItemComponentProvider> registry;
    private static int mode;
    private static final String[] strings;
    static {
        String[] decoded = new String[2];
        // Mode is set before decoding, so defaultMode yields 0 here and a constructor that finds
        // no Settings4 instance moves mode to 1.
        setMode(68);
        decode(decoded, 0, "", 28, 60);
        strings = decoded;
        context = strings[1];
        registry = new HashMap<>();
    }
    

    public AppContext getContext() {
        return appContext;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }
    
    public boolean isBusy() {
        return busy;
    }

    public void setTarget(@TypeUseMarker Accessor control) {
        if (control != null) {
            Accessor previous = target;
            // Resolution happens before the comparison, so a tree node whose last editable leaf is
            // already the target counts as no change and leaves dirty untouched.
            control = resolveTarget(control);
            if (previous != null && previous == control) {
                return; 
            }
        }
        // A null control skips resolution and always clears the target and marks the panel dirty.
        this.target = control;
        markDirty();
    }

    public void markDirty() {
        dirty = true;
    }
    
    private Accessor resolveTarget(Accessor input) {
       
        // Only a tree node whose findLastEditable result is an Item3 is swapped for that leaf; any
        // other input comes back unchanged.
        if (input instanceof AbstractTreeNode) {
            AbstractTreeNode node = (AbstractTreeNode) input;
            AbstractTreeNode leaf = node.findLastEditable();
            if (leaf instanceof Item3) {
                Item3 control = (Item3) leaf;
                // Clears the LIST_ASSEMBLY value on the leaf with the flag set, even when
                // setTarget then finds the leaf already current.
                control.setValue((PropertyKey3) ActionType.LIST_ASSEMBLY, (Object) null, true);
                input = control;
            }
        }
        return input;
    }

   
    public boolean replaceTarget(Accessor replacee, Accessor replacer) {

        // Identity, not equals; true means the replacer was handed to setTarget, which may still
        // keep the old target if the replacer resolves to it.
        if (target == replacee) {
            setTarget(replacer);
            return true;
        }
       
        return false;
    }
    
  
    protected void register(Class<? extends Accessor> accessorClass, ItemComponentProvider provider) {
        registry.put(accessorClass, provider);
    }
    
 
    public AbstractPanel(AppContext appContext) {

        this.appContext = appContext;

        // Example: after the static block mode is 68, defaultMode returns 0 and mode becomes 1;
        // had mode been 0, it would become 37.
        if ( Settings4.getInstance() == null) {
            setMode(defaultMode() + 1);
        }

    }

  
    public static JPanel createPlaceholder() {

        int mode = AbstractPanel.getMode();

        JPanel parent = new JPanel();
        parent.setLayout(new BoxLayout(parent, BoxLayout.PAGE_AXIS));
        parent.setOpaque(true);
        parent.setPreferredSize(new Dimension(300, 100));

        JPanel child = new JPanel(new GridBagLayout());
        child.setOpaque(true);

        parent.add(child);

        child.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JLabel label = new JLabel(Messages.getMessage(strings[0], new Object[0]), JLabel.CENTER);

        label.setForeground(Color.red);
        child.add(label, SwingUiHelper.createConstraints(0, 0));

        if (mode == 0) {
            Settings4.reset(new Settings4[3]);
        }

        return parent;
    }

    public abstract void refresh();

    @Override
    public void actionPerformed(ActionEvent event) {
        //NOOP
    }

    public void onTargetChanged(Accessor handler) {
        if (isBusy()) {
            return;
        }
        if (handler == target) {
            refresh();
        }
    }

    public void onSelectionChanged(Binding binding) {
        if (isBusy()) {
            return;
        }
        // Flagged bindings are ignored even when their handler is the target.
        if (binding == null || binding.isFlag() ) {
            return;
        }

        if (binding.getHandler() == target) {
            refresh();
        }
    }

    public void onEventChanged(Options3 options) {
        if (isBusy()) {
            return;
        }
        if (options == null) {
            return;
        }
        if (options.getOwner() == null) {
            return;
        }
        if (options.getOwner().getTarget() == target) {
            refresh();
        }
    }

    /**
     * Marks dirty first so the subclass's refresh sees the panel as needing a redraw.
     */
    public void refreshNow() {
        markDirty();
        refresh();    
    }

    public static void setMode(int mode) {
        AbstractPanel.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static int defaultMode() {
        return getMode() == 0 ? 36 : 0;
    }

    /**
     * Decodes the length-prefixed, XOR-masked strings of {@code data} into
     * {@code target} from {@code index} on and returns the index after the last one.
     */
    private static int decode(String[] target, int index, String data, int firstLength, int key) {
        if (data.isEmpty()) {
            java.util.Arrays.fill(target, index, target.length, "");
            return index;
        }
        int length = firstLength;
        // Starts at -1 because the loop increments before reading; each later increment skips the
        // length character before the next chunk, e.g. a first chunk of 28 fills positions 0 to
        // 27, position 28 gives the next length and that chunk starts at 29.
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                // The mask repeats every seven characters of a chunk and restarts at 0 for each
                // chunk.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            target[index++] = new String(chars).intern();
            if ((position += length) >= data.length()) {
                return index;
            }
            length = data.charAt(position);
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 76;
            case 1:
                return 79;
            case 2:
                return 87;
            case 3:
                return 89;
            case 4:
                return 98;
            case 5:
                return 90;
            default:
                return 65;
        }
    }
}
