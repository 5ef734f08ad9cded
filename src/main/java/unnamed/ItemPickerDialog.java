/*
 * Builds a window that links the edited item to another item in its group. The constructor fills a
 * table with the items the edited item already points to and builds a form whose combo box lists
 * the group's other members. The connect button only appends the chosen item to the table and to
 * items. The OK button links the combo box's current choice in both directions and hides the
 * window. buildForm fills itemsByName, which both button handlers read to turn a chosen name back
 * into an item. The STR table, filled once by the static initializer, supplies every label, layout
 * constraint and header.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class ItemPickerDialog extends JFrame implements KeyFilter, MouseListener {

    private final JPanel contentPanel;

    DefaultTableModel tableModel;
    JTable table;
    Project5 session = null;
    private Event5 item = null;
    
    
    EventGroup group = null;
    
    ArrayList<Event5> items = new ArrayList<>();

    /**
     * Returns the live list itself, so callers see rows added later by the connect button.
     */
    public ArrayList<Event5> getItems() { return items; }
    
    /**
     * Filled by buildForm from the group's other members; if two members share a name, the later
     * one overwrites the earlier, so both combo entries resolve to that one item.
     */
    private HashMap<String, Event5> itemsByName = new HashMap<>();
    
    private JTextField nameField;
    private JComboBox choiceBox;


    /** 
     * Create the dialog.
     * @param session
     * @param item
     */
    public ItemPickerDialog(String title, Project5 session, Event5 item) {

        this.session = session;
        this.item = item;
        // item must be non-null here, and group must be set before buildForm runs at the call
        // below, because buildForm reads both group and item.
        group = item.getGroup();


        //
        // Setup dialog window.
        //
        setTitle(title);
        setAlwaysOnTop(true);

        this.setBounds(100, 100, 450, 300);
        this.setPreferredSize(new Dimension(700, 700));
        contentPanel = new JPanel();

        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        this.setContentPane(contentPanel);

        contentPanel.setLayout(new MigLayout("", STR[14], STR[13]));

        
        // Read here only to decide whether the option reset below happens.
        Settings4[] settings = EntryFrame.getSharedOptions();
        
        
        
        //
        // Build the form panel.
        //        
        JPanel tabsPanel = new JPanel();
        contentPanel.add(tabsPanel, STR[20]);
        tabsPanel.setLayout(new MigLayout("", STR[14], STR[35]));

        
        addWindowFocusListener(new ItemPickerFocusListener(this));

        
        buildForm(tabsPanel);

                
        
        
        //
        // Table panel.
        //
        JPanel toolbarPanel = new JPanel();

    
        JScrollPane panel1 = new JScrollPane();
        toolbarPanel.setLayout(new MigLayout("", STR[14], STR[35]));
        toolbarPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STR[17], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        toolbarPanel.add(panel1, STR[20]);
    
        this.contentPanel.add(toolbarPanel, STR[0]);
    
        Object[] headers = new Object[] { 
            STR[5],
            STR[1],
            STR[40],
            STR[46], 
            STR[47],
            STR[28],
            STR[9],
            STR[67]
        };
    
        // Rows are added below in the same eight-column order as these headers, so a change to
        // either must be matched in the row arrays here and in the connect handler.
        tableModel = new ReadOnlyRowTableModel(this, null, headers);
        
        
        
        //
        // One row for every item the edited item already points to.
        //
        if (item.getTargets().size() > 0) {
        
            if (settings != null) {
                // Runs only when the item already has targets and shared options exist; it passes
                // a fresh two-element array whose entries are null.
                Settings4.setOptions(new Settings4[2]);
            }

            for (final ItemTarget target : item.getTargets()) {

                // Each target is cast to Event5, so a target of any other type throws
                // ClassCastException. Adding to items in step with addRow keeps list index and
                // table row aligned.
                Event5 linked = (Event5) target;
                items.add(linked);

                Object[] object = new Object[] {
                    linked.getKey(),
                    linked.getName(),
                    linked.getCategory().getName(), 
                    linked.getState().getName(), 
                    linked.getDescription(), 
                    linked.getComment(),
                    linked.formatStart(STR[65]),
                    linked.formatEnd(STR[65])
                };

                tableModel.addRow(object);
            }
        }

        
        
    
        //
        // Build the table
        //
        table = new ItemTable(this, tableModel);

        table.addMouseListener(new TableMouseHandler(this));
    
        panel1.setViewportView(table);
    
        
        
        
        //
        // Button bar.
        //
        JPanel statusPanel = new JPanel();
        contentPanel.add(statusPanel, STR[6]);
        
        JButton buttonOK = new JButton(STR[27]);

        buttonOK.addActionListener(event -> {
                                    
            // With an empty combo box the selection is null and the lookup misses, so nothing is
            // linked but the window still hides.
            String s = (String)choiceBox.getSelectedItem();
            // Only the combo box's current choice is linked here; items collected through the
            // connect button are not read.
            Event5 choice = itemsByName.get(s);
            
            if (choice != null) {
                
                // The link is made on both sides: the edited item gains the choice as a target and
                // the choice gains the item as a source.
                item.addTarget(choice);
                choice.getSources().add(item);
            }
            
            this.setVisible(false);            
        });

        statusPanel.setLayout(new MigLayout("", STR[64], STR[68]));
        statusPanel.add(buttonOK, STR[32]);
        

        JButton buttonCancel = new JButton(STR[21]);
        // Hides without linking anything; rows already added by connect stay in items.
        buttonCancel.addActionListener( event -> { this.setVisible(false);});

        statusPanel.add(buttonCancel, STR[26]);

        
        String text = STR[59];
        String command = STR[33];
        // The help text for the extra button comes from buildText, which runs at this point.
        Messages messages = new Messages(null, buildText());
        JButton button = 
        ButtonFactory.createButton(null, text, text, text, 
                 text, command, null,
                 null, messages, 32);
                        
        button.setSelected(false);
        
        statusPanel.add(button, STR[48]);
    }
    
    
    /**
     * Concatenates table entries in a fixed order; STR[25] is wrapped between STR[4] and STR[2]
     * when non-null, and STR[30] is inserted between several later pieces.
     */
    public String buildText() {
        
        String text = STR[25];
        String textTickerTaped = STR[29] + STR[18];
        if(text != null)
            textTickerTaped = textTickerTaped + STR[4] + text + STR[2];
        
        textTickerTaped = textTickerTaped + STR[60];
        textTickerTaped = textTickerTaped + STR[52];
        textTickerTaped = textTickerTaped + STR[7];
        textTickerTaped = textTickerTaped + STR[57];
        textTickerTaped = textTickerTaped + STR[50];
        textTickerTaped = textTickerTaped + STR[53];
        textTickerTaped = textTickerTaped + STR[37];
        textTickerTaped = textTickerTaped + STR[30];
        textTickerTaped = textTickerTaped + STR[15];
        textTickerTaped = textTickerTaped + STR[49];
        textTickerTaped = textTickerTaped + STR[22];
        textTickerTaped = textTickerTaped + STR[30];
        textTickerTaped = textTickerTaped + STR[3];
        textTickerTaped = textTickerTaped + STR[19];
        textTickerTaped = textTickerTaped + STR[45];
        textTickerTaped = textTickerTaped + STR[30];
        textTickerTaped = textTickerTaped + STR[31];
        textTickerTaped = textTickerTaped + STR[54];
        textTickerTaped = textTickerTaped + STR[30];
        textTickerTaped = textTickerTaped + STR[62];
        textTickerTaped = textTickerTaped + STR[34];
        textTickerTaped = textTickerTaped + STR[30];
        textTickerTaped = textTickerTaped + STR[63];
        return textTickerTaped + STR[11];
    }

    
    
    private void buildForm(JPanel tabsPanel) {
        
        Settings4[] settings = EntryFrame.getSharedOptions();
        
        
        // Sized on the assumption that item is exactly one of the group's members: a group of 4
        // members including item gives 3 names. If item is absent, the fourth name overflows the
        // array. An empty group gives size -1 and throws NegativeArraySizeException.
        String[] eventNames = new String[group.getMembers().size()-1];
        
        int i = 0;
        for (ItemTarget target : group.getMembers()) {
            
            // Identity comparison skips only this exact object, not another member with an equal
            // name.
            if (target == item) { continue; }
            
            Event5 event = (Event5) target;
            eventNames[i++] = event.getName();
            
            // Keyed by display name so the button handlers can map the combo selection back to an
            // item.
            itemsByName.put(event.getName(), event);
        }
        
        
        
        
        //
        // Name
        //
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new MigLayout("", STR[41], STR[42]));
        namePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STR[23], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        tabsPanel.add(namePanel, STR[44]);

        JLabel nameLabel = new JLabel(STR[56]);
        namePanel.add(nameLabel,STR[61]);
    
        nameField = new JTextField();
        nameField.setText(item.getName());
        namePanel.add(nameField, STR[39]);
        nameField.setColumns(10);
        
        
        
        
        JPanel splicePanel = new JPanel();
        splicePanel.setLayout(new MigLayout("", STR[14], STR[35]));
        splicePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STR[8], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        tabsPanel.add(splicePanel, STR[66]);

        
        JLabel lblNewLabel = new JLabel(STR[24]);
        splicePanel.add(lblNewLabel, STR[51]);
        
        
        
        // The names are only offered while no shared options are set.
        if (eventNames != null && eventNames.length > 0 && settings == null) {
            // When the box is built empty, neither button can resolve a choice: connect returns
            // early and OK only hides.
            choiceBox = new JComboBox(eventNames);
        } else {
            choiceBox = new JComboBox();
        }
        
        choiceBox.addActionListener(event -> {
        });
        splicePanel.add(choiceBox, STR[36]);
        
        JButton btnNewButton = new JButton(STR[58]);
        btnNewButton.addActionListener(event -> {
        });

        
        splicePanel.add(btnNewButton, STR[12]);
        
        
        
        JButton connectButton = new JButton(STR[55]);
        connectButton.addActionListener(event -> {

            // The same lookup as in the OK handler; an unknown or null selection returns before
            // touching the list or table.
            String s = (String)choiceBox.getSelectedItem();
            Event5 choice = itemsByName.get(s);
            
            if (choice == null) {
                return;
            }
            
            // Only the dialog's list and table change; item's targets are untouched until OK.
            // Repeated clicks add the same item again as extra rows.
            items.add(choice);

            Object[] object = new Object[] {
                choice.getKey(),
                choice.getName(),
                choice.getCategory().getName(), 
                choice.getState().getName(), 
                choice.getDescription(), 
                choice.getComment(),
                choice.formatStart(STR[16]),
                choice.formatEnd(STR[65])
            };
            
            tableModel.addRow(object);
        });

        splicePanel.add(connectButton, STR[10]);

        
        JSeparator separator = new JSeparator();
        splicePanel.add(separator, STR[43]);

        
        JSeparator separator1 = new JSeparator();
        splicePanel.add(separator1, STR[38]);
    }
    
    
    @Override
    public void mouseClicked(MouseEvent e) {}
    @Override
    public void mouseEntered(MouseEvent e) {}
    @Override
    public void mouseExited( MouseEvent e) {}
    @Override
    public void mousePressed(MouseEvent e) {}
    @Override
    public void mouseReleased(MouseEvent e){}

    //
    // KeyFilter
    //
    @Override
    public boolean matchesKey(KeyEvent keyEvent) { return false; }
          

    /**
     * Assigned once by the static initializer below and read by the constructor, buildForm and
     * buildText.
     */
    private static final String[] STR; 

    // Decodes the string table.
    static {
        // Holds 69 slots, matching the highest index used in this class, 68.
        String[] strings = new String[69];
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = '\r';
        int pos = -1;
        // With no data every slot gets an empty string and the decode loop is skipped. Otherwise
        // data is read as parts, each preceded by a char giving its length; the first part's
        // length is '\r', that is 13.
        if (data.isEmpty()) { java.util.Arrays.fill(strings, ""); STR = strings; } else decode:
        while (true) {
            int key = 5;
            pos++;
            // Each pass advances pos past the length char, then cuts the part that follows.
            String part = data.substring(pos, pos + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int n = 0;
                do {
                    int mask;
                    // The mask cycles through seven values by position n % 7, so the eighth
                    // character reuses the first mask.
                    switch (n % 7) {
                        case 0:
                            mask = 75;
                            break;
                        case 1:
                            mask = 126;
                            break;
                        case 2:
                            mask = 95;
                            break;
                        case 3:
                            mask = 66;
                            break;
                        case 4:
                            mask = 71;
                            break;
                        case 5:
                            mask = 56;
                            break;
                        default:
                            mask = 88;
                            break;
                    }
                    // Each char is XORed with key ^ mask; for the first character of a mode -1
                    // part, 5 ^ 75 = 78.
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                    n++;
                } while (n < chars.length);
                // Interning makes equal decoded strings share one instance.
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        // Mode 0 parts use key 96. When their data runs out, STR is assigned and
                        // the whole loop exits.
                        strings[count++] = decoded;
                        if ((pos += partLength) < length) {
                            partLength = data.charAt(pos);
                            break;
                        }
                        STR = strings;
                        break decode;
                    default:
                        // Mode -1 parts use key 5 and restart the outer loop while data remains.
                        // Once it is used up, the variables are reset and the loop switches to
                        // mode 0.
                        strings[count++] = decoded;
                        if ((pos += partLength) < length) {
                            partLength = data.charAt(pos);
                            continue decode;
                        }
                        data = "";
                        length = data.length();
                        partLength = '\r';
                        pos = -1;
                        break;
                }
                key = 96;
                pos++;
                part = data.substring(pos, pos + partLength);
                mode = 0;
            }
        }
    }
    
}
