package unnamed;

import java.util.Arrays;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class ExportAction2 extends AbstractAction
{
    final MainFrame6 owner;

    private final MainFrame6 parent;
    private static final String[] strings;

    // Strings are stored XOR-encoded in length-prefixed chunks, split over two segments.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '"';
        int pos = -1;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), 30);
            if ((pos += chunkLength) >= length) break;
            chunkLength = data.charAt(pos);
        }
        data = "";
        length = data.length();
        chunkLength = '\u0003';
        pos = -1;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), 56);
            if ((pos += chunkLength) >= length) break;
            chunkLength = data.charAt(pos);
        }
        strings = decoded;
    }

    ExportAction2(MainFrame6 owner, String label, MainFrame6 parent)
    {
        super(label);
        this.owner = owner;
        this.parent = parent;
    }

    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 125;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ExtendedFileChooser jfc = new ExtendedFileChooser();
        jfc.setDialogTitle(Messages.get(strings[0]));
        Settings4[] value = Project5.getSettings();
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setAcceptAllFileFilterUsed(false);

        jfc.addChoosableFileFilter(MainFrame6.quinaryFileFilter);
        jfc.addChoosableFileFilter(MainFrame6.senaryFileFilter);
        jfc.setFileFilter(MainFrame6.quinaryFileFilter);

        int intValue = jfc.showDialog(parent, Messages.get(strings[6]));
        if (intValue != JFileChooser.APPROVE_OPTION) return;

        String absolutePath = jfc.getSelectedFile().getAbsolutePath();

        if (jfc.getFileFilter() != null && jfc.getFileFilter().getDescription().equals(strings[3])) absolutePath += strings[5];
        else absolutePath += strings[1];

        try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(absolutePath))) {
            {
                FormUtils.writeMapEntries(stream, this.owner.controller.getMetadata());
                Iterator<Map.Entry<String, BaseTask>> iterator = this.owner.controller.getItems().entrySet().iterator();
                // with settings present the first entry is taken without checking hasNext
                boolean hasEntry = value != null || iterator.hasNext();
                while (hasEntry) {
                    Map.Entry<String, BaseTask> experimentTask = iterator.next();
                    @SuppressWarnings("unused")
                    String key = experimentTask.getKey();
                    BaseTask value1 = experimentTask.getValue();
                    value1.writeTo(stream);
                    NotificationTray instance = NotificationTray.getInstance();
                    instance.showHover(instance.addFromArgs(new Object[] { strings[2] }));
                    hasEntry = iterator.hasNext();
                }
                stream.flush();
            }
        }
        catch (Exception exception) {
            Log.LOG.error(strings[4] + Log.stackTraceOf(exception));
        }
        this.owner.setVisible(true);
    }
}
