/*
 * Base renderer for tree-table rows. getTreeCellRendererComponent unwraps the row's
 * TransferableNode and buildContent lays out the cell; renderCell then appends a value label or
 * progress bar styled from an ItemStyle. converter maps each key to a PropertyStore that turns the
 * node's evaluated value into an icon. Subclasses override buildContent, setLabelIcon and
 * applyExtraStyle. The static initializer sets the shared font, the colors and the folder icons
 * taken from UIManager.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

/**
 * Controls how data is shown in the tree
 */
public class RichTreeCellRenderer extends DefaultTreeCellRenderer
{
    /**
     * Default label font and colors, taken once from a fresh JLabel so that every cell starts from
     * the look-and-feel defaults.
     */
    static final Font lookupFont;
    static final Color defaultBackground;
    static final Color defaultForeground;
    private static final Icon closedIcon;
    private static final Icon openIcon;
    PropertyStore converter;
    List<String> keys;
    String textKey;
    int width;
    DraggableTreeTable context;
    /**
     * A -1 top inset lifts labels and panels by one pixel inside the row.
     */
    protected Border labelBorder = BorderFactory.createEmptyBorder(-1, 0, 0, 0);
    protected Border panelBorder = BorderFactory.createEmptyBorder(-1, 0, 0, 0);
    private static final String[] lookupStrings;

    public RichTreeCellRenderer(DraggableTreeTable context, PropertyStore converter, List<String> keys, String textKey, int width)
    {
        this.converter = converter;
        this.keys = keys;
        this.textKey = textKey;
        this.width = width;
        this.context = context;

        setOpenIcon(openIcon);
        setClosedIcon(closedIcon);
    }

    /**
     * Builds the component to displays as cell contents
     */
    protected JComponent buildContent(TransferableNode node)
    {
        Box box = Box.createHorizontalBox();
        box.setOpaque(false);

        //without a current name the first key is handled before the size check
        boolean unchecked = DraggableTreeTable.getCurrentName() == null;

        // An icon is added only if the value is non-null and its store maps it; any exception
        // skips the key. The 5-pixel strut depends on i, not on whether an icon came before, so a
        // key 0 without an icon followed by key 1 with one still yields a leading strut.
        for(int i = 0; unchecked || (i < keys.size()); i++)
        {
            unchecked = false;
            String key = keys.get(i);
            Object value = null;

            try
            {
                value = node.evaluate(key);
                if(value == null) continue;

                PropertyStore iconStore = converter.getTyped(key, PropertyStore.class);
                ImageIcon icon = iconStore.getTyped(value, ImageIcon.class);
                if(icon == null) continue;

                JLabel iconLabel = new JLabel(icon);

                try
                {
                    if(i > 0) box.add(Box.createHorizontalStrut(5));
                }
                catch(Exception ex)
                {
                    throw ex;
                }

                box.add(iconLabel);
            }
            catch(Exception ex)
            {
                // keys that cannot be shown are skipped
            }
        }//end for

        // The text label uses the renderer's current height, or 25 pixels before it has been laid
        // out.
        int height = getHeight();

        if(height == 0)
            height = 25;

        //add text
        try
        {
            Object text = node.evaluate(textKey);

            if(text != null)
            {
                JLabel label = new JLabel(text.toString());

                try
                {
                    label.setPreferredSize(new Dimension(width, height));

                    if(box.getComponentCount() > 0)
                        box.add(Box.createHorizontalStrut(5));
                }
                catch(Exception ex)
                {
                    throw ex;
                }

                box.add(label);
            }
        }
        catch(Exception ex)
        {
            // A failure while evaluating textKey is logged with the key and the node's class name;
            // the icons built so far are still returned.
            String msg = MessageFormat.format(lookupStrings[1], textKey, node.getClass().getName());
            AppLog.LOG.error(msg);
        }

        return box;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
        // Rows must be MutableTreeTableNode instances whose user object is a TransferableNode, or
        // these casts throw ClassCastException.
        MutableTreeTableNode node = (MutableTreeTableNode) value;
        TransferableNode ext = (TransferableNode) node.getUserObject();
        // A new component is built on every call, and decorate then adds the value label to it.
        JComponent component = buildContent(ext);
        decorate(ext, component);
        return component;
    }

