/*
 * When the settings panel is hidden, offers to reset the workspace, but only if the panel's
 * settings differ from its defaults and the workspace has projects. The prompt's message and title
 * come from a two-entry table built once at class load. Only a Yes answer resets the workspace.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JOptionPane;

import filter.Workspace;

class SettingsHideListener
        extends ComponentAdapter
{
    static {
        // The table is read from length-prefixed chunks; each character is XORed with a key picked
        // by its index modulo 7, and the character after a chunk gives the next chunk's length.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = 'S';
        int pos = -1;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 33;
                        break;
                    case 3:
                        key = 20;
                        break;
                    case 4:
                        key = 17;
                        break;
                    case 5:
                        key = 116;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (42 ^ key));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) >= dataLength) {
                break;
            }
            partLength = data.charAt(pos);
        }
        strings = decoded;
    }

    SettingsHideListener(SettingsPanel4 owner)
    {
        this.owner = owner;
    }

    public void componentHidden(ComponentEvent e)
    {
        Workspace ws = Workspace.getInstance();
        List projects = ws.getProjects();
        // Both conditions must hold; if the settings equal the defaults or there are no projects,
        // the panel hides without a prompt.
        if ((!this.owner.settings.equals(this.owner.defaults)) && (!CollectionUtil.isEmpty(projects)))
        {
            // strings[0] is the message and strings[1] the title; the panel is passed as parent so
            // the dialog is placed relative to it.
            int result = JOptionPane.showConfirmDialog(this.owner, (Object)strings[0], strings[1], JOptionPane.YES_NO_OPTION);

            // 0 is JOptionPane.YES_OPTION; No (1) or closing the dialog (-1) leaves the workspace
            // unchanged.
            if (result == 0) {
                ws.reset();
            }
        }
    }

    final SettingsPanel4 owner;
    private static final String[] strings;
}
