/*
 * Renders a tree-table cell as a panel holding three things: a toggle label for item nodes, one
 * hidden icon label per key, and an extra icon when the node wraps the current document. The base
 * renderer then adds the styled value label. buildContent creates every label first, then
 * updateToggle, addCurrentLabel and populateLabels fill them in. Icons for Item2 nodes are looked
 * up under a value extended by marker suffixes, and are composed and cached in the key's
 * PropertyStore on a miss.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Extends the cell renderer to add additional graphics to the cell
 */
public class DecoratedCellRenderer extends RichTreeCellRenderer
{
    /**
     * Icon handed to the toggle label of every cell this renderer builds.
     */
    ImageIcon overlayIcon = null;
    /**
     * Nine strings used as layout constraints, icon loader arguments and key suffixes, filled once
     * by the static initializer.
     */
    private static final String[] lookupStrings2;

    public DecoratedCellRenderer(DraggableTreeTable table, PropertyStore converter, List<String> keys, String textKey, ImageIcon overlayIcon, int width)
    {
        super(table, converter, keys, textKey, width);
        this.overlayIcon = overlayIcon;
    }

    @Override
    protected JComponent buildContent(TransferableNode node)
    {
        JComponent component = new JPanel(new BorderLayout());
        component.setOpaque(true);
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        List<JLabel> labels = new ArrayList<JLabel>();
        // The toggle is added to labels before any key label, so it holds index 0 and the key
        // labels start at index 1.
        BorderedIconLabel toggle = new BorderedIconLabel(this, overlayIcon);
        labels.add(toggle);
        panel.add(toggle);
        keys.iterator().forEachRemaining(key ->
                {
                    // Each key gets a hidden label with an empty icon; setLabelIcon later shows it
                    // only if the key's value maps to an icon.
                    JLabel label = new JLabel(new ImageIcon());
                    label.setVisible(false);
                    label.setBorder(new EmptyBorder(2, 0, 0, 0));
                    labels.add(label);
                    panel.add(label);
                });
        component.add(panel, lookupStrings2[1]);
        panel.setBorder(new EmptyBorder(-3, 0, 0, 0));
        setBorder(labelBorder);
        // These steps run only after all labels are in the panel, because they look the labels up
        // by position or add beside them.
        updateToggle(node, toggle);
        addCurrentLabel(node, component);
        populateLabels(node, labels);
        component.setOpaque(false);
        return component;
    }

    /**
     * Adds a 12-pixel icon when the node wraps a DelegatingEntry whose document is the current
     * context, compared by identity. Null nodes and other node types add nothing.
     */
    private void addCurrentLabel(TransferableNode node, JComponent component)
    {
        if(node != null)
        {
            MenuProvider provider = node.getNode();

            if(provider instanceof WrapperNode)
            {
                Cacheable cacheable = (Cacheable) ((WrapperNode) provider).getModel();

                if(cacheable instanceof DelegatingEntry)
                {
                    DelegatingEntry entry = (DelegatingEntry) cacheable;
                    Document3 document = entry.getDocument();

                    if(SelectionManager.getCurrentContext() == document)
                    {
                        JLabel label = new JLabel(IconLoader.loadIcon(lookupStrings2[7], lookupStrings2[8], 12));
                        component.add(label, lookupStrings2[5]);
                        label.setVisible(true);
                        label.setBorder(new EmptyBorder(0, 5, 0, 5));
                    }
                }
            }
        }
    }

    /**
     * Pairs each key with the label one slot later, because slot 0 holds the toggle: i is
     * incremented while reading the key, so keys[0] goes to labels[1], keys[1] to labels[2], and
     * so on.
     */
    private void populateLabels(TransferableNode node, List<JLabel> labels)
    {
        //without a current name the first key is handled before the size check
        boolean unchecked = DraggableTreeTable.getCurrentName() == null;
        int i = 0;

        while(unchecked || (i < keys.size()))
        {
            unchecked = false;
            String key = keys.get(i++);
            setLabelIcon(node, labels.get(i), key);
        }
    }

    /**
     * Hidden first, so only an ItemNode with a non-null item shows it. The toggle takes the item's
     * color and checked state, and looks pressed when that item is the current selection.
     */
    private void updateToggle(TransferableNode node, BorderedIconLabel toggle)
    {
        toggle.setVisible(false);

        if(node != null)
        {
            MenuProvider mp = node.getNode();

            if(mp instanceof ItemNode)
            {
                Item3 item = ((ItemNode) mp).getItem();

                if(item != null)
                {
                    toggle.setFillColor(item.getColor());
                    toggle.setPressed(SelectionManager.getCurrentSelection() == item);
                    toggle.setChecked(item.isChecked());
                    toggle.setActive(true);
                    toggle.setVisible(true);
                }
            }
        }
    }

