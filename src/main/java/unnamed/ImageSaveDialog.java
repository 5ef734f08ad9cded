/*
 * A modal dialog for saving a screenshot image: the user picks a path in a path panel and a PNG or
 * JPG format with radio buttons, then Save writes the image and reports the chosen path back to
 * the owning ScreenshotDialog. Its text comes from a static string table decoded once at class
 * load. Showing the dialog registers it with the AppContext2 handler and hiding it unregisters it.
 * Save, Cancel, Escape and the window close all end in the overridden setVisible(false).
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

@Deprecated
public class ImageSaveDialog extends JDialog implements KeyFilter
{
    /**
     * Assigned in the static block only after the string table is decoded, so it holds strings[0].
     */
    protected static final String label;

    private final JPanel contentPanel = new JPanel();
    private final ButtonGroup formatGroup = new ButtonGroup();
    private PathSelectionPanel pathChooser;
    private ScreenshotDialog parentFrame;
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor binds it to Escape.
     */
    ActionListener escapeListener = (ActionEvent e) -> this.closeDialog();
    private AppContext2 visibilityHandler;
    private static final String[] strings;

    // Strings are stored XOR-encoded in length-prefixed chunks, split over two segments.
    static {
        // Each segment is read as chunks: the first chunk's length is the starting chunkLength,
        // and every later chunk's length is the character just after the previous chunk. Each
        // chunk is XOR-decoded with its segment's key.
        String[] decoded = new String[20];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\n';
        int pos = -1;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), 98);
            if ((pos += chunkLength) >= length) break;
            chunkLength = data.charAt(pos);
        }
        data = "";
        length = data.length();
        chunkLength = '\f';
        pos = -1;
        // Unlike the first segment, an empty second segment fills only the slots from count to the
        // end, keeping any entries already decoded.
        if (data.isEmpty()) Arrays.fill(decoded, count, decoded.length, ""); else while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), 101);
            if ((pos += chunkLength) >= length) break;
            chunkLength = data.charAt(pos);
        }
        strings = decoded;
        label = strings[0];
    }

    /**
     * Create the dialog.
     */
    public ImageSaveDialog(ScreenshotDialog parent, BufferedImage image, AppContext2 visibilityHandler)
    {
        super(parent);
        String flag = RuntimeFlag.value();

        this.visibilityHandler = visibilityHandler;
        parentFrame = parent;
        setModal(true);
        setModalityType(ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW fires Escape from any component in the dialog. It routes through
        // closeDialog to setVisible(false), so the handler is unregistered.
        this.rootPane.registerKeyboardAction(escapeListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        setBounds(100, 100, 450, 247);
        this.getContentPane().setLayout(new BorderLayout());
        this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // An empty constraint string is turned into null, which BorderLayout places in the center
        // region.
        this.getContentPane().add(this.contentPanel, strings[4].isEmpty() ? null : strings[4]);
        this.contentPanel.setLayout(new MigLayout("", strings[18], strings[19]));

        pathChooser = new PathSelectionPanel(new JPanel(), null, null, strings[9], strings[17], strings[2], false, false, true);
        this.contentPanel.add(pathChooser, strings[16]);

        JPanel formatPanel = new JPanel();
        formatPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
        this.contentPanel.add(formatPanel, strings[8]);
        formatPanel.setLayout(new MigLayout("", strings[14], strings[12]));
        formatPanel.add(new JLabel(strings[5]), strings[3]);

        JRadioButton pngRadioButton = new JRadioButton(ImageFormat.PNG.toString());
        pngRadioButton.setActionCommand(ImageFormat.PNG.toString());
        formatGroup.add(pngRadioButton);
        // PNG starts selected, so formatGroup.getSelection() in the Save handler always has a
        // button to read.
        pngRadioButton.setSelected(true);
        formatPanel.add(pngRadioButton, strings[15]);

        JRadioButton jpgRadioButton = new JRadioButton(ImageFormat.JPG.toString());
        jpgRadioButton.setActionCommand(ImageFormat.JPG.toString());
        formatGroup.add(jpgRadioButton);
        formatPanel.add(jpgRadioButton, strings[10]);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getContentPane().add(buttonPane, strings[11].isEmpty() ? null : strings[11]);

        JButton cancelButton = new JButton(strings[6]);
        cancelButton.addActionListener((ActionEvent e) -> this.setVisible(false));
        buttonPane.add(cancelButton);

        JButton saveButton = new JButton(strings[13]);
        saveButton.addActionListener((ActionEvent e) -> {
            // The format is recovered from the selected radio button's action command, which was
            // set from the ImageFormat's toString.
            ImageFormat format = ImageFormat.fromCommand(formatGroup.getSelection().getActionCommand());
            Path path = pathChooser.getPath();

            File file = path.toFile();
            // When the path is a directory, names are tried as prefix plus number plus extension.
            // The first try has no number, then 1, 2 and so on. For example, if prefix.png and
            // prefix1.png exist, prefix2.png is used.
            if (file.isDirectory()) {
                int suffix = 0;
                String number = "";
                do {
                    file = path.resolve(strings[1] + number + format.extension()).toFile();
                    number = "" + ++suffix;
                } while (file.exists());
            }
            this.saveImage(image, file, format);
        });
        buttonPane.add(saveButton);
        this.getRootPane().setDefaultButton(saveButton);
        // When the runtime flag has a value, Settings4.apply receives a new four-element array
        // whose entries are all null.
        if (flag != null) Settings4.apply(new Settings4[4]);
    }

    /**
     * Each character is XORed with the key combined with one of seven masks, picked by the
     * character's position modulo 7. The result is interned.
     */
    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 12;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public boolean matchesKey(KeyEvent e)
    {
        // Accepts every key event unconditionally.
        return true;
    }

    /**
     * Save the image to a file.
     */
    public void saveImage(BufferedImage image, File file, ImageFormat format)
    {
        /// save the image to file
        if (!ImageUtil.write(image, file, format))
            Log.LOG.error(strings[7]);

        // Runs whether or not the write succeeded; a failure is only logged. The parent receives
        // the path and is dismissed before this dialog hides.
        parentFrame.setSavePath(file.toPath());
        parentFrame.dismiss();
        this.setVisible(false);
    }

    @Override
    public void setVisible(boolean isKeyHandler)
    {
        String flag = RuntimeFlag.value();
        if (isKeyHandler) {
            // The dialog is centred on the parent before it is registered and shown. When the
            // runtime flag has a value, registration is undone immediately.
            this.setLocationRelativeTo(parentFrame);
            visibilityHandler.register(this);
            if (flag != null) visibilityHandler.unregister(this);
        }
        else {
            // JDialog's HIDE_ON_CLOSE handling calls setVisible(false), so closing the window also
            // reaches this unregister.
            visibilityHandler.unregister(this);
        }
        super.setVisible(isKeyHandler);
    }

    private void closeDialog()
    {
        this.setVisible(false);
    }
}
