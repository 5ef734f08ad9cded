package unnamed;

import geometry.Tuple3Base;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.function.IntFunction;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class CopyMenus
{
    public static boolean stripMatches = true;
    public static boolean collapseEmpty = false;
    
    public CopyMenus(final JTextField editText, final String entry, final String tag)
    {
        final JPopupMenu popupMenu = new JPopupMenu();
        attachComponentMenu(editText, popupMenu);
        
        final JMenuItem clipboardItem = new JMenuItem(entry);
        clipboardItem.addActionListener(event ->
        {
            final String flag = ComponentBinder.getFlag();
            final String text = cleanText(editText.getText());
            if (!tag.equals("") || flag != null)
            {
                final StringSelection selection = new StringSelection((tag + "\t") + text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            }
            else
            {
                final StringSelection selection = new StringSelection(text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            }
        });
        popupMenu.add(clipboardItem);
    }
    
    public CopyMenus(final JTextArea editText, final String entry, final String tag)
    {
        final JPopupMenu popupMenu = new JPopupMenu();
        attachComponentMenu(editText, popupMenu);
        
        final JMenuItem clipboardItem = new JMenuItem(entry);
        clipboardItem.addActionListener(event ->
        {
            final String flag = ComponentBinder.getFlag();
            final String text = editText.getText();
            if (!tag.equals("") || flag != null)
            {
                final StringSelection selection = new StringSelection((tag + "\t") + text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            }
            else
            {
                final StringSelection selection = new StringSelection(text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            }
        });
        popupMenu.add(clipboardItem);
    }
    
    public CopyMenus(final JLabel editText, final String entry, final String tag, final boolean tooltip)
    {
        final JPopupMenu popupMenu = new JPopupMenu();
        attachComponentMenu(editText, popupMenu);
        
        final JMenuItem clipboardItem = new JMenuItem(entry);
        clipboardItem.addActionListener(event ->
        {
            final String flag = ComponentBinder.getFlag();
            String text;
            if (tooltip && (flag == null))
            {
                text = editText.getToolTipText();
            }
            else
            {
                text = editText.getText();
            }
            
            text = text.replace(stringTable[0], "").replace(stringTable[5], "").replace(stringTable[3], "\n");
            if ((tag != null) && !tag.equals("") && text.contains(tag))
            {
                text = text.substring(text.indexOf(tag));
            }
            
            final StringSelection selection = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
        });
        popupMenu.add(clipboardItem);
    }
    
    public static String cleanText(final String src)
    {
        return cleanText(src, stripMatches, collapseEmpty);
    }
    
    public static String cleanText(String src, final boolean stripMatches, final boolean collapseEmpty)
    {
        src = stripMatches ? src.replaceAll(Unit.getInstance().getPattern(), "") : src;
        src = collapseEmpty ? src.replace("", "") : src;
        
        return src.trim().replaceAll("", "").replaceAll("", " ").replaceAll(stringTable[7], " ").replaceAll(stringTable[2], " ").replaceAll(" ", "\t");
    }
    
    public static void addTableMenuItems(final JTable table, final IntFunction<? extends Tuple3Base> getRow, final String tag)
    {
        final JPopupMenu popupMenu = new JPopupMenu();
        
        attachTableMenu(table, popupMenu);
        
        JMenuItem clipboardItem = new JMenuItem(Messages2.getString(stringTable[6]));
        clipboardItem.addActionListener(event -> ClipboardUtil.setClipboardItem(getRow.apply(table.getSelectedRow())));
        popupMenu.add(clipboardItem);
        
        clipboardItem = new JMenuItem(Messages2.getString(stringTable[4]));
        clipboardItem.addActionListener(event ->
        {
            final String flag = ComponentBinder.getFlag();
            final int count = ((DefaultTableModel) table.getModel()).getRowCount();
            
            final StringBuilder result = new StringBuilder(tag);
            // with a flag set, the first row is appended before the row count is checked
            for (int i = 0; i < count || (flag != null && i == 0); ++i)
            {
                final Tuple3Base item = getRow.apply(i);
                result.append(String.format(stringTable[1]));
                result.append(CopyMenus.formatRow(item));
            }
            ClipboardUtil.setClipboardText(result.toString());
        });
        popupMenu.add(clipboardItem);
    }
    
    public static String formatRow(final Tuple3Base data)
    {
        return ColorFormat.format(data);
    }
    
    protected static void attachTableMenu(final JTable table, final JPopupMenu menu)
    {
        table.addMouseListener(new TablePopupListener(table, menu));
    }
    
    protected static void attachComponentMenu(final Component comp, final JPopupMenu menu)
    {
        comp.addMouseListener(new ComponentPopupListener(menu));
    }
    
    static 
    {
        final String[] table = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = '\u0006';
        int key = 42;
        boolean secondBlock = false;
        int pos = -1;
        
        // two packed blocks of length-prefixed segments, each xor-decoded with its own key
        if (packed.isEmpty()) java.util.Arrays.fill(table, ""); else while (true)
        {
            ++pos;
            final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do
            {
                final int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            }
            while (index < chars.length);
            table[count++] = new String(chars).intern();
            
            pos += segmentLength;
            if (pos < packedLength)
            {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '"';
            key = 86;
            secondBlock = true;
            pos = -1;
        }
        
        stringTable = table;
    }
    
    private static final String[] stringTable;
}
