package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import org.apache.logging.log4j.Logger;

class LoadModelAction extends AbstractAction {
    final MainFrame6 host;
    private final MainFrame6 parent;
    private static final String[] STRINGS;

    // decodes the two packed string tables
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = '"';
        int seed = 65;
        boolean secondTable = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask = switch (index % 7) {
                    case 0 -> 3;
                    case 1 -> 122;
                    case 2 -> 95;
                    case 3 -> 111;
                    case 4 -> 62;
                    case 5 -> 81;
                    default -> 31;
                };
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondTable) {
                break;
            }
            secondTable = true;
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0017';
            seed = 33;
            position = -1;
        }
        STRINGS = decoded;
    }

    LoadModelAction(MainFrame6 host, String name, MainFrame6 parent) {
        super(name);
        this.host = host;
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Registry2[] es = Project5.registries();
        ExtendedFileChooser fc = new ExtendedFileChooser();

        fc.setDialogTitle(Messages.get(STRINGS[0], new Object[0]));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setMultiSelectionEnabled(true);
        fc.addChoosableFileFilter(MainFrame6.secondaryFileFilter);
        fc.setFileFilter(MainFrame6.secondaryFileFilter);

        if (fc.showDialog(parent, Messages.get(STRINGS[1], new Object[0])) == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            int index = 0;
            // with registries present the first entry is handled before the bounds check
            if (es != null || files.length > 0) {
                do {
                    String absolutePath = files[index].getAbsolutePath();
                    try {
                        try (var fileInputStream = new FileInputStream(absolutePath)) {
                            CountingDataInputStream input = new CountingDataInputStream(fileInputStream);
                            if (host.dataPanel != null) {
                                host.loaded = host.controller.load(input, null);
                                NotificationTray tray = NotificationTray.getInstance();
                                NotificationType notificationType = tray.addFromArgs(new Object[]{STRINGS[2]});
                                tray.showHover(notificationType);
                            }
                        }
                    }
                    catch (Exception ex) {
                        Logger logger = Log.LOG;
                        String str = Log.describe(ex);
                        logger.error(STRINGS[3] + str);
                    }
                    index++;
                } while (index < files.length);
            }

            host.setVisible(true);
        }
    }
}
