/*
 * Swing action that lets the user pick one or more files and hands each chosen path to the host
 * frame's controller. When triggered, it builds a file chooser limited to files, with
 * multi-selection and a single filter taken from MainFrame6, and shows it over the parent frame.
 * On approval, the absolute path of every selected file is added through host.controller, with one
 * tray notification per file, and the host is then made visible. Cancelling the dialog leaves
 * everything untouched.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class AddFilesAction extends AbstractAction {
    /**
     * Owner window for the chooser dialog; it is used only to position the dialog.
     */
    private final MainFrame6 parent;
    /**
     * Frame whose controller receives the chosen paths and which is shown after the dialog is
     * approved.
     */
    final MainFrame6 host;
    /**
     * Label keys and notification text, filled once by the static initializer below;
     * actionPerformed reads indexes 0 to 2.
     */
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = '\u001b';
        int position = -1;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask = switch (index % 7) {
                    case 0 -> 31;
                    case 1 -> 2;
                    case 2 -> 85;
                    case 3 -> 15;
                    case 4 -> 126;
                    case 5 -> 22;
                    default -> 40;
                };
                chars[index] = (char) (chars[index] ^ (73 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        STRINGS = decoded;
    }

    AddFilesAction(MainFrame6 host, String title, MainFrame6 parent) {
        super(title);
        this.host = host;
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ExtendedFileChooser fc = new ExtendedFileChooser();
        Registry2[] es = Project5.registries();

        fc.setDialogTitle(Messages.get(STRINGS[1], new Object[0]));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Turning off the accept-all filter leaves secondaryFileFilter as the only choice, so
        // files it rejects cannot be picked from the list.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setMultiSelectionEnabled(true);
        fc.addChoosableFileFilter(MainFrame6.secondaryFileFilter);
        fc.setFileFilter(MainFrame6.secondaryFileFilter);

        // STRINGS[0] supplies the approve-button label; any result other than APPROVE_OPTION
        // (cancel, close or error) skips the whole block.
        if (fc.showDialog(parent, Messages.get(STRINGS[0], new Object[0])) == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            int index = 0;
            // with registries present the loop is entered even without files; it checks the bounds first
            if (es != null || files.length > 0) {
                while (index < files.length) {
                    File file = files[index];
                    // The absolute path is passed, so a relative selection is resolved here
                    // against the current working directory before it reaches the controller.
                    host.controller.addFile(file.getAbsolutePath());
                    NotificationTray tray = NotificationTray.getInstance();

                    // A notification is created and shown for every file, so selecting five files
                    // produces five hover messages.
                    Reporter notificationType = tray.addFromArgs(new Object[]{STRINGS[2]});
                    tray.showHover(notificationType);
                    index++;
                }
            }

            // This runs after the loop even when no file was selected.
            host.setVisible(true);
        }
    }
}
