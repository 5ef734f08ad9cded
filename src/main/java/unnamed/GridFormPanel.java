/*
 * A form panel of four labelled rows, each a label, a stretchable text field and a small square
 * toggle button, stacked inside an etched, fixed-size block. The constructor nests an outer
 * horizontal box with an empty margin, a vertical box with the size limits and border, and a
 * holder that stacks the rows created by createRow. createRow places its three cells in one
 * GridBagLayout line using createConstraints, which chooses anchor, insets and weights by column.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;

public class GridFormPanel extends JPanel {
    /**
     * Empty border on all four sides of the outer panel, read when the constructor runs.
     */
    public static int margin = 20;

    /**
     * Preferred width of the row holder and of the filler panel below the rows.
     */
    int width = 600;
    int defaultHeight = 150;
    /**
     * Height shared by the labels, the square toggles and the holder's height calculation.
     */
    static int rowHeight = 22;
    /**
     * Static and public, so changing these affects every panel built afterwards.
     */
    public static Dimension minSize = new Dimension(200, 500);
    public static Dimension maxSize = new Dimension(500, 1000);
    public static Dimension preferredSize = new Dimension(300, 445);

    public GridFormPanel() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));

        JPanel main = new JPanel();
        this.add(main);
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.setPreferredSize(preferredSize);
        main.setMaximumSize(maxSize);
        main.setMinimumSize(minSize);
        main.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        {
            JPanel holder = new JPanel();
            main.add(holder);
            holder.setLayout(new BoxLayout(holder, BoxLayout.Y_AXIS));
            holder.setOpaque(true);
            {
                GridBagConstraints constraints = new GridBagConstraints();
                int rows = 4;
                GridBagLayout gridBagLayout = new GridBagLayout();
                // Rows are added in table order 2, 0, 1, 3, which sets their top-to-bottom order
                // on screen.
                holder.add(createRow(strings[2]));
                holder.add(createRow(strings[0]));
                holder.add(createRow(strings[1]));
                holder.add(createRow(strings[3]));
                // Filler with a 60-pixel preferred height, placed under the four rows.
                JPanel panel = new JPanel();
                panel.setPreferredSize(new Dimension(width, 60));
                // Its limits copy the holder's preferred size at this moment, before the holder's
                // own preferred size is set below.
                panel.setMaximumSize(new Dimension(holder.getPreferredSize()));
                panel.setMinimumSize(new Dimension(holder.getPreferredSize()));
                holder.add(panel);
                // Example: 22 * (4 + 1) + 60 = 170, so the holder prefers 600x170; one extra row
                // height is allowed on top of the four rows.
                holder.setPreferredSize(new Dimension(width, rowHeight*(rows+1) + panel.getPreferredSize().height));
                // Caps the holder at its preferred size so the vertical box does not stretch it.
                holder.setMaximumSize(new Dimension(holder.getPreferredSize()));
                holder.setVisible(true);
            }
        }
        revalidate();
    }

    private static final Insets labelInsets = new Insets(0, 2, 0, 5);
    private static final Insets fieldInsets = new Insets(0, 0, 0, 0);
    private static final Insets buttonInsets = new Insets(0, 0, 0, 0);
    
    private static final int labelWidth = 45;

    /**
     * Builds one grid line: column 0 label, column 1 text field of 15 columns, column 2 toggle;
     * all are in grid row 0.
     */
    public static JPanel createRow(String rowName) {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        JLabel name = new JLabel(rowName, JLabel.LEFT);
        // Label fixed at 45x22 as its preferred and minimum size, so labels line up across rows.
        name.setPreferredSize(new Dimension(labelWidth, rowHeight));
        name.setMinimumSize(name.getPreferredSize());
        constraints = createConstraints(0, 0);
        panel.add(name, constraints);

        constraints = createConstraints(1, 0);

        JTextField field = new JTextField(15);
        panel.add(field, constraints);

        constraints = createConstraints(2, 0);
        // Square 22x22 toggle with no border painted; the GridBagLayout sets its final bounds on
        // layout.
        JToggleButton today = new JToggleButton("");
        today.setPreferredSize(new Dimension(rowHeight, rowHeight));
        today.setMinimumSize(today.getPreferredSize());
        today.setMaximumSize(today.getPreferredSize());
        today.setBounds(30, 0, rowHeight, rowHeight);
        today.setBorderPainted(false);
        today.setBorder(null);
        panel.add(today, constraints);
        return panel;
    }

    /**
     * Only column 1 is treated differently: it anchors east and gets all extra width; column 0
     * gets the label insets.
     */
    static public GridBagConstraints createConstraints(int x, int y) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;

        constraints.ipady = 0; //default is 0
        constraints.ipadx = 0; //default is 0
        constraints.anchor = (x == 1?GridBagConstraints.EAST:GridBagConstraints.WEST); //default is CENTER
        // Both branches give BOTH, so every cell fills its space both ways.
        constraints.fill = (x == 1?GridBagConstraints.BOTH:GridBagConstraints.BOTH);
        constraints.insets = (x == 0?labelInsets:fieldInsets);

        // Weight 1 only for column 1 means extra width goes to the text field, while label and
        // toggle keep their size.
        constraints.weightx =(x == 1?1:0);
        constraints.weighty =1;
        return constraints;
    }

    /**
     * Row captions, indexed by the constructor.
     */
    private static final String[] strings;

    static {
        int index = 0;
        String[] result = new String[4];
        String code = "";
        int length = code.length();
        char step = 7;
        int key = 76;
        int offset = -1;
        if (code.isEmpty()) java.util.Arrays.fill(result, ""); else while (true) {
            offset++;
            char[] token = code.substring(offset, offset + step).toCharArray();
            for (int i = 0; i < token.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 1; break;
                    case 1: mask = 64; break;
                    case 2: mask = 62; break;
                    case 3: mask = 44; break;
                    case 4: mask = 34; break;
                    case 5: mask = 62; break;
                    default: mask = 108; break;
                }
                token[i] = (char) (token[i] ^ key ^ mask);
            }
            result[index++] = new String(token).intern();
            if ((offset += step) < length) {
                step = code.charAt(offset);
            } else if (key == 76) {
                // вторая часть строк со своим ключом
                code = "";
                length = code.length();
                step = 7;
                key = 30;
                offset = -1;
            } else {
                break;
            }
        }
        strings = result;
    }

}
