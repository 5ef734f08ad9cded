package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class FontListCellRenderer extends DefaultListCellRenderer
{
    private static final long serialVersionUID = 1L;

    final DetailsDialog2 owner;

    private static final String[] fontNames;

    // Strings are stored XOR-encoded in length-prefixed chunks.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0006';
        int pos = -1;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), 51);
            if ((pos += chunkLength) >= length) break;
            chunkLength = data.charAt(pos);
        }
        fontNames = decoded;
    }

    FontListCellRenderer(DetailsDialog2 owner)
    {
        super();
        this.owner = owner;
    }

    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 104;
                    break;
                case 4:
                    mask = 86;
                    break;
                case 5:
                    mask = 85;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        JLabel listCellRendererComponent = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        listCellRendererComponent.setBorder(BorderFactory.createEmptyBorder(1, 10, 2, 2));
        listCellRendererComponent.setFont(new Font(fontNames[1], Font.BOLD, 11));
        if (value instanceof ElementType2 element) {
            if (!element.isAvailable()) {
                listCellRendererComponent.setFont(new Font(fontNames[0], Font.ITALIC, 11));
                listCellRendererComponent.setForeground(Color.LIGHT_GRAY);
            }
        }

        return listCellRendererComponent;
    }
}
