/*
 * A sign-in style form: two etched groups in a padded frame, with text rows of a label and a text
 * field laid out in horizontal boxes. The first group holds a name row and an email row whose
 * fields are kept in fields; the second group holds one more email row whose field is kept only
 * locally. Sizes come from fieldWidth and the shared static dimensions, and all spacing comes from
 * padding.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class LoginFormPanel extends JPanel {
    /**
     * Width of each empty border: around the whole panel and inside each group.
     */
    public static int padding = 5;

    /**
     * Preferred row width; rows may grow to twice this, 600 pixels.
     */
    int fieldWidth = 300;
    /**
     * Refers to the email row of the first group; the second group's email field is a different,
     * unstored component.
     */
    private JTextField emailField;
    private JTextField nameField;
    /**
     * Static and public, so changes affect every panel built afterwards.
     */
    public static Dimension minSize = new Dimension(200, 500);
    public static Dimension maxSize = new Dimension(500, 1000);
    public static Dimension preferredSize = new Dimension(300, 445);

    public LoginFormPanel() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
        JPanel blockPanel = new JPanel();
        this.add(blockPanel);
        blockPanel.setLayout(new BoxLayout(blockPanel, BoxLayout.Y_AXIS));
        blockPanel.setPreferredSize(preferredSize);
        blockPanel.setMaximumSize(maxSize);
        blockPanel.setMinimumSize(minSize);
        blockPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        {
            // First group: a vertical box with the name row and the first email row.
            JPanel panel = new JPanel();
            blockPanel.add(panel);
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            {
                JPanel row = new JPanel();
                panel.add(row);
                // Set after the row is added; the border still applies because layout runs later.
                panel.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
                // The name row prefers 36 pixels in height, taller than the 24 of the email rows,
                // and may shrink to 24.
                row.setPreferredSize(new Dimension(fieldWidth, 36));
                row.setMaximumSize(new Dimension(fieldWidth*2, 36));
                row.setMinimumSize(new Dimension(200, 24));
                row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
                {
                    JLabel nameLabel = new JLabel(strings[1]);
                    nameField = new JTextField();
                    nameField.setColumns(10);
                    row.add(nameLabel);
                    row.add(nameField);
                }
            }
            {
                JPanel row = new JPanel();
                panel.add(row);
                row.setPreferredSize(new Dimension(fieldWidth, 24));
                row.setMaximumSize(new Dimension(fieldWidth*2, 24));
                row.setMinimumSize(new Dimension(200, 24));
                JLabel emailLabel = new JLabel(strings[0]);
                emailField = new JTextField();
                emailField.setColumns(10);
                row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
                row.add(emailLabel);
                row.add(emailField);
            }
        }
        {
            // Second group, with its own padding border and a single email row.
            JPanel panel = new JPanel();
            blockPanel.add(panel);
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
            {
                JPanel row = new JPanel();
                panel.add(row);
                row.setPreferredSize(new Dimension(fieldWidth, 24));
                row.setMaximumSize(new Dimension(fieldWidth*2, 24));
                row.setMinimumSize(new Dimension(200, 24));
                JLabel emailLabel = new JLabel(strings[0]);
                // This local shadows the emailField field, so text typed here can be reached only
                // through the component tree.
                JTextField emailField = new JTextField();
                emailField.setColumns(10);
                row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
                row.add(emailLabel);
                row.add(emailField);
            }
        }
        // Asks for a new layout pass once all rows and groups are in place.
        revalidate();
    }
    /**
     * Label texts: index 0 for every email row, index 1 for the name row.
     */
    private static final String[] strings;

    static {
        int index = 0;
        String[] result = new String[2];
        String code = "";
        int length = code.length();
        char step = 9;
        int key = 70;
        int offset = -1;
        if (code.isEmpty()) java.util.Arrays.fill(result, ""); else while (true) {
            offset++;
            char[] token = code.substring(offset, offset + step).toCharArray();
            for (int i = 0; i < token.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 13; break;
                    case 1: mask = 108; break;
                    case 2: mask = 7; break;
                    case 3: mask = 10; break;
                    case 4: mask = 48; break;
                    case 5: mask = 70; break;
                    default: mask = 115; break;
                }
                token[i] = (char) (token[i] ^ key ^ mask);
            }
            result[index++] = new String(token).intern();
            if ((offset += step) < length) {
                step = code.charAt(offset);
            } else {
                break;
            }
        }
        strings = result;
    }

}
