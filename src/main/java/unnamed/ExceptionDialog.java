/*
 * Shows an error report window with a bold header built from a prefix, a read-only wrapping text
 * area holding the log message, and a row of buttons to copy the message, open the newest log file
 * or its folder, and close. The constructor builds the header and text area, then addButtons adds
 * the button row, and scrollToTop moves the caret to the start. dispose and setVisible keep the
 * dialog registered with AppContext2, and matchesKey reports whether it is the active window.
 * Labels, layout constraints and the icon path all come from the strings table filled by the
 * static initializer.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class ExceptionDialog extends JDialog implements KeyFilter
{
    private static final long serialVersionUID = 1L;
    private JScrollPane scrollPane;
    private JTextArea textArea;
    /**
     * Escape disposes the dialog, which also unregisters it from AppContext2, unlike the close
     * button, which only hides it.
     */
    private ActionListener escListener = (ActionEvent e) -> dispose();
    
    private static final String[] strings;

    public ExceptionDialog(Window parent, String title, String prefix, String logMessage) {
        super(parent, ModalityType.MODELESS);
        // Excluded from application modality, so this modeless dialog stays usable while an
        // application-modal window is open.
        setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
        // When CollectionUtil.isEmpty reports the given title as empty, a fixed entry from the
        // table replaces it.
        if (CollectionUtil.isEmpty(title)) {
            title = ExceptionDialog.strings[24];
        }
        setTitle(title);
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever child component holds focus.
        rootPane.registerKeyboardAction(this.escListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The icon path is resolved against ConnectionKeyDialog's class resources, not this
        // class's.
        setIconImage(Toolkit.getDefaultToolkit().getImage(ConnectionKeyDialog.class.getResource(ExceptionDialog.strings[11])));
        getContentPane().setLayout(new MigLayout(ExceptionDialog.strings[26], ExceptionDialog.strings[5], ExceptionDialog.strings[12]));

        {
            JPanel headerPanel = new JPanel();
            getContentPane().add(headerPanel, ExceptionDialog.strings[2]);
            headerPanel.setLayout(new MigLayout("", ExceptionDialog.strings[0], ExceptionDialog.strings[13])); //$NON-NLS-1$
            final JLabel label = new JLabel(ExceptionDialog.strings[20]);
            label.setFont(new Font(ExceptionDialog.strings[17], Font.BOLD, 12));
            // Replaces the text given to the constructor with a fixed entry followed by the
            // prefix.
            label.setText(ExceptionDialog.strings[10] + prefix);
            headerPanel.add(label, ExceptionDialog.strings[14]);
        }

        {
            this.scrollPane = new JScrollPane();
            getContentPane().add(this.scrollPane, ExceptionDialog.strings[8]);
            this.textArea = new JTextArea();
            // Editing is disabled, but the text can still be selected.
            this.textArea.setLineWrap(true);
            this.textArea.setEditable(false);
            this.textArea.setText(logMessage);
            this.scrollPane.setViewportView(this.textArea);
        }
        addButtons(logMessage);
        // Moves the caret to offset 0 after the text was set, so the scroll pane shows the first
        // line of the message.
        scrollToTop();

        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(new Dimension(100, 800));
        setLocationRelativeTo(parent);
    }

    private void addButtons(final String logMessage) {
        // Read once here; it only decides below whether the open listeners are attached.
        final String flag = Config4.getFlag();
        JPanel buttonPanel = new JPanel();
        Container container = getContentPane();
        container.add(buttonPanel, ExceptionDialog.strings[1]);
        buttonPanel.setLayout(new MigLayout(ExceptionDialog.strings[4], ExceptionDialog.strings[15], ExceptionDialog.strings[21]));
        final JButton copyButton = new JButton(Messages.format(ExceptionDialog.strings[22], new Object[0]));
        buttonPanel.add(copyButton, ExceptionDialog.strings[7]);
        copyButton.setToolTipText(ExceptionDialog.strings[3]);
        // Copies the logMessage argument itself, not the text area contents; any exception from
        // the clipboard is logged rather than shown.
        copyButton.addActionListener((ActionEvent e) -> {
            try {
                final StringSelection stringSelection = new StringSelection(logMessage);
                final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                // A null owner means no callback when another program takes over the clipboard.
                cb.setContents(stringSelection, null);
            }
            catch (Exception e1) {
                Log.LOG.error(ExceptionDialog.strings[6]);
            }
        });

        final JButton openLogButton = new JButton(Messages.format(ExceptionDialog.strings[16], new Object[0]));
        buttonPanel.add(openLogButton, ExceptionDialog.strings[9]);

        final JButton openLogDirButton = new JButton(Messages.format(ExceptionDialog.strings[25], new Object[0]));
        buttonPanel.add(openLogDirButton, ExceptionDialog.strings[19]);

        // Asks for at most one file, the newest in the log directory; this array decides both the
        // enabled state and the file that gets opened.
        final File[] latestLogFiles = Log.getNewestFiles(Log.logDirectory, 1);
        if ((latestLogFiles.length == 0)) {
            openLogButton.setEnabled(false);
            openLogDirButton.setEnabled(false);
        }
        // without the flag the listeners are attached even when no log file was found
        if (latestLogFiles.length != 0 || flag == null) {
            openLogButton.addActionListener((ActionEvent e) -> TypedValue.open(latestLogFiles[0]));
            // Opens the folder that contains the newest log file.
            openLogDirButton.addActionListener((ActionEvent e) -> TypedValue.open(latestLogFiles[0].getParentFile()));
        }

        final JButton closeButton = new JButton(Messages.format(ExceptionDialog.strings[23], new Object[0]));
        buttonPanel.add(closeButton, ExceptionDialog.strings[27]);
        // Only hides the dialog, so it stays registered in AppContext2 and can be shown again.
        closeButton.addActionListener((ActionEvent e) -> setVisible(false));
    }

    public void scrollToTop() {
        this.textArea.setCaretPosition(0);
    }

    @Override
    public void dispose() {
        // Unregisters from the application context, when one exists, before the native resources
        // are released.
        final AppContext2 app = AppContext2.getInstance();
        if (app != null) {
            app.removeWindow(this);
        }
        super.dispose();
    }

    @Override
    public void setVisible(final boolean b) {
        final AppContext2 app = AppContext2.getInstance();
        if (app != null) {
            app.addWindow(this);
        }
        super.setVisible(b);
    }

    @Override
    public boolean matchesKey(KeyEvent ke) {
        // The key filter matches only while this dialog is the active window.
        return this.isActive();
    }
    
    static {
        final String[] decoded = new String[28];
        int count = 0;
        String data = ""; //$NON-NLS-1$
        int dataLength = data.length();
        // The first chunk is 11 chars long; after each chunk, the char that follows it gives the
        // next chunk's length, and ++index steps past that length char.
        char chunkLength = 11;
        int index = -1;
        int key = 12;
        boolean lastBlock = false;
        // An empty data string skips decoding and fills all 28 slots with an empty string.
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            final char[] chars = data.substring(++index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                // Each char is XORed with key ^ mask, where the mask cycles every 7 positions; for
                // example, key 12 at pos 0 gives 12 ^ 82 = 94, and pos 7 reuses 82.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            // The second block ends the loop once its chunks are used up.
            if (lastBlock) {
                break;
            }
            // switch to the second block, which uses another key
            data = ""; //$NON-NLS-1$
            dataLength = data.length();
            chunkLength = 6;
            index = -1;
            // The second block restarts at index -1 with key 96, so pos 0 there uses 96 ^ 82 = 50.
            key = 96;
            lastBlock = true;
        }
        
        strings = decoded;
        // Assigns the static title field declared below; a simple assignment is allowed before the
        // declaration.
        title = ExceptionDialog.strings[18];
    }

    private static final String title;
}
