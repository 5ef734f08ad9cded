/*
 * Builds a Swing window that lists a group's entries in a table and lets the user append entries
 * from a description field, an enabled checkbox and start/end dates picked in two dialogs. The
 * constructor takes the store and app context from the owning MainFrame6, lays out empty nested
 * MigLayout panels and chooses how the date dialogs are created. The panels are filled only when
 * refresh() runs buildFields() and then buildButtons(). Labels and layout constraints all come
 * from the static strings table, which class initialization fills before any constructor runs. The
 * add button appends an Entry to the group's list and mirrors it as a row in the current table
 * model.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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

public class EntryFrame extends JFrame implements KeyFilter, MouseListener {

    /**
     *
     * Data Members
     */

    protected JPanel contentPanel;
    private JTextField titleField;
    protected JTable table;
    /**
     * Controller which contains all application data
     */
    protected Document5 store = null;
    /**
     * AppContext taken from the store
     */
    protected AppContext profile;

    /**
     * Replaced on every buildTable() call; loadRows() and the add button write to whichever model
     * is current at that moment.
     */
    protected DefaultTableModel tableModel;

    /**
     * Controller which contains this frame
     */
    protected MainFrame6 context;

    /**
     * The node of the group being viewed
     */
    protected Row2 selectedNode;

    /**
     * The parent group for this frame
     */
    protected CameraKey group;

    protected HashMap<String, CameraKey> cache = new HashMap<>();

    protected JComboBox typeCombo;
    protected JTextField nameField;
    /**
     * Shown by the start and end buttons; the add button reads their getDate() values as the new
     * entry's bounds.
     */
    protected DateTimeDialog startPicker;
    protected DateTimeDialog endPicker;
    protected JTextField descField;
    /**
     * Created at declaration so it exists before the constructor adds it to contentPanel.
     */
    protected JPanel buttonPanel = new JPanel();
    protected JPanel nameRow;
    protected JPanel filterPanel;
    protected JPanel tablePanel;

    protected JScrollPane tableScroll;

    protected JPanel groupPanel;

    private JScrollPane scrollPane;

    protected JCheckBox enabledCheck;

    /**
     * Static, so one value is shared by every EntryFrame; the constructor only tests it for null
     * when choosing how to create the date dialogs.
     */
    private static Settings4[] sharedOptions = null;

    /**
     *
     * Launcher
     */
    public static void main(String[] args ) {
        // Swing components must be built on the event dispatch thread, so startup is handed to
        // MainLauncher2 through invokeLater.
        EventQueue.invokeLater(new MainLauncher2());
    }

    /**
     *
     * @return Controller built with constructor parameters
     */
    public Document5 getStore() {
        return store;
    }

    /**
     *
     * @param store the new data store
     */
    public void setStore( Document5 store ) {
        this.store = store;
    }

    /**
     *
     * @return HashMap<String, CameraKey> containing the groups by key
     */
    public HashMap<String, CameraKey> getCache() {
        return this.cache;
    }

    /**
     *
     * @return List<Row2> rows held by the store
     */
    public List<Row2> getRows() {
        // Reads through to the current store on each call, so a store replaced with setStore is
        // seen at once.
        return this.store.getRows();
    }

    /**
     * @param title window title
     * @param parent owner that supplies the data store
     * @param group the group shown in this frame, may be null
     */
    public EntryFrame( String title, MainFrame6 parent, CameraKey group ) {

        // Read once here, so later changes to the shared options do not affect the dialogs of a
        // frame already built.
        Settings4[] shared = EntryFrame.getSharedOptions();

        this.context = parent;
        // The parent must be non-null and its controller must supply an AppContext, since both are
        // dereferenced straight away.
        this.store = parent.getController();
        this.profile = store.getAppContext();

        this.group = group;

        // selectedNode stays null when no group is given, which sends the picker setup below to
        // the else branch.
        if (this.group != null)
            this.selectedNode = group.getGroup();

        setTitle( title );
        setAlwaysOnTop(true);
        setBounds(100, 100, 450, 300);
        contentPanel = new JPanel();
        scrollPane = new JScrollPane(contentPanel);
        // Wrapping contentPanel in a scroll pane lets the 450x300 starting bounds reach content
        // larger than the window.
        setContentPane(scrollPane);
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // The column and row constraints are entries of the strings table, as are all later
        // constraints and labels.
        contentPanel.setLayout(new MigLayout("", strings[7], strings[13]));

        if ( this.selectedNode != null ) {

            // Both dialogs start at the node's calendar time; if shared options are set, they are
            // replaced just below by dialogs built without a date.
            this.startPicker = new DateTimeDialog( 2, this.selectedNode.getCalendar().getTime(), false );
            this.endPicker = new DateTimeDialog( 2, this.selectedNode.getCalendar().getTime(), false );

            if(shared != null) {
                this.startPicker = new DateTimeDialog( 2, false);
                this.endPicker = new DateTimeDialog( 2, false );
            }
        } else {
            this.startPicker = new DateTimeDialog( 2, false);
            this.endPicker = new DateTimeDialog( 2, false );
        }

        // Overall panel
        this.groupPanel = new JPanel();
        contentPanel.add(groupPanel, strings[62]);
        groupPanel.setLayout(new MigLayout("", strings[5], strings[16]));

        // Name panel
        this.nameRow = new JPanel();
        nameRow.setLayout(new MigLayout("", strings[5], strings[32]));
        nameRow.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[30], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        groupPanel.add(nameRow, strings[1]);

        // Filter panel
        this.filterPanel = new JPanel();
        filterPanel.setLayout(new MigLayout("", strings[5], strings[32]));
        filterPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[22], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        groupPanel.add(filterPanel, strings[10]);

        // Table panel
        this.tablePanel = new JPanel();
        tablePanel.setLayout(new MigLayout("", strings[5], strings[32]));
        tablePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[48], TitledBorder.CENTER, TitledBorder.TOP, null, null));

        this.tableScroll = new JScrollPane();
        tablePanel.add(tableScroll, strings[1]);
        groupPanel.add(tablePanel, strings[65]);

        // Button panel
        buttonPanel.setLayout(new MigLayout("", strings[23], strings[17]));
        contentPanel.add(buttonPanel, strings[60]);


        this.addWindowFocusListener(new EntryFrameFocusListener(this));

        validate();
        repaint( 50 );
    }

    /**
     * Each call adds new labels, fields and buttons to the panels made by the constructor without
     * removing earlier ones, while buildTable() replaces the table in the scroll view.
     */
    public void refresh() {
        buildFields();
        buildButtons();
    }

    protected void buildFields() {

        buildNameRow();

        buildDateRow();

        buildTable();

    }

    protected void buildNameRow() {

        JLabel nameLabel = new JLabel(strings[31]);
        nameRow.add(nameLabel, strings[49]);

        nameField = new JTextField();
        // Without a group, the name field starts empty.
        nameField.setText(group != null ? group.getName() : "");
        nameRow.add(nameField, strings[55]);
        nameField.setColumns(10);
    }

    protected void buildDateRow() {

        JLabel descLabel = new JLabel(strings[56]);
        filterPanel.add(descLabel, strings[41]);
        this.descField = new JTextField();
        descField.setText("");
        filterPanel.add(descField, strings[45]);
        descField.setColumns(10);

        // Holds the start and end buttons; the checkbox's ToggleListener receives this panel along
        // with the frame.
        JPanel datePanel = new JPanel();
        datePanel.setLayout(new MigLayout("", strings[5], strings[32]));

        JLabel enabledLabel = new JLabel(strings[44]);
        filterPanel.add(enabledLabel, strings[38]);

        this.enabledCheck = new JCheckBox(strings[72], true);
        filterPanel.add(enabledCheck, strings[46]);
        enabledCheck.addActionListener(new ToggleListener(this, datePanel));


        /**
         *
         * Start and end date buttons
         */
        JButton btnStart = new JButton(strings[51]);
        // Shows the dialog held in the field, so the add button later reads whatever date that
        // same dialog holds.
        btnStart.addActionListener(ev -> {
            startPicker.setVisible(true);
        });

        datePanel.add(btnStart, strings[61]);
        JButton btnEnd = new JButton(strings[18]);
        btnEnd.addActionListener(ev -> {
            endPicker.setVisible(true);
        });

        datePanel.add(btnEnd, strings[6]);
        filterPanel.add(datePanel);

        // Add entry
        JButton btnNewButton = new JButton(strings[50]);
        // Reads the inputs at click time; group must be non-null, since its entry list and
        // calendar are used. The id is the current entry count plus one, so with 3 entries the new
        // id is "4".
        btnNewButton.addActionListener(ev -> {

            String desc = descField.getText();
            boolean mode = enabledCheck.isSelected();
            Date start = startPicker.getDate();
            Date end = endPicker.getDate();
            long duration = end.getTime() - start.getTime();
            Entry newEntry = new Entry(
                    (group.getEntries().size() + 1) + "",
                    desc,
                    group.getCalendar().getTimeInMillis(),
                    mode,
                    start.getTime(),
                    end.getTime()
            );
            // The entry goes into the list returned by getEntries(), and the row is appended right
            // after so the table matches without a reload.
            group.getEntries().add(newEntry);

            // Cells follow the order of columnNames(): id, description, formatted duration, start,
            // end.
            tableModel.addRow(new Object[]{
                newEntry.getId(),
                newEntry.getDescription(),
                FormUtils.formatDuration(newEntry.getDuration()),
                DateTimeUtils.formatWithPattern( new Date(newEntry.getStart()), strings[24]),
                DateTimeUtils.formatWithPattern( new Date(newEntry.getEnd()), strings[39])
            });
        });

        filterPanel.add(btnNewButton, strings[21]);
        JSeparator sep1 = new JSeparator();
        filterPanel.add(sep1, strings[42]);
        JSeparator sep2 = new JSeparator();
        filterPanel.add(sep2, strings[11]);
    }

    protected void buildTable() {

        Object[] columnNames = columnNames();
        // The model starts with headers and no data; loadRows() fills it next.
        tableModel = new ReadOnlyTableModel(this, null, columnNames);
        loadRows();
        // The table is created after rows are loaded and gets a new TableMouseListener each time
        // this method runs.
        table = new EntryTable(this, tableModel);
        tableScroll.setViewportView(table);

        addTableListener();
    }

    protected void addTableListener() {
        table.addMouseListener(new TableMouseListener(this));
    }

    protected void loadRows() {

        // With no group or an empty entry list, the model keeps only its headers.
        if(group != null && group.getEntries().size() > 0) {
            Iterator iterator = group.getEntries().iterator();

            while (iterator.hasNext()) {
                // Each element of the raw iterator is cast to Entry, so any other element type
                // fails with ClassCastException.
                Entry current = (Entry) iterator.next();
                tableModel.addRow(new Object[]{
                    current.getId(),
                    current.getDescription(),
                    FormUtils.formatDuration(current.getDuration()),
                    DateTimeUtils.formatWithPattern( new Date(current.getStart()), strings[39]),
                    DateTimeUtils.formatWithPattern( new Date(current.getEnd()), strings[39])
                });
            }
        }
    }

    protected Object[] columnNames() {

        // Five headers, which must match the five cells added per row in loadRows() and the add
        // button.
        return new Object[] { strings[29], strings[57], strings[33], strings[70], strings[52] };
    }

    protected void buildButtons() {

        contentPanel.add(buttonPanel, strings[2]);

        // Add buttons
        buildButtonPanel();

        // Add the action button
        buildSearchButton();
    }

    /**
     * Both buttons only hide the frame, so its components and table remain for the next
     * setVisible(true).
     */
    protected void buildButtonPanel() {

        // Add buttons
        JButton btnApply = new JButton(strings[14]);
        btnApply.addActionListener(e -> setVisible( false ));
        buttonPanel.add(btnApply, strings[67]);
        JButton btnExit = new JButton(strings[66]);
        btnExit.addActionListener(e -> setVisible( false ));

        buttonPanel.add(btnExit, strings[19]);
    }

    private void buildSearchButton() {
        // The button's Messages carry the text assembled by buildHeader().
        Messages messages = new Messages(null, buildHeader());
        // The button's action is a NoOpAction22 bound to this frame, and its several text
        // arguments all take the same table entry.
        JButton button = ButtonFactory.createButton(null,
            strings[54], strings[54], strings[54],
            strings[54], strings[20], null,
            new NoOpAction22( this, "" ),
            messages, 32);
        button.setSelected(false);
        buttonPanel.add(button, strings[15]);
    }

    public String buildHeader() {

        // Joins table entries in a fixed order; the part built around entry 27 is added only when
        // that entry is non-null.
        String message = strings[3] + strings[28];
        if(strings[27] != null) {
            message += strings[53] + strings[27] + strings[8];
        }
        // Entry 69 appears between several groups of entries, so changing it affects each of those
        // places.
        message = message + strings[59]
                + strings[26]
                + strings[36]
                + strings[34]
                + strings[0]
                + strings[9]
                + strings[58]
                + strings[69]
                + strings[71]
                + strings[12]
                + strings[40]
                + strings[69]
                + strings[63]
                + strings[64]
                + strings[25]
                + strings[69]
                + strings[4]
                + strings[47]
                + strings[69]
                + strings[43]
                + strings[37]
                + strings[69]
                + strings[35]
                + strings[68];

        return message;
    }


    @Override
    public boolean matchesKey(KeyEvent ev) {

        // If anything needs to be checked
        // use a switch here
        switch ( ev.getKeyCode() ) {
            case KeyEvent.VK_CONTROL :

                break;

            default :

                break;
        }

        return true;
    }

    /**
     * These listener bodies are empty; table clicks in this class go to the TableMouseListener
     * added in addTableListener().
     */
    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    // Accessors for the shared options
    public static void setSharedOptions(Settings4[] sharedOptions) {
        // Replaces the value for all frames; frames already built keep the dialogs chosen from the
        // value they read.
        EntryFrame.sharedOptions = sharedOptions;
    }

    public static Settings4[] getSharedOptions() {
        return sharedOptions;
    }

    /**
     * Holds 73 entries, indexes 0 to 72, set once by the static initializer below.
     */
    private static final String[] strings;

    static {
        // The size must cover the highest index used in the class, which is 72.
        String[] decoded = new String[73];
        int count = 0;
        EntryFrame.setSharedOptions(null);
        // Unpacks the xor-masked string table; each part after the first is preceded by its length
        String packed = "";
        int packedLength = packed.length();
        char partLength = 21;
        int offset = -1;
        // When the packed text is empty, every slot is filled so no lookup returns null; otherwise
        // the labelled loop splits and unmasks it.
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else unpack:
        for ( ; ; ) {
            // The first source uses key 10; the offset starts at -1 so the increment lands on 0
            // and the first part, 21 chars long, is read from the start.
            int key = 10;
            offset++;
            String part = packed.substring( offset, offset + partLength );
            int pass = -1;
            for ( ; ; ) {
                char[] chars = part.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    // The mask cycles over seven values by position, so position 8 uses the same
                    // mask as position 1.
                    switch ( pos % 7 ) {
                        case 0 :
                            mask = 102;
                            break;
                        case 1 :
                            mask = 19;
                            break;
                        case 2 :
                            mask = 109;
                            break;
                        case 3 :
                            mask = 5;
                            break;
                        case 4 :
                            mask = 82;
                            break;
                        case 5 :
                            mask = 5;
                            break;
                        default :
                            mask = 67;
                            break;
                    }
                    // Each char is XORed with the key combined with the position mask; applying
                    // the same XOR again would restore the packed char.
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while ( pos < chars.length );
                String value = new String( chars ).intern();
                // pass is -1 while parts of the first source are read and 0 for the second source,
                // which uses key 121.
                if ( pass == 0 ) {
                    decoded[count++] = value;
                    // After a part, the char at the new offset holds the next part's length; the
                    // increment at the top of the loop skips over it.
                    offset += partLength;
                    if ( offset >= packedLength ) {
                        // The table is assigned only on this exit, once the second source is used
                        // up.
                        strings = decoded;
                        break unpack;
                    }
                    partLength = packed.charAt( offset );
                } else {
                    decoded[count++] = value;
                    offset += partLength;
                    if ( offset < packedLength ) {
                        partLength = packed.charAt( offset );
                        // More parts remain in the first source, so the outer loop restarts with
                        // key 10 at the next part.
                        continue unpack;
                    }
                    // The first source is used up, so reading moves to the second source, starting
                    // at its beginning with a first part length of 20.
                    packed = "";
                    packedLength = packed.length();
                    partLength = 20;
                    offset = -1;
                }
                key = 121;
                offset++;
                part = packed.substring( offset, offset + partLength );
                pass = 0;
            }
        }
    }

}
