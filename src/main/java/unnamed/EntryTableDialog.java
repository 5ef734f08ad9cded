package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * Dialog that edits the list of entries attached to an item, shown as a table.
 */
public class EntryTableDialog extends JDialog implements KeyFilter, Displayable, Renderer2, @TypeUseAnnotation PairVisitor, PayloadListener, OptionsListener {

    private static EntryTableDialog instance;

    private boolean visible = false;

    private static final long serialVersionUID = 1L;
    private DefaultTableModel tableModel;
    private static final String[] columnNames;
    private JTable table;
    private JScrollPane tableScroll;
    private final Map<Document2, Row2> itemStates = new HashMap<>();
    private static final String comboName;
    private static final String toggleName;
    private static final String buttonName;
    private static final String fontName;
    private Document2 currentItem;
    Chain currentEntry;

    private List<Chain> entryLists = new ArrayList<>();
    private boolean okEnabled = false;

    private boolean detailed = true;
    private JButton applyButton;

    private JButton insertButton;
    private Object[][] tableData;
    private transient ActionListener closeListener = event -> {
        closeWithConfirm();
    };
    private List<TransformKeyframe> savedRows;
    private JLabel statusLabel;
    private JPanel buttonPanel;
    int checkColumn = 2;
    private static final String[] strings;

