package unnamed;

import annotations2.TypeUseMarker;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ItemPanel extends JPanel implements Reporter {
    
    private static final long serialVersionUID = -6785104035489165107L;
    private EventDispatcher dispatcher; 
    private int index = -1;
    private JLabel titleLabel;
    private JTextArea textArea;
    private static final ItemKind2 type = ItemKind2.MESSAGEWITHACTION;
    private JButton actionButton;
    private ItemPanel self;
    private JButton primaryButton;
    private List<String> items = new ArrayList<>();
    private JPanel innerPanel;
    
    public ItemPanel(EventDispatcher dispatcher) {
        super();
        setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        this.dispatcher = dispatcher;
        self = this;
        items.add(ds[1]);
        items.add(ds[14]);
        this.setLayout(new MigLayout("", ds[0], ds[8]));
        
        innerPanel = new JPanel();
        innerPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        innerPanel.setOpaque(false);
        add(innerPanel, ds[6]);
        innerPanel.setLayout(new MigLayout(ds[16], ds[18], ds[12]));
        
        titleLabel = new JLabel(ds[15]);
        titleLabel.setFont(new Font(ds[17], Font.BOLD, 11));
        innerPanel.add(titleLabel, ds[5]);
        primaryButton = new JButton("");
        add(primaryButton, ds[13]);
        primaryButton.addActionListener(dispatcher.createListener(this));
        textArea = new JTextArea();
        textArea.setMinimumSize(new Dimension(150, (int)self.getSize().getHeight()));
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setText(ds[3]);
        textArea.setOpaque(false);
        add(textArea, ds[10]);
        actionButton = new JButton("");
        actionButton.addActionListener(e -> {
        });
        ImageIcon icon = new ImageIcon(ItemPanel.class.getResource(ds[2]));
        ImageIcon iconSelected =
                new ImageIcon(ItemPanel.class.getResource(ds[4]));
        actionButton.setIcon(icon);
        actionButton.setSelectedIcon(iconSelected);

        add(actionButton, ds[9]);
    }
    
    @Override
    public void setVerbosity(int value) {
      index = value;
    }
    
    @Override
    public int getLevel() {
      return (index < 0) ? -1 : index;
    }
    
    @Override
    public ItemKind2 getHandler() {
      return type;
    }
    
    @Override
    public void logLine(String text) {
        textArea.setText(text);
        reset();
    }
 
    @Override
    public void setTitle(String text) {
        text = TextUtils.abbreviateMiddle(text, 25);
        titleLabel.setText(text.toUpperCase());
        reset();
    }
    
    @Override
    public String getName() {
      return titleLabel.getText();
    }
    
    public void addActionListener(ActionListener listener) {
        // Report this panel as the event source
        ActionListener l = e -> {
            e.setSource(this);
            listener.actionPerformed(e);
        };
        actionButton.addActionListener(l);
    }

    @Override
    public JPanel createComponent(ViewMode2 vmsState) {
        switch (vmsState) {
            case LIST:
                createButton().setText("");
                createButton().setIcon(IconLoader.load(ds[11], ds[7], 16));
                break;
            case HOVER:
                createButton().setText("");
                createButton().setIcon(null);
                break;
            default:;
        }
        self.getPreferredSize();
        return self;
    }

    @Override
    public void reset() {
        textArea.revalidate();
        textArea.repaint();
        dispatcher.refresh();
        repaint();
    }

    @Override
    public AbstractButton createButton() {
        return primaryButton;
    }

    public AbstractButton getActionButton() {
        return actionButton;
    }

    public void setToolTip(String text) {
        actionButton.setToolTipText(text);
    }

    public void setButtonText(String text) {
        actionButton.setText(text);
    }

    public void setButton(String string, Icon icon) {
        actionButton.setText(string);
        actionButton.setIcon(icon);
    }

    @Override
    public void logTagged(@SuppressWarnings("unused") String icon, @SuppressWarnings("unused") String id) {
        // Ignored in this implementation
    }

    @Override
    public List<String> getHistory() {
        return items;
    }

    @Override
    public void logMessage(String item) {
        items.add(item);
    }

    @Override
    public void setTags(String[] items) {
        for (String item : items) {
            this.items.add(item);
        }
    }

    @Override
    public void setPrefix(String item) {
        items.remove(item);
    }

    @Override
    public void setOptions(String[] items) {
       for (String item : items) {
            this.items.remove(item);
        }
    }
    
    @Override
    public void doLayout() {
        super.doLayout();
        setPreferredSize(getPreferredSize());
    }

    @Override
    public void printSummary() {
        dispatcher.dismissEntry(this);
    }
    
    @Override
    @TypeUseMarker
    public GroupedLog getBackend() {
        return null;
    }

    private static final String[] ds;

    // Decodes the string table
    static {
        String[] strings = new String[19];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\b';
        int position = -1;
        int key = 102;
        boolean secondSource = false;
        if (source.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            position++;
            char[] chars = source.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                char mask;
                switch (index % 7) {
                    case 0:
                        mask = 'A';
                        break;
                    case 1:
                        mask = 'Q';
                        break;
                    case 2:
                        mask = '\u0016';
                        break;
                    case 3:
                        mask = 'q';
                        break;
                    case 4:
                        mask = ' ';
                        break;
                    case 5:
                        mask = '\u001b';
                        break;
                    default:
                        mask = '}';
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
            key = 97;
        }
        ds = strings;
    }

}
