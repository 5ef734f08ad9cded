package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ResultDialog extends JDialog {

    private final JPanel contentPanel = new JPanel();
    private JLabel messageLabel;
    
    ReplaceChoice result = ReplaceChoice.NOTHING;
    // Used to monitor 'escape' (close without any decision)
    ActionListener escapeAction = event -> { dispatchEvent(new WindowEvent(ResultDialog.this,
            WindowEvent.WINDOW_CLOSING)); };
    
    public void setMessage(String file, @SuppressWarnings("unused") String message) {
        messageLabel.setText(Messages.format(ds[12], file));
    }

    public ReplaceChoice getResult() {
        return result;
    }

    public ResultDialog(Frame parent, String message, String wrappedApp) {
        super(parent, "", true);
        buildUi(message, wrappedApp);
    }

    public void buildUi(String message, String app) {
        // Escape closes the dialog
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getRootPane().registerKeyboardAction(
                escapeAction, stroke, JComponent.WHEN_FOCUSED);
        setType(Type.UTILITY);
        setModalityType(ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(Messages.format(ds[23]));
        setModal(true);
        setBounds(100, 100, 447, 357);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, ds[6].isEmpty() ? null : ds[6]);
        contentPanel.setLayout(new MigLayout("", ds[32], ds[14]));
        messageLabel = new JLabel(Messages.format(ds[2], message, app));
        messageLabel.setFont(new Font(ds[29], Font.BOLD, 11));
        contentPanel.add(messageLabel, ds[16]);
        JLabel lblNewLabel_2 = new JLabel(Messages.format(ds[26]));
        contentPanel.add(lblNewLabel_2, ds[36]);
        JLabel lblNewLabel = new JLabel(Messages.format(ds[34]));
        lblNewLabel.setFont(new Font(ds[1], Font.BOLD, 11));
        contentPanel.add(lblNewLabel, ds[18]);
        JButton skipButton = new JButton(Messages.format(ds[27]));
        skipButton.setHorizontalAlignment(SwingConstants.LEFT);
        skipButton.setIcon(IconLoader.load(ds[22], ds[0], 32)); 
        contentPanel.add(skipButton, ds[19]);
        skipButton.addActionListener(event -> {
            result = ReplaceChoice.SKIP;
            dispose();
        });
        JButton replaceButton = new JButton(Messages.format(ds[20]));
        replaceButton.setHorizontalAlignment(SwingConstants.LEFT);
        replaceButton.setIcon(IconLoader.load(ds[17], ds[3], 32)); 

        contentPanel.add(replaceButton, ds[10]);
        replaceButton.addActionListener(event -> {
            result = ReplaceChoice.REPLACE;
            dispose();
        });
        JLabel lblNewLabel_1 = new JLabel(Messages.format(ds[5]));
        lblNewLabel_1.setFont(new Font(ds[1], Font.BOLD, 11));
        contentPanel.add(lblNewLabel_1, ds[7]);
        
        JButton skipAllButton = new JButton(Messages.format(ds[4]));
        skipAllButton.setHorizontalAlignment(SwingConstants.LEFT);
        skipAllButton.setIcon(IconLoader.load(ds[17], ds[21], 32)); 
        contentPanel.add(skipAllButton, ds[31]);
        skipAllButton.addActionListener(event -> {
            result = ReplaceChoice.SKIPALL;
            dispose();
        });

        JButton replaceAllButton = new JButton(Messages.format(ds[28]));
        replaceAllButton.setHorizontalAlignment(SwingConstants.LEFT);
        replaceAllButton.setIcon(IconLoader.load(ds[17], ds[25], 32));

        contentPanel.add(replaceAllButton, ds[33]);
        replaceAllButton.addActionListener(event -> {
            result = ReplaceChoice.REPLACEALL;
            dispose();
        });

        JPanel buttonPane = new JPanel();
        getContentPane().add(buttonPane, ds[8].isEmpty() ? null : ds[8]);

        JButton cancelButton = new JButton(Messages.format(ds[13]));
        cancelButton.setIcon(IconLoader.load(ds[9],
            ds[15], 32));
        cancelButton.addActionListener(event -> {
            result = ReplaceChoice.CANCEL;
            dispose();
        });

        buttonPane.setLayout(new MigLayout("", ds[30], ds[35]));
        cancelButton.setActionCommand(ds[11]);
        buttonPane.add(cancelButton, ds[24]);
        
        addWindowListener(new CancelOnCloseListener(this));
        pack();
    }

    private static final String[] ds;

    // Decodes the string table
    static {
        String[] strings = new String[37];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\b';
        int position = -1;
        int key = 84;
        boolean secondSource = false;
        if (source.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            position++;
            char[] chars = source.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                char mask;
                switch (index % 7) {
                    case 0:
                        mask = 'w';
                        break;
                    case 1:
                        mask = '\u0016';
                        break;
                    case 2:
                        mask = 'x';
                        break;
                    case 3:
                        mask = 'a';
                        break;
                    case 4:
                        mask = 'I';
                        break;
                    case 5:
                        mask = '\\';
                        break;
                    default:
                        mask = 'N';
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += partLength) < sourceLength) {
                partLength = source.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            // The second source has its own first part length and key
            secondSource = true;
            source = "";
            sourceLength = "".length();
            partLength = '\u0006';
            position = -1;
            key = 33;
        }
        ds = strings;
    }

}
