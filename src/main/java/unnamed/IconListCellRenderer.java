/*
 * Renders a cell as a row of icon labels, one per key, which the inherited setLabelIcon shows or
 * hides. The base class adds the value label afterwards. Rows wrapping a BuildResult with an item
 * take that item's progress and active state, which switches on the progress bar.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IconListCellRenderer extends RichTreeCellRenderer
{
    /**
     * Layout constraint for the icon panel, built by the static initializer.
     */
    private static final String panelConstraint;

    public IconListCellRenderer(DraggableTreeTable table, PropertyStore converter, List<String> keys, String textKey, int width)
    {
        super(table, converter, keys, textKey, width);
    }

    @Override
    protected JComponent buildContent(TransferableNode node)
    {
        JComponent component = new JPanel(new BorderLayout());
        String name = DraggableTreeTable.getCurrentName();
        component.setOpaque(true);
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        List<JLabel> labels = new ArrayList<JLabel>();
        Iterator<String> iterator = keys.iterator();

        //without a current name the first entry is handled before the bound check
        boolean unchecked = name == null;

        // This first pass only creates one hidden label per key; iterator.next() keeps the label
        // count in step with keys.
        while(unchecked || iterator.hasNext())
        {
            unchecked = false;
            iterator.next();
            JLabel label = new JLabel(new ImageIcon());
            label.setVisible(false);
            labels.add(label);
            panel.add(label);
        }

        component.add(panel, panelConstraint);
        // The -1 top inset of panelBorder lifts the icon row by one pixel.
        panel.setBorder(panelBorder);
        setBorder(labelBorder);

        unchecked = name == null;

        // This second pass pairs keys[i] with labels[i]; there is no toggle slot at index 0 here.
        for(int i = 0; unchecked || (i < keys.size()); i++)
        {
            unchecked = false;
            String key = keys.get(i);
            JLabel label = labels.get(i);
            setLabelIcon(node, label, key);
        }

        component.setOpaque(false);
        return component;
    }

    @Override
    protected void applyExtraStyle(ItemStyle style, TransferableNode node)
    {
        if(node == null)
            return;

        MenuProvider provider = node.getNode();

        if(provider instanceof WrapperNode)
        {
            Object obj = ((WrapperNode) provider).getModel();

            if(obj instanceof BuildResult)
            {
                BuildResult res = (BuildResult) obj;
                Item3 item = res != null ? res.getItem() : null;

                if(item != null)
                {
                    style.index = item.getProgress();
                    style.active = !item.isFinished();
                }
            }
        }
    }

    /**
     * Builds panelConstraint by XORing each character with 112 ^ mask, where mask cycles through
     * seven values by position. The loop is skipped when the source has no characters.
     */
    static
    {
        char[] chars = "".toCharArray();
        int index = 0;

        if (chars.length > 0) do
        {
            int mask;

            switch(index % 7)
            {
                case 0:
                    mask = 38;
                    break;

                case 1:
                    mask = 82;
                    break;

                case 2:
                    mask = 117;
                    break;

                case 3:
                    mask = 105;
                    break;

                case 4:
                    mask = 119;
                    break;

                case 5:
                    mask = 67;
                    break;

                default:
                    mask = 29;
                    break;
            }

            chars[index] = (char) (chars[index] ^ (112 ^ mask));
            index++;
        }
        while(index < chars.length);

        panelConstraint = new String(chars).intern();
    }
}