    /**
     * Same lookup as the base method, except that a found icon passes through resolveIcon before
     * it is set. An exception while evaluating or looking up leaves the label hidden.
     */
    @Override
    protected void setLabelIcon(TransferableNode o, JLabel label, String key)
    {
        Object value = null;
        String lookupKey = key;
        boolean evaluated = false;
        ImageIcon icon = null;
        PropertyStore store = null;

        try
        {
            value = o.evaluate(lookupKey);
            evaluated = true;

            store = (PropertyStore) converter.getValue(lookupKey);
            icon = store != null ? store.getTyped(value, ImageIcon.class) : null;
        }
        catch(Exception ex)
        {
            // an unreadable value leaves the label hidden
        }

        try
        {
            if(value != null && evaluated)
            {
                if(icon != null)
                {
                    ImageIcon resolved = resolveIcon(o, value, icon, store);
                    label.setIcon(resolved);
                    label.setVisible(true);
                    return;
                }
            }

            label.setVisible(false);
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    /**
     * For an Item2 node, appends one suffix per set marker in the order first, second, third,
     * fourth, marked. For example, value v with the first marker and the marked state becomes v +
     * lookupStrings2[0] + lookupStrings2[6]. On a miss, the base icon is composed with that text,
     * stored under it and read back, so later cells reuse it. Other nodes get the base icon
     * unchanged.
     */
    private ImageIcon resolveIcon(TransferableNode node, Object value, ImageIcon icon, PropertyStore converter)
    {
        if(node.getNode() instanceof Item2)
        {
            Item2 item = (Item2) node.getNode();
            boolean firstMarker = item.hasFirstMarker();
            boolean secondMarker = item.hasSecondMarker();
            boolean thirdMarker = item.hasThirdMarker();
            boolean fourthMarker = item.hasFourthMarker();
            boolean marked = item.getState().isMarked();

            if(firstMarker)
                value = value + lookupStrings2[0];

            if(secondMarker)
                value = value + lookupStrings2[4];

            if(thirdMarker)
                value = value + lookupStrings2[2];

            if(fourthMarker)
                value = value + lookupStrings2[3];

            if(marked)
                value = value + lookupStrings2[6];

            ImageIcon result = converter.getTyped(value, ImageIcon.class);

            if(result == null)
            {
                converter.put(value, IconLoader.composeIcon(icon, value.toString()));
                result = converter.getTyped(value, ImageIcon.class);
            }

            return result;
        }

        return icon;
    }

    /**
     * Bolds rows that applyItemStyle flags. A wrapped DelegatingEntry of the current document then
     * gets a bold 15-point font, which replaces the earlier one.
     */
    @Override
    protected void applyExtraStyle(ItemStyle style, TransferableNode node)
    {
        if(node == null) return;
        MenuProvider provider = node.getNode();
        boolean flag = false;
        Document3 document = SelectionManager.getCurrentContext();

        if(applyItemStyle(provider, style, flag, document))
            style.font = lookupFont.deriveFont(Font.BOLD);

        if(provider instanceof WrapperNode)
        {
            WrapperNode wrapper = (WrapperNode) provider;
            Cacheable cacheable = (Cacheable) wrapper.getModel();

            if(cacheable instanceof DelegatingEntry)
            {
                DelegatingEntry entry = (DelegatingEntry) cacheable;

                if(document == entry.getDocument())
                    style.font = lookupFont.deriveFont(Font.BOLD, 15);
            }
        }
    }

    /**
     * Sets progress and active state for ItemNode providers and returns true when the node is
     * pending or its item is unfinished. While a current name is set, a highlighted node returns
     * false right after its color is set: red for a node of doc, orange otherwise.
     */
    private boolean applyItemStyle(MenuProvider provider, ItemStyle style, boolean flag, Document3 doc)
    {
        boolean editing = DraggableTreeTable.getCurrentName() != null;

        if(provider instanceof ItemNode)
        {
            ItemNode node = (ItemNode) provider;

            if(node.isHighlighted())
            {
                style.font = lookupFont.deriveFont(Font.BOLD);

                if(node.getDocument() == doc)
                {
                    style.color = Color.RED;
                    if(editing) return flag;
                }

                style.color = Color.ORANGE;
                if(editing) return flag;
            }

            if(node.isPending()) flag = true;

            if(node.getItem() != null)
                if(!node.getItem().isFinished()) flag = true;

            if(node.getItem() != null)
            {
                style.index = node.getItem().getProgress();
                style.active = !node.getItem().isFinished();
            }
        }

        return flag;
    }

    /**
     * Fills lookupStrings2 from its source text. Each chunk's length comes from the character
     * before it, and each character is XORed with key ^ mask, where mask cycles through seven
     * values by position. A second part follows with key 36. When the source is empty, every slot
     * is set to an empty string and no chunk is read.
     */
    static
    {
        String[] transformed = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 11;
        int key = 100;
        boolean lastPart = false;
        int pos = -1;

        if (data.isEmpty()) java.util.Arrays.fill(transformed, ""); else while(true)
        {
            pos++;
            // pos is pre-incremented, so a chunk starts just past the length character that
            // introduced it.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;

            do
            {
                int mask;

                switch(index % 7)
                {
                    case 0:
                        mask = 79;
                        break;

                    case 1:
                        mask = 35;
                        break;

                    case 2:
                        mask = 49;
                        break;

                    case 3:
                        mask = 16;
                        break;

                    case 4:
                        mask = 24;
                        break;

                    case 5:
                        mask = 124;
                        break;

                    default:
                        mask = 51;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while(index < chars.length);

            transformed[count++] = new String(chars).intern();

            if((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }

            if(lastPart)
                break;

            //the second part uses its own key
            data = "";
            dataLength = data.length();
            chunkLength = 8;
            pos = -1;
            key = 36;
            lastPart = true;
        }

        lookupStrings2 = transformed;
    }
}
