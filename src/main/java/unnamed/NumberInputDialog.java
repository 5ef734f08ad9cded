package unnamed;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class NumberInputDialog {

    private static final String[] strings;

    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0005';
        int position = -1;
        int key = 8;
        boolean lastBlock = false;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            decoded[count++] = decode(data.substring(position, position + partLength), key);
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Second block of encoded strings, decoded with another key
            data = "";
            dataLength = "".length();
            partLength = '\u0007';
            position = -1;
            key = 79;
            lastBlock = true;
        }
        strings = decoded;
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private String title;

    JLabel messageLabel;

    JPanel contentPanel;

    private JFrame owner;

    public NumberInputDialog(String title, boolean resizeable,
                             String message, JFrame owner) {
        this.owner = owner;
        this.title = title;

        this.messageLabel = new JLabel();
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setAlignmentX(0.5f);

        contentPanel = new ResizingPanel(this);

        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        if (message != null) {
            String lineBreak = "\n";
            String lineBreak1 = lineBreak;
            message = message.replace(lineBreak1, strings[6]);
            messageLabel.setText(strings[4] + message + strings[7]);
        } else {
            messageLabel.setText("");
        }

        String messagePanel = strings[9];
        contentPanel.add(this.messageLabel, messagePanel);
    }

    public Integer[] askIntegers(
            String[] descriptions,
            Integer[] startValues,
            Integer[] minvalues,
            Integer[] maxvalues
    ) {
        if (descriptions == null) {
            Log.LOG.error(strings[8]);
            return null;
        }

        Integer[] result = new Integer[descriptions.length];

        startValues = startValues != null ? startValues : new Integer[0];

        if (descriptions.length != startValues.length)
            Log.LOG.debug(strings[3]);

        SliderSpinnerPanel[] sliderSpinnerPanels = new SliderSpinnerPanel[descriptions.length];

        {
            int i = 0;
            while (i < descriptions.length) {
                String description = descriptions[i];
                int min = (minvalues != null && i < minvalues.length) ? minvalues[i] : 0;
                int start = startValues != null && i < startValues.length ? startValues[i] : min;
                int max = (maxvalues != null && i < maxvalues.length) ? maxvalues[i] : 100;

                SliderSpinnerPanel sliderSpinnerPanel = new SliderSpinnerPanel(description, min, max, start);

                result[i] = start;

                int itemNumber = i;

                sliderSpinnerPanels[itemNumber] = sliderSpinnerPanel;
                if (i > 0) {
                    contentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
                }

                contentPanel.add(sliderSpinnerPanel);
                i++;
            }
        }

        if (JOptionPane.showConfirmDialog(owner,
                contentPanel,
                this.title,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE)
                == JOptionPane.CANCEL_OPTION) {
            return null;
        } else {
            for (int i = 0; i < sliderSpinnerPanels.length; i++) {
                result[i] = sliderSpinnerPanels[i].getValue();
            }
        }

        return result;
    }

    public static void main(String[] args) {
        Log.init(strings[0]);

        Integer[] result = {2, 25, 0};

        do {
            String message = strings[5];
            NumberInputDialog inputDialog
                    = new NumberInputDialog(strings[2], true, message, null);

            String firstLabel = strings[10];
            String secondLabel = strings[12];
            String thirdLabel = strings[11];

            result = inputDialog.askIntegers(
                    new String[]{firstLabel, secondLabel, thirdLabel, strings[1]},
                    result, null, new Integer[]{200, 50});
            System.out.println(Arrays.toString(result));
        } while (result != null);
    }

    public static final Dimension defaultSize = new Dimension(500, 600);
    public static final Dimension minSize = new Dimension(400, 400);

}