    //used for styling cell contents
    private void decorate(TransferableNode value, JComponent label)
    {
        renderCell(value, label);
    }

    /**
     * Evaluates key on the node, fetches that key's PropertyStore from converter and shows the
     * icon it maps the value to. A null value, a missing store or icon, or any exception during
     * lookup leaves the label hidden.
     */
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
                    label.setIcon(icon);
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
     * When style.active is set, adds a 0–100 progress bar at style.index with the text painted on
     * it. While a current name is set it stops there; otherwise the plain text label is also
     * added, at its own constraint.
     */
    protected void addValueLabel(ItemStyle style, JComponent panel)
    {
        String name = DraggableTreeTable.getCurrentName();

        if(style.active)
        {
            JProgressBar bar = new JProgressBar(0, 100);
            bar.setValue(style.index);
            bar.setString(style.text);
            bar.setStringPainted(true);
            bar.setForeground(Color.GREEN);
            panel.add(bar, lookupStrings[2]);
            if(name != null) return;
        }

        JLabel valueLabel = new JLabel(" ");
        valueLabel.setPreferredSize(new Dimension(width, 0));
        valueLabel.setBorder(labelBorder);
        valueLabel.setFont(style.font);
        valueLabel.setBackground(defaultBackground);
        valueLabel.setForeground(style.color);
        valueLabel.setText(style.text);
        panel.add(valueLabel, lookupStrings[4]);
    }

    /**
     * Fills an ItemStyle from the node's textKey value and the subclass hook, then always adds the
     * value label. Styling exceptions are only logged, so a failing node still gets a label with
     * whatever style was set before the failure.
     */
    private void renderCell(TransferableNode node, JComponent component)
    {
        ItemStyle style = new ItemStyle();

        try
        {
            // With the touch-screen feature on, CampaignItem rows get a font sized to
            // Settings2.trackingRange.
            if(Feature.TOUCH_SCREEN.isEnabled())
            {
                try
                {
                    if(node.getNode() instanceof CampaignItem)
                        style.font = style.font.deriveFont(Settings2.trackingRange);
                }
                catch(Exception ex)
                {
                    throw ex;
                }
            }

            Object value = node != null ? node.evaluate(textKey) : null;

            try
            {
                if(value != null) style.text = value.toString();
            }
            catch(Exception ex)
            {
                throw ex;
            }

            applyExtraStyle(style, node);
        }
        catch(Exception ex)
        {
            AppLog.LOG.error(ex);
        }

        addValueLabel(style, component);
    }

    /**
     * For clients to do additional styling
     */
    protected void applyExtraStyle(ItemStyle style, TransferableNode node) { }

    /**
     * Fills lookupStrings in chunks: each chunk's length comes from the character before it,
     * characters are XORed with key ^ mask over a seven-value cycle, and a second part uses key
     * 20. An empty source fills all five slots with empty strings. The font, colors and UIManager
     * icon lookups must follow, since the icon lookups read lookupStrings.
     */
    static
    {
        String[] transformed = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 26;
        int key = 114;
        boolean lastPart = false;
        int pos = -1;

        if (data.isEmpty()) java.util.Arrays.fill(transformed, ""); else while(true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;

            do
            {
                int mask;

                switch(index % 7)
                {
                    case 0:
                        mask = 114;
                        break;

                    case 1:
                        mask = 41;
                        break;

                    case 2:
                        mask = 50;
                        break;

                    case 3:
                        mask = 36;
                        break;

                    case 4:
                        mask = 76;
                        break;

                    case 5:
                        mask = 78;
                        break;

                    default:
                        mask = 104;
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
            chunkLength = 26;
            pos = -1;
            key = 20;
            lastPart = true;
        }

        lookupStrings = transformed;
        lookupFont = (new JLabel(" ")).getFont();
        defaultBackground = (new JLabel(" ")).getBackground();
        defaultForeground = (new JLabel(" ")).getForeground();
        closedIcon = (Icon) UIManager.get(lookupStrings[3]);
        openIcon = (Icon) UIManager.get(lookupStrings[0]);
    }
}
