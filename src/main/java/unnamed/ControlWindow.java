package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

class ControlWindow implements Runnable
{
    private final TaskChain app;

    private static final String[] labels;

    static {
        // the strings are stored XOR-encoded in two length-prefixed blocks
        String[] decoded = new String[12];
        int count = unpack("", '\u0004', 21, decoded, 0);
        unpack("", '5', 57, decoded, count);
        labels = decoded;
    }

    private static int unpack(String packed, int length, int key, String[] out, int count) {
        if (packed.isEmpty()) {
        	java.util.Arrays.fill(out, count, out.length, "");
        	return out.length;
        }
        int pos = 0;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String encoded, int key) {
        int[] mask = {76, 18, 74, 110, 47, 15, 101};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        }
        return new String(chars).intern();
    }

    ControlWindow(TaskChain app) {
        this.app = app;
    }

    @Override
    public void run() {
        try {
            String[] columnNames = new String[3];
            columnNames[0] = ControlWindow.labels[10];
            columnNames[1] = ControlWindow.labels[7];
            columnNames[2] = ControlWindow.labels[8];

            PropertyStore properties = new PropertyStore();
            JButton cellButton = new JButton(ControlWindow.labels[0]);
            cellButton.addActionListener((ActionEvent e) -> System.out.println(ControlWindow.labels[1]));
            cellButton.setEnabled(true);
            properties.put(ControlWindow.labels[3], cellButton);
            TaskTablePanel taskTablePanel = new TaskTablePanel(null, columnNames, properties);
            taskTablePanel.loadRows(this.app);
            RefreshAllAction refreshAction = new RefreshAllAction(this, ControlWindow.labels[6], this.app);
            ResetAllAction resetAction = new ResetAllAction(this, ControlWindow.labels[2], this.app);
            ToggleAllAction toggleAction = new ToggleAllAction(this, ControlWindow.labels[11], this.app);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            buttonPanel.add(new JButton(refreshAction));
            buttonPanel.add(new JButton(resetAction));
            buttonPanel.add(new JButton(toggleAction));

            JPanel contentPanel = new JPanel(new BorderLayout(8, 8));
            contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            contentPanel.add(new JScrollPane(taskTablePanel.getTable()), ControlWindow.labels[9].isEmpty() ? null : ControlWindow.labels[9]);
            contentPanel.add(buttonPanel, ControlWindow.labels[4].isEmpty() ? null : ControlWindow.labels[4]);

            JFrame frame = new JFrame(ControlWindow.labels[5]);
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.add(contentPanel);
            frame.pack();
            frame.setLocationByPlatform(true);
            frame.setVisible(true);
            this.app.run();
        }
        catch(Exception e) {
            Log.LOG.debug(Log.describe(e));
        }
    }
}