    static {
        // Decode the packed string table (two blocks, each with its own key)
        String[] decoded = new String[58];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = ')';
        int position = -1;
        int key = 78;
        boolean lastBlock = false;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '4';
            position = -1;
            key = 9;
            lastBlock = true;
        }
        strings = decoded;
        comboName = strings[9];
        toggleName = strings[47];
        fontName = strings[24];
        buttonName = strings[45];
        columnNames = new String[] { Messages.get(strings[14], new Object[0]), Messages.get(strings[48], new Object[0]), Messages.get(strings[41], new Object[0]) };
    }

    /**
     * Creates the dialog as a child of the given window
     *
     * @param parent Main frame, this dialog should be child of
     */
    public EntryTableDialog(Window parent) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);

        setLocationRelativeTo(parent);
        setModal(false);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowCloseListener();
        registerEscapeKey();
        AppContext.getInstance().addRenderer(this);

        registerListeners();
    }

    /**
     * Returns instance of the tool object
     * <p>
     * If no instance was created previously, first creates instance
     *
     * @return Instance of the tool object
     */
    public static EntryTableDialog getInstance() {
        if (instance == null) instance = new EntryTableDialog(AppContext.getInstance().getMainFrame());

        return instance;
    }

    /**
     * Shows dialog for specific item
     *
     * @param item Item to show dialog for
     */
    public static void showFor(@TypeUseMarker Document2 item) {
        if (MainFrame6.getInstance() == null) {
            JFrame mainFrame = AppContext.getInstance().getMainFrame();
            JOptionPane.showMessageDialog(mainFrame, Messages.get(strings[28], new Object[0]), Messages.get(strings[56], new Object[0]), JOptionPane.WARNING_MESSAGE);
            return;
        }

        EntryTableDialog dialog = getInstance();

        if (dialog.isShowing()) {
            Timeline timeline = MainFrame6.getInstance()
                .getStatusMonitor();
            if (timeline.getWindow()
                .isShowing()) {
                timeline.stop();
                timeline.getWindow()
                    .dispose();
            }

            dialog.closeWithConfirm();
        }

        if (item == null) {
            Log.LOG.error(strings[52]);
            return;
        }

        dialog.buildUi(item);
    }

    private void setCurrentItem(Document2 item) {
        if (currentItem != null) currentItem.setEditing(false);

        currentItem = item;
        if (currentItem != null) currentItem.setEditing(true);
        if (currentItem instanceof Item3) {
            ((Item3) currentItem).setActive(true);
            ((Item3) currentItem).refresh();
        }
    }

    private void buildUi(@TypeUseAnnotation Document2 item) {
        setTitle(Messages.get(strings[29], new Object[0]));

        // Create panel with BorderLayout to hold the form fields
        JPanel panel = new JPanel(new BorderLayout());

        // Create a panel to hold the form fields
        JPanel groupPanel = new JPanel(new ActionGroup(strings[19], strings[10], strings[25]).createLayout());

        // Initialize button panel here
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

        // First ensure current item is recorded
        setCurrentItem(item);

        // Find entry for current item (keyed by source)
        currentEntry = null;
        for (Chain entry : entryLists) {
            Document2 entryItem = entry.getSource();
            if (currentItem.equals(entryItem)) {
                currentEntry = entry;
                break;
            }
        }

        // Create a new entry if none found
        if (currentEntry == null) {
            currentEntry = new Chain();
            currentEntry.addItem(new TransformKeyframe());
            currentEntry.setSource(currentItem);
            currentEntry.setParent(propertiesOf(currentItem));
            entryLists.add(currentEntry);
        }

        // Initialize table data and model using currentEntry
        tableData = buildTableData(currentEntry);
        tableModel = createTableModel(tableData);

        table = new JTable(tableModel);
        tableModel.addTableModelListener(e -> {
            int row = e.getFirstRow();
            int column = e.getColumn();
            if (column == checkColumn) {
                Boolean checked = (Boolean) tableModel.getValueAt(row, column);
                TransformKeyframe cc = currentEntry.getItem(row);
                if (cc != null) {
                    cc.setClamped(checked.booleanValue());
                    AppContext.getInstance()
                        .repaintViews();
                }
            }
        });

        // Repaint when the table selection changes
        table.getSelectionModel()
            .addListSelectionListener(e -> {
                AppContext.getInstance()
                    .repaintViews();
            });

        createApplyButton();

        String[] s = strings;

        // Add all necessary UI components
        addHeaderLabel(groupPanel, s[46]);
        List<Document2> items = new ArrayList<>();
        items.add(item);
        addItemCombo(groupPanel, s[23], items);
        addInsertButton(groupPanel, s[21]);
        configureTable(table, groupPanel, s[35]);
        addNewRowButton(groupPanel, s[33]);
        addToggleButton(groupPanel, s[1]);
        addStatusLabel();
        buttonPanel.add(applyButton);

        // Create a titled border for the group panel
        TitledBorder titledBorder = SwingUiHelper.createTitledBorder(s[20], Color.GRAY, 2,
            new Font(s[42], Font.BOLD, 14));

        // Add a padding border around the group panel and apply the titled border
        groupPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10), // Padding
            titledBorder // Titled border
        ));

        // Add the group panel to the center of the main panel
        panel.add(groupPanel);
        panel.add(buttonPanel, s[4].isEmpty() ? null : s[4]);

        // Add the main panel to the dialog's content pane
        setContentPane(panel);

        // Adjust dialog layout and size
        pack();
        setMinimumSize(getSize());

        // Make the dialog visible
        showDialog();
        AppContext.getInstance()
            .repaintViews();
    }


    private void addToggleButton(JPanel groupPanel, String buttonPos) {
        String[] s = strings;

        Messages falseToolTip = new Messages(s[31]);
        String m = detailed ? s[34] : strings[12];
        String unsoldPath = !detailed ? strings[55] : strings[5];

        List<String> paths = ButtonFactory.iconPaths(m, unsoldPath, unsoldPath, m);

        // Create the detail toggle button using ButtonFactory
        JToggleButton detailToggle =
            ButtonFactory.createToggleButton(Messages.BLANK, paths, "",
                null, null, falseToolTip,
                32
        );
        detailToggle.setName(strings[47]); // Set name for identification
        detailToggle.addActionListener(e -> {
            detailed = !detailed; // Toggle the state
            AppContext.getInstance()
                .repaintViews();
        });

        // Add the toggle button to the panel
        groupPanel.add(detailToggle, buttonPos);
    }

    private void addStatusLabel() {
        // Initialize JLabel to show validation status
        statusLabel = new JLabel();
        Font statusFont = statusLabel.getFont()
            .deriveFont(Font.BOLD | Font.ITALIC, 12f); // Use a smaller, bold italic font
        statusLabel.setFont(statusFont);

        // Initialize status label with current validation status
        updateStatus(allRowsValid());

        // Add the status label to the dialog's bottom
        buttonPanel.add(statusLabel);
    }

    private DefaultTableModel createTableModel(Object[][] data) {
        return new CheckboxTableModel(this, data, columnNames);
    }

    // Create applyButton in a separate method
    private void createApplyButton() {
        String[] s = strings;

        applyButton = new JButton(Messages.get(s[18], new Object[0]));
        applyButton.setName(s[45]);
        applyButton.setEnabled(false);
        applyButton.addActionListener(e -> applyEdits());
    }

    // Refresh the table after the entry changed
    private void refreshTable() {
        // Rebuild the table data from the currentEntry
        tableModel.setDataVector(buildTableData(currentEntry), columnNames);
        resizeTable(table, tableScroll);
        setColumnWidths();
        // Save the updated data to file
        saveToFile();
    }


    // Method to adjust column widths
    private void setColumnWidths() {
        table.getColumnModel()
            .getColumn(1)
            .setPreferredWidth(100);
    }

    private static Object[][] buildTableData(@TypeUseAnnotation Chain chain) {
        int n = chain.size(); // Number of rows
        Object[][] data = new Object[n][3];

        for (int i = 0; i < n; i++) {
            TransformKeyframe cc = chain.getItem(i);
            int dataIndex = 0; // Keep track of the column index
            data[i][dataIndex++] = strings[6] + (i + 1);
            data[i][dataIndex++] = chain.getStateLabel(i);
            data[i][dataIndex++] = cc.isClamped();
        }
        return data;
    }

    private void applyEdits() {
        // First clear any existing UI states
        PropertyStore m = null;
        ConstraintHelper helper = ConstraintHelper.getInstance();
        if (helper != null) m = helper.getStore();
        if (m != null) m.clear();
        ToolState.getInstance()
            .reset();
        AppContext.getInstance()
            .fireEvent(ChangeType2.RELEASE_MANIPULATOR, null);

        // Backup and update data
        backupRows(); // Store current state
        setOkEnabled(false); // Disable the apply button after applying edits
        insertButton.setEnabled(allRowsValid());
    }

    private boolean allRowsValid() {
        // Iterate through all rows and check if they are valid
        boolean valid = true;
        List<TransformKeyframe> items = currentEntry.getItems();
        for (TransformKeyframe item : items) {
            if (!item.isEnabled() || !item.isActive()) return false; // If any row is not valid, return false
        }
        return valid; // All rows are valid
    }

    private void updateStatus(boolean condition) {
        if (condition) {
            Icon greenIcon = CollectionUtil.loadIcon(strings[37]);
            statusLabel.setIcon(greenIcon);
            statusLabel.setText(Messages.get(strings[3], new Object[0])); // Set status text to display
            statusLabel.setForeground(Color.GREEN); // Set text color to green
        } else {
            Icon redIcon = CollectionUtil.loadIcon(strings[50]);
            statusLabel.setIcon(redIcon);
            statusLabel.setText(Messages.get(strings[43], new Object[0])); // Set status text to display
            statusLabel.setForeground(Color.WHITE); // Set text color to white
        }
        buttonPanel.revalidate();
        buttonPanel.repaint();
    }

    private void backupRows() {
        // Backup the rows by copying currentEntry's items
        savedRows = new ArrayList<>(currentEntry.getItems());
        saveToFile(); // Save after updating data
    }

    private void restoreRows() {
        if (savedRows != null) {
            // Restore the saved rows into currentEntry
            currentEntry.setItems(savedRows);
        }
    }

    private void setOkEnabled(boolean b) {
        okEnabled = b;
        applyButton.setEnabled(b);
    }

    // Configure the table's appearance and behavior
    private void configureTable(JTable table, JPanel groupPanel, String fieldPos) {
        table.setFillsViewportHeight(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowHeight(30);

        // Set header style
        JTableHeader header = table.getTableHeader();
        header.setFont(new Font(strings[24], Font.BOLD, 12));
        header.setBackground(Color.GRAY);
        header.setForeground(Color.WHITE);

        // Add mouse listener for right-clicking on rows
        table.addMouseListener(createRowMouseListener(table));

        // Center-align text in all columns
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        for (int i = 0; i < table.getColumnModel()
            .getColumnCount(); i++) {
            table.getColumnModel()
                .getColumn(i)
                .setCellRenderer(centerRenderer);
        }

        // Add the table to a scroll pane and add to group panel
        tableScroll = new JScrollPane(table);
        refreshTable();
        backupRows();
        groupPanel.add(tableScroll, fieldPos);
    }

    // Creates and returns a MouseAdapter for handling row right-clicks
    private MouseAdapter createRowMouseListener(JTable table) {
        return new RowRightClickListener(this, table);
    }

    // Method to resize the table based on row and column content
    private void resizeTable(JTable table, JScrollPane tableScroll) {
        int rowHeight = table.getRowCount() * table.getRowHeight() + table.getTableHeader()
            .getPreferredSize().height;
        tableScroll.setPreferredSize(new Dimension(tableScroll.getWidth(), rowHeight));
        tableScroll.revalidate();
        tableScroll.repaint();
        pack();
    }

    private void addInsertButton(JPanel groupPanel, String labelText) {

        List<String> iconPaths = ButtonFactory.iconPaths(strings[44]);
        insertButton =
            ButtonFactory.createButton(new Messages(strings[17]), iconPaths, "", null, null, null,
                16);
        insertButton.setEnabled(allRowsValid());
        insertButton.addActionListener(e -> {
            applySelection();
        });

        groupPanel.add(insertButton, labelText);
    }

    public void applySelection() {

        // First clear any existing UI states
        PropertyStore m = null;
        ConstraintHelper helper = ConstraintHelper.getInstance();
        if (helper != null) m = helper.getStore();
        if (m != null) m.clear();
        ToolState.getInstance()
            .reset();
        AppContext.getInstance()
            .fireEvent(ChangeType2.RELEASE_MANIPULATOR, null);

        MainFrame6 mainFrame = MainFrame6.getInstance();
        Document5 controller = mainFrame.getController();
        Timeline timeline = mainFrame.getStatusMonitor();

        Row2 row = currentEntry.buildAll();
        timeline.attachTrack(row);

        if (row != null) {
            timeline.validateTrack(row, true, controller.getStartTime(), controller.getEndTime(),
                controller.getCurrentTime());
        }
        timeline.showWindow();

        timeline.setRange(controller.getStartTime(), controller.getEndTime(), controller.getCurrentTime());

        // Disable all components
        setChildrenEnabled(this, false);
    }

    public void setChildrenEnabled(Container container, boolean enabled) {
        Component[] components = container.getComponents();
        for (Component component : components) {
            if (component instanceof Container) {
                // Recurse into child containers
                setChildrenEnabled((Container) component, enabled);
            }
            if (strings[38].equals(component.getName())) {
                component.setEnabled(false);
            } else if (strings[2].equals(component.getName())) {
                component.setEnabled(true);
            } else if (strings[49].equals(component.getName())) {
                component.setEnabled(okEnabled);
            } else {
                component.setEnabled(enabled);
            }
        }
    }

    // Add the button that appends a row below the table
    private void addNewRowButton(JPanel groupPanel, String fieldPos) {
        JButton newRowButton = new JButton(Messages.get(strings[8], new Object[0]));
        newRowButton.addActionListener(e -> {
            appendRow(); // Logic to add a new row
        });

        groupPanel.add(newRowButton, fieldPos);
    }

    private void insertRowBelow() {
        TransformKeyframe cc = new TransformKeyframe();
        int selectedRow = table.getSelectedRow();
        currentEntry.insertItem(selectedRow + 1, cc);
        refreshTable(); // Refresh table after adding a row
        setOkEnabled(true); // Enable the OK button as we added a row

        // Disable the Insert button
        insertButton.setEnabled(false); // Disable the Insert button as rows are not yet valid
        // Set status to false as the new row will initially be invalid
        updateStatus(false); // Initially, the rows are invalid
        AppContext.getInstance()
            .repaintViews();
    }

    private void appendRow() {
        TransformKeyframe cc = new TransformKeyframe();
        currentEntry.addItem(cc);
        refreshTable(); // Refresh table after adding a row
        setOkEnabled(true); // Enable the OK button as we added a row

        // Disable the Insert button
        insertButton.setEnabled(false); // Disable the Insert button as rows are not yet valid
        // Set status to false as the new row will initially be invalid
        updateStatus(false); // Initially, the rows are invalid
        AppContext.getInstance()
            .repaintViews();
    }

    private void openSelectedRow() {
        int selectedRow = table.getSelectedRow();
        Matrix4 s1 = currentEntry.getItem(selectedRow)
            .getRotation();
        if (s1 == null) return;
        CameraKey.preview(currentItem, new Matrix4Double(s1),
            currentEntry.getParent());

    }

    private void removeSelectedRow() {
        int selectedRow = table.getSelectedRow();
        // Remove the selected row from the current entry
        currentEntry.removeItem(selectedRow);
        refreshTable(); // Refresh table after removing a row
        updateStatus(allRowsValid());
        setOkEnabled(true); // Enable the OK button as a row was removed
        AppContext.getInstance()
            .repaintViews();
    }

    public void addItemCombo(JPanel groupPanel, String fieldPos, List<Document2> items) {
        // Initialize the combo box
        JComboBox<String> itemCombo = new JComboBox<>();
        itemCombo.setName(comboName);
        // Populate the ComboBox with the names of the items
        items.forEach(p -> {
            itemCombo.addItem(p.getDisplayName());
        });

        itemCombo.setPreferredSize(new Dimension(150, 25));

        // Only selectable when there is more than one item
        itemCombo.setEnabled(items.size() != 1);

        // Add the ComboBox to the panel
        groupPanel.add(itemCombo, fieldPos);
    }

    public void addHeaderLabel(JPanel groupPanel, String fieldPos) {
        String[] s = strings;

        // Create the main title label
        JLabel titleLabel = new JLabel(Messages.get(s[0], new Object[0]));
        titleLabel.setFont(new Font(s[24], Font.BOLD, 14));
        // Add labels to the panel
        groupPanel.add(titleLabel, fieldPos);
    }

    private void toggleVisibility() {
        if (visible) {
            hideDialog();
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        visible = true;
        setVisible(visible);
    }

    private void hideDialog() {
        visible = false;
        setVisible(visible);
    }

    @Override
    public void dispose() {
        hideDialog();
        CameraKey.preview(currentItem, null, currentEntry != null ? currentEntry.getParent() : null);
        if (currentItem != null) currentItem.setEditing(false);

        AppContext.getInstance()
            .repaintViews();
        super.dispose();
    }

    @Override
    public boolean matchesKey(KeyEvent evt) {
        return false;
    }

    protected void registerEscapeKey() {
        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        rootPane.registerKeyboardAction(closeListener, escapeStroke,
            JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public List<MenuEntry> entriesFor(ClickContext v) {
        List<MenuEntry> actions = new ArrayList<>();

        // Build comprehensive menu
        addOpenAction(actions);
        addPrimaryActions(actions);
        addInsertActions(actions);
        addRemoveAction(actions);

        return actions;
    }

    private void addPrimaryActions(List<MenuEntry> actions) {
        String[] s = strings;

        addAction(actions, s[30], s[32], this::applyRowValue);
    }

    // Updates the selected row from the current item's rotation
    private void updateSelectedRow(boolean refresh) {
        int selectedRow = table.getSelectedRow();
        TransformKeyframe cc = currentEntry.getItem(selectedRow);
        // Ensure the row exists
        if (cc != null) {
            // Retrieve the rotation matrix and the origin from the current item
            cc.setRotation(currentItem.computeRotation(currentItem.getProperties()));
            cc.setOrigin(currentItem.getPosition());
            cc.activate();
            if (refresh) refreshTable();
        }
    }

    /** The free properties of {@code item} as a record (a copy). */
    private static PropertyStore propertiesOf(Document2 item) {
        PropertyStore record = new PropertyStore();
        for (Map.Entry<Object, Object> e : item.getProperties().entrySet()) {
            record.put(e.getKey(), e.getValue());
        }
        return record;
    }

    private Matrix4 computeRowValue() {
        Matrix4 matrix;

        PropertyStore store = propertiesOf(currentItem);
        if (currentItem instanceof Item3) {
            matrix = new Matrix4(((Item3) currentItem).getHandleMatrix());
            return matrix != null ? matrix : TransformUtil.newMatrix();
        } else {
            String[] s = strings;
            // Read the parent rotation and the inverted local matrix
            Matrix4 parentRotation = (Matrix4) store.getValue(
                s[53]);
            Matrix4 localMatrix =
                TransformUtil.invert(
                    (Matrix4) currentEntry.getParent().getValue(s[13]));
            // Multiply to get the composite rotation matrix
            matrix = TransformUtil.multiply(new Matrix4[]{parentRotation, localMatrix});
            return matrix != null ? matrix : TransformUtil.newMatrix();
        }
    }

    // Stores the computed matrix in the selected row and refreshes the dialog
    private void applyRowValue() {
        int selectedRow = table.getSelectedRow();
        TransformKeyframe cc = currentEntry.getItem(selectedRow);

        cc.setRotation(computeRowValue());
        cc.enable();
        updateSelectedRow(false);
        refreshTable();

        setOkEnabled(true);
        updateStatus(allRowsValid()); // Update status
        AppContext.getInstance()
            .repaintViews();
    }

    // Add insert actions based on selection
    private void addInsertActions(List<MenuEntry> actions) {
        String[] s = strings;
        int selectedRow = table.getSelectedRow();
        addAction(actions, s[16], s[39],
            (selectedRow == table.getRowCount() - 1) ? this::appendRow :
                this::insertRowBelow);
    }

    // Add remove action for every row but the first
    private void addRemoveAction(List<MenuEntry> actions) {
        int selectedRow = table.getSelectedRow();

        if (selectedRow > 0) {
            String[] s = strings;
            addAction(actions, s[40], s[36], this::removeSelectedRow);
        }
    }

    private void addOpenAction(List<MenuEntry> actions) {
        int selectedRow = table.getSelectedRow();
        TransformKeyframe cc = currentEntry.getItem(selectedRow);
        if (cc != null && cc.isEnabled()) {
            String[] s = strings;

            addAction(actions, s[22], s[51],
                this::openSelectedRow);
        }
    }

    public void addAction(List<MenuEntry> actions, String text, String icon, Runnable action) {
        Messages toolTip = new Messages(text);

        // Add the action to the list
        actions.add(new LabeledItem(toolTip, icon, action));
    }

    @Override
    public boolean render(Graphics2D g, ViewMode viewMode, Viewport2 viewport) {
        if (!isShowing()) return false;

        if (viewport != null && viewport.getCamera() != null && detailed) {
            Vector3Double v = new Vector3Double();
            MutablePoint3d o = new MutablePoint3d();
            Vector3Double d = new Vector3Double();

            viewport.getCamera()
                .getAxes(v, o, d, null);

            if (currentEntry != null)
                currentEntry.draw(g, viewMode, viewport, table.getSelectedRow());
            return true;
        }
        return false;
    }

    @Override
    public boolean isVisibleIn(Viewport2 viewport2) {
        return visible;
    }

    private void closeWithConfirm() {
        int choice = 0;
        if (okEnabled) {
            String[] s = strings;

            choice = JOptionPane.showConfirmDialog(this,
                Messages.get(s[26], new Object[0]), Messages.get(s[11], new Object[0]),
                JOptionPane.OK_CANCEL_OPTION);
        }
        if (choice == JOptionPane.YES_OPTION) {
            dispose();
            setOkEnabled(false);
            restoreRows();
            saveToFile(); // Save after updating data
        }
    }

    public void detachItem(MainFrame6 mainFrame, Row2 segments) {
        Timeline timeline = mainFrame.getStatusMonitor();
        Document5 document = mainFrame.getController();

        timeline.detachTrack(segments);
        // Iterate through all CameraKeys in the Row2
        segments.getKeys().forEach(activeValue -> {
            CameraKey cameraKey = (CameraKey) activeValue;
            // Remove each account associated with the CameraKey
            Account account = cameraKey.getAccount();
            if (account != null) {
                document.removeAccount(account);
            }
        });
        document.removeRow(segments);
        document.update(currentEntry.getSource());
    }

    protected void addWindowCloseListener() {
        addWindowListener(new SaveOnCloseListener(this));
    }

    public void closeForItem(@TypeUseAnnotation Document2 source) {
        if (currentEntry == null) return;
        Timeline timeline = MainFrame6.getInstance()
            .getStatusMonitor();
        TimerDialog timePanel = timeline.getWindow();
        // Only react to the item this dialog is editing
        if (!source.equals(currentEntry.getSource())) return;


        if (timePanel.isShowing()) {
            timeline.stop();
            timeline.getWindow()
                .dispose();
        }

        if (this.isShowing()) closeWithConfirm();
    }

    @Override
    public boolean isInRange(long startTime0Hz, long endTime0Hz) {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void link(PlaybackState css, PlaybackState end) {
    }

    @Override
    public void attach(PairVisitor seg) {
        if (seg instanceof Row2) {
            Row2 segments = (Row2) seg;
            Timeline timeline = MainFrame6.getInstance()
                .getStatusMonitor();

            if (segments.equals(currentEntry.getResult())) {
                Document2 source = currentEntry.getSource();

                // Mark the source as edited while detaching, then restore its state
                boolean wasEditing = source != null && source.isEditing();
                if (source != null) source.setEditing(true);
                detachItem(MainFrame6.getInstance(), segments);
                if (source != null) source.setEditing(wasEditing);

                boolean isWindowActive = timeline.isWindowVisible();

                setChildrenEnabled(this, isWindowActive);
            }
        }
    }

    public boolean saveToFile() {
        String[] s = strings;

        Path path = Paths.get(
            String.format(s[15],
                SelectionManager.getCurrentContext()
                    .getDirectory(),
                s[27]));
        File file = path.toFile();
        Map<String, Object> config = new HashMap<>(1);
        config.put(s[54], true);
        try {
            TokenNode tokenNode =
                new TokenNode(1, getEntryLists());
            return TokenizerFactory.write(file.toPath(), tokenNode);
        } catch (IOException e) {
            Log.LOG.error(e.getMessage());
            return false;
        }
    }

    public List<Chain> getEntryLists() {
        return entryLists;
    }

    public void setEntryLists(List<Chain> entries) {
        entryLists = entries;
    }

    private void registerListeners() {
        AppContext.getInstance().addPayloadListener(this);
        AppContext3.getInstance().addOptionsListener(this);
    }

    private Chain findEntry(Document2 item) {
        if (item == null) return null;

        Chain entry = null;

        // Lookup existing entry (keyed by source)
        if (!CollectionUtil.isEmpty(entryLists)) {
            for (Chain e : entryLists) {
                if (e.getSource() == item) {
                    entry = e;
                    break;
                }
            }
        }

        // Handle case where entry exists for current session
        if (entry == null && currentEntry != null) {
            if (currentEntry.getSource() == item) {
                entry = currentEntry;
            }
        }
        return entry;
    }

    public boolean removeEntry(@TypeUseAnnotation Document2 node) {
        // Ensure we have a valid entry for the removed node
        Chain entry = findEntry(node);
        if (entry == null) return false;

        // Remove from the list of entries
        if (!CollectionUtil.isEmpty(entryLists)) entryLists.remove(entry);

        // Detach every row that holds the entry's result
        for (Row2 segments : MainFrame6.getInstance()
            .getController()
            .findRows(segments -> segments.equals(entry.getResult()))) {
            detachItem(MainFrame6.getInstance(), segments);
        }

        // Clear references if they point to the removed entry
        if (currentEntry == entry && visible) {
            hideDialog();
            currentEntry = null;
            currentItem = null;
        }
        // Persist changes to disk
        saveToFile();

        return true;
    }

    @Override
    public void onPayload(Binding binding) {
        switch (binding.getConfig()) {
            case ITEM_DELETED: {
                Item2 h1 = binding.getHandler();
                if (h1 != null) {
                    closeForItem(h1);
                    removeEntry(h1);
                }
                break;
            }
            case MATRIX_MODIFIED: {
                Item2 h1 = binding.getHandler();
                if (h1 == null || h1.isEditing()) return;
                Chain cb = findEntry(h1);
                if (cb == null) return;

                Matrix4 s1 = h1.getMatrixRelativeTo(cb.getParent());
                Matrix4 selected = h1.getMatrixRelativeTo(h1.getProperties());
                // Combine the current transform with the inverted stored one
                Matrix4 effExpTransform = TransformUtil.multiply(new Matrix4[]{selected,
                    TransformUtil.invert(s1)});
                if (effExpTransform != null) {
                    Log.LOG.debug(strings[57] + h1.getDisplayName() + strings[7] + effExpTransform);
                    cb.setMatrix(TransformUtil.invert(effExpTransform));
                    cb.setParent(propertiesOf(h1));
                    saveToFile(); // Save after updating data
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onOptionsChanged(Options3 configBuilder) {
        switch (configBuilder.getSource()) {
            case GROUP_REMOVED: {
                ItemNode n = configBuilder.getOwner();
                if (n == null) return;

                Item3 h1 = n.getItem();
                if (h1 == null) return;

                closeForItem(h1);
                removeEntry(h1);
                break;
            }
            case GROUPS_REMOVED: {
                List<? extends Document2> added = configBuilder.getAdded();
                List<? extends Document2> removed = configBuilder.getRemoved();
                Set<Document2> affected = new HashSet<>();

                if (!CollectionUtil.isEmpty(added)) affected.addAll(added);

                if (!CollectionUtil.isEmpty(removed)) affected.addAll(removed);

                for (Document2 item : affected) {
                    closeForItem(item);
                    removeEntry(item);
                }
                break;
            }
            case MATRIX_MODIFIED: {
                ItemNode n = configBuilder.getOwner();

                Document2 g = n != null ? n.getItem() : null;
                if (g == null || g.isEditing()) return;

                Chain cb = findEntry(g);
                if (cb == null) return;
                if (configBuilder.getSource() == ChangeType.MATRIX_MODIFIED) {
                    switch (configBuilder.getStatus()) {
                        case END:
                            Matrix4Double exp = configBuilder.hasMatrix() ? configBuilder.getMatrix() : null;
                            Matrix4 s3 = exp != null ? new Matrix4(exp) : null;
                            if (s3 != null) {
                                cb.setMatrix(TransformUtil.invert(s3));
                                cb.setParent(propertiesOf(g));
                                saveToFile(); // Save after updating data
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
