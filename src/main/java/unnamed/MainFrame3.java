/*
 * Builds and runs a main window that shows a tree-backed, sortable and filterable table of model
 * items, optionally beside a 3D detail view in a split pane. The constructor wires a Page
 * controller between the context, the table and the selection manager, then lays out a toolbar, a
 * filter panel and the table. Selection events go through onSelectionChanged, setFocusNode and
 * refreshTree to highlight the chosen node and its parent in the detail view, shaped by three
 * toolbar toggles. describe turns progress reports into progress-bar tasks queued on the Swing
 * event thread. The static launch-argument array decides whether setVisible keeps the frame
 * registered and whether describe returns early. Display strings are taken by index from a table
 * built once in a static initializer.
 */
package unnamed;

import filter.IsolationMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class MainFrame3 extends JFrame implements ErrorListener, KeyFilter, SelectionListener, NodeListener2 {
    public static final double DEFAULT_RATIO = 0.5;
    public static final String DEFAULT_LABEL;
    public static final int INITIAL_STATE = 0;
    /**
     * Set by every constructor call, so it holds the most recently built frame and stays null
     * until one exists.
     */
    private static MainFrame3 instance;
    /**
     * Stays null unless split view was enabled at construction, so every detail-view method first
     * checks it and does nothing without it.
     */
    private FlyWalkView3D detailPanel;
    Item2 selectedNode; // Track selected node
    private Item2 parentNode; // Track parent node

    public Page controller;
    AppContext context = null;
    GroupedLog preferences = new GroupedLog();
    private String path = "";
    ProgressPanel eventBus = new ProgressPanel();

    boolean keyFilterEnabled = false;
    long startTime;
    private PropertyStore options = new PropertyStore();

    private JRadioButton primaryButton = null;
    private JRadioButton secondaryButton = null;
    private JRadioButton tertiaryButton = null;

    private boolean selectionEnabled = true;
    private boolean trackingEnabled = true;
    private boolean parentEnabled = true;

    public static MainFrame3 getInstance() {
        return instance;
    }

    public Item2 getSelectedNode() {
        return selectedNode;
    }

    public AppContext getContext() {
        return context;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public boolean isParentEnabled() {
        return parentEnabled;
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    public void setTrackingEnabled(boolean enabled) {
        this.trackingEnabled = enabled;
    }

    public void setParentEnabled(boolean enabled) {
        this.parentEnabled = enabled;
    }

    /**
     * Order matters here: the controller must load the model and build its tree before the tree
     * model and table are created from it, and the table must exist before the filter panel is
     * bound to it.
     */
    public MainFrame3(AppContext context, PropertyStore settings, String path, PropertyStore options) {

        Document3 scene = SelectionManager.getCurrentContext();
        String[] launchArgs = MainFrame3.getLaunchArgs();
        DataSet nodes = scene.getDataSet();

        Log.LOG.info(lookupTable[25]);
        // Published before any listener is attached, so callbacks fired during construction can
        // already reach this frame through getInstance.
        instance = this;

        this.setAlwaysOnTop(false);
        this.context = context;
        this.path = path;
        this.options = options;

        addWindowListener(new WindowCloseHandler(this));
        addWindowFocusListener(new WindowFocusHandler(this));
        URL url = ResourceLocator.toUrl(lookupTable[6]);
        // With no icon resource the URL is null and the icon image is left null instead of loading
        // from a null URL.
        Image img = url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
        setIconImage(img);

        controller = new Page(this.context, this);
        context.setPage(controller);
        AppContext3.getRoot().addListener((RootListener) controller);
        controller.setOwner(this);
        controller.loadModel(nodes);
        SceneNode tree = controller.createTree();

        String[] nameList = ViewSettings.getNameList();
        String text = "";
        // The names are joined one per line for the log, so ["a","b"] gives "a\nb\n"; a null list
        // logs nothing after the prefix.
        if (nameList != null) {
            for (String name : nameList) {
                text += name + "\n";
            }
        }
        Log.LOG.info(lookupTable[27] + text);

        boolean compact = ViewSettings.isCompact();
        int columnCount = ViewSettings.getColumnCount();
        PropertyStore dataMap = StringTables.parseMap(nameList);
        PropertyStore userMap = StringTables.parseConfig(nameList);

        ArrayList filters = ViewSettings.getFilters();
        PropertyStore optionMap = ViewSettings.getOptionMap();

        ItemTreeModel model = new ItemTreeModel(tree, nameList);
        model.addTreeModelListener(new TreeListener());

        ColumnTableView table = new ColumnTableView(controller, model,
            this.options, compact, columnCount, dataMap, userMap,
            filters, optionMap);
        // Register the table with the controller
        controller.setTable(table);
        SelectionManager.getInstance().addListener(table);
        // Pass the context settings to the table
        table.setSettings(context.getSettings());
        // Enable automatic sorting
        table.setAutoCreateRowSorter(true);
        // Initialize the FilterPanel with the table
        String[] nameArray = context.getFieldNames();
        String filterText = ViewSettings.getFilterText();
        // A non-null filter text replaces the context's field names, split into single characters,
        // so "abc" gives ["a","b","c"].
        if (filterText != null) {
            nameArray = filterText.split("");
        }
        FilterPanel filterPanel = new FilterPanel(context, nameArray);
        filterPanel.setTable(table);
        // Assemble the UI layout
        JPanel panel = new JPanel(new BorderLayout());
        // An empty table entry becomes a null constraint, which BorderLayout places in the centre
        // region.
        panel.add(filterPanel, lookupTable[9].isEmpty() ? null : lookupTable[9]);
        JScrollPane scrollPane = new JScrollPane(table);
        panel.add(scrollPane, lookupTable[5].isEmpty() ? null : lookupTable[5]);
        JToolBar toolBar = createToolBar();
        // The two-argument add(String, Component) takes the region name first; a null name again
        // means the centre region.
        getContentPane().add(lookupTable[12].isEmpty() ? null : lookupTable[12], toolBar);

        if (ViewSettings.splitView) {
            // Builds the detail view first, because the split pane needs the detailPanel field to
            // be set.
            createDetailPanel();
            // Create JSplitPane with Table (Left) & Detail Panel (Right)
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                panel, detailPanel
            );
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(0.6);
            // A resize weight of 0.25 gives the table a quarter of any extra width when the window
            // grows and the detail view the rest.
            splitPane.setResizeWeight(0.25);
            getContentPane().add(lookupTable[17].isEmpty() ? null : lookupTable[17], splitPane);

            if (launchArgs == null) {
                getContentPane().add(lookupTable[17].isEmpty() ? null : lookupTable[17], panel);
            }
        } else {
            getContentPane().add(lookupTable[17].isEmpty() ? null : lookupTable[17], panel);
        }
        setTitle(Messages.format(lookupTable[2], new Object[0]));
        // The frame is only hidden on close, never disposed, so showWindow can display it again
        // with its state intact.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        pack();
        // Overrides the size chosen by pack with a fixed 1300 by 800 window.
        setSize(1300, 800);

        setLocationRelativeTo(context.getMainComponent());

        Settings4[] activeSchema = Settings4.getCurrent();
        if (activeSchema == null) {
            // Without an active schema the launch arguments are set to a non-null four-slot array,
            // which changes how setVisible and describe behave later.
            setLaunchArgs(new String[4]);
        }
    }

    /**
     * Configures the embedded 3D view for manual picking, with no grid or ruler, shadows on and
     * lighting off, then subscribes it, its renderer and an adapter to context events so it
     * follows document changes.
     */
    private void createDetailPanel() {
        this.detailPanel = new FlyWalkView3D(
                context, PickMode.MANUAL, true, null);
        detailPanel.enableOption(lookupTable[26]);
        detailPanel.setHeaderVisible(false);
        detailPanel.setPreset(Preset.SCAN, false, true);
        detailPanel.setPreset(Preset.UHD, false, true);
        detailPanel.setPreset(Preset.SCANUHD, false, true);

        detailPanel.setGridVisible(false);
        detailPanel.setRulerVisible(false);

        detailPanel.setShadowsEnabled(true);
        detailPanel.setLightingEnabled(false);

        // A 20 by 20 minimum lets the split-pane divider shrink the detail view almost completely.
        detailPanel.setMinimumSize(new Dimension(20, 20));

        String title = lookupTable[22];
        detailPanel.setLabel(title);
        detailPanel.setIconName(lookupTable[15]);
        detailPanel.setDockSide(DockSide.TOP);

        context.addListener((ContextListener) detailPanel);
        RenderStyle2 style = RenderStyle2.ESON;
        detailPanel.getRenderContext().setStyle(style);
        context.addListener(detailPanel.getRenderContext()
                .getRenderer());
        context.addListener(detailPanel);
        ViewListenerAdapter adapter = new ViewListenerAdapter(detailPanel);
        AppContext.getInstance().register(adapter);
    }

    /**
     * Clears any drawing held by the renderer registered under the item's path key; nothing
     * happens for a null item, an unknown key or a missing detail view.
     */
    private void clearHighlight(Item2 item) {
        if (detailPanel == null) return;

        if (item != null) {
            Renderer renderer = detailPanel.getRenderContext().getRenderer().lookup(item.getPathKey());
            if (renderer != null) renderer.clear();
        }
    }

    /**
     * Redraws one item in isolation: the renderer found under its path key is cleared, the item's
     * valid bounds are enlarged by 0.5, and only when that region yields actual changes is an
     * isolating state applied to the renderer.
     */
    private void highlightNode(Item2 item) {
        if (detailPanel == null) return;

        if (item != null) {
            Renderer renderer = detailPanel.getRenderContext().getRenderer().lookup(item.getPathKey());
            if (renderer != null) {
                renderer.clear();
                BoundingBox2 box = item.getBounds();
                if (BoundingBox2.isValid(box)) {
                    box.expand(0.5);
                    ChangeResult result = ChangeResult.compute(box, item.getDocument());
                    if (result != null && result.hasChanges()) {
                        AppState appState = new AppState(item.getDocument() == null ? null : item.getDocument().getScene(),
                                null, true, lookupTable[11]);
                        appState.applyIsolation(result, IsolationMode.ISOLATE);
                        renderer.setState(appState, true);
                    }
                }
            }
        }
    }

    /**
     * Forwards the bounds to the detail view; without split view the filter is dropped.
     */
    public void applyFilter(Bounds2 bounds) {
        if (detailPanel == null) {
            return;
        }
        detailPanel.applyFilter(bounds);
    }

    /**
     * Before showing, the detail view is activated and pointed at the current document so it
     * renders the right scene; hiding only changes visibility.
     */
    public void showWindow(boolean show) {
        Document3 scene = SelectionManager.getCurrentContext();
        if (show) {
            if (detailPanel != null) {
                detailPanel.setActive(show);
                // Assign scene context
                detailPanel.setContext(scene);
            }
        }
        setVisible(show);
    }

    /**
     * Builds two bordered groups: three 26-pixel radio toggles whose starting state mirrors the
     * selection, tracking and parent flags, and an export-report button.
     */
    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);
        Messages mode = null;
        String selectionText = lookupTable[3];

        JToolBar selectionGroup = new JToolBar();
        selectionGroup.setBorder(BorderFactory.createCompoundBorder(
            new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

        int size = 26;
        Messages group = Messages.DEFAULT_GROUP;
        String tag = lookupTable[0];
        String description = lookupTable[13];
        JRadioButton primaryButton = ButtonFactory.createRadioButton(
            group, tag, description, description, description,
            selectionText, null, new ToggleVisibleAction(this, ""),
            mode, size
        );
        selectionGroup.add(primaryButton);
        this.primaryButton = primaryButton;
        // The button starts in the flag's current state so the toggle and the field agree from the
        // first display.
        this.primaryButton.setSelected(isSelectionEnabled());

        tag = lookupTable[18];
        description = tag;
        JRadioButton secondaryButton = ButtonFactory.createRadioButton(
            group, tag, description, description, description,
            selectionText, null, new ToggleTrackingAction(this, ""),
            mode, size
        );
        selectionGroup.add(secondaryButton);
        this.secondaryButton = secondaryButton;
        this.secondaryButton.setSelected(isTrackingEnabled());

        tag = lookupTable[24];
        JRadioButton tertiaryButton = ButtonFactory.createRadioButton(
            group, tag, lookupTable[21],
            lookupTable[16],
            lookupTable[8],
            selectionText, null, new ToggleEnabledAction(this, ""),
            mode, size
        );
        selectionGroup.add(tertiaryButton);
        this.tertiaryButton = tertiaryButton;
        this.tertiaryButton.setSelected(isParentEnabled());

        toolBar.add(selectionGroup);
        toolBar.addSeparator();

        JToolBar generateGroup = new JToolBar();
        generateGroup.setBorder(BorderFactory.createCompoundBorder(
            new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

        ExportReportAction plotAction = new ExportReportAction(this, "");
        String[] labels = new String[]{
            lookupTable[4]
        };
        generateGroup.add(ButtonFactory.createButton(
            null, ButtonFactory.createLabel(labels), selectionText, null, plotAction, mode, size
        ));
        toolBar.add(generateGroup);
        toolBar.addSeparator();
        toolBar.invalidate();

        return toolBar;
    }

    /**
     * Reads progress values from the report's property store; each cast unboxes, so a missing key
     * throws NullPointerException and a value of another type throws ClassCastException.
     */
    @Override
    public void describe(VersionInfo2 info) {

        String[] launchArgs = MainFrame3.getLaunchArgs();
        PropertyStore source = info.getSource();
        TaskChain chain = (TaskChain)
                source.getValue(lookupTable[1]);
        int count = (Integer)
                source.getValue(lookupTable[10]);
        int event = (Integer)
            source.getValue(lookupTable[20]);
        int percent = (Integer)
            source.getValue(lookupTable[23]);
        double taskCount = (Double)
            source.getValue(lookupTable[19]);
        if (eventBus != null) {
            // Event 3 queues hiding of the progress display; when launch arguments are set it then
            // stores the task count and returns, skipping the reset and update below.
            if (event == 3) {
                SwingUtilities.invokeLater(
                    new HideProgressTask(this));
                if (launchArgs != null) {
                    source.put(lookupTable[14], taskCount);
                    return;
                }
            }
            SwingUtilities.invokeLater(
                new ResetProgressTask(this));
            // The fraction becomes a percentage, so 0.42 is shown as 42, truncated toward zero.
            SwingUtilities.invokeLater(
                new SetProgressTask(this,
                    (int) (100 * taskCount)));
        }
        // The task count is written back under a separate key on both return paths.
        source.put(lookupTable[14], taskCount);
    }

    /**
     * Showing registers the frame with the application context, but when launch arguments are null
     * it is unregistered again at once, so registration only lasts while launch arguments are set.
     */
    @Override
    public void setVisible(boolean value) {

        String[] launchArgs = MainFrame3.getLaunchArgs();

        if (value) {
            AppContext.getInstance().register(this);

            if (launchArgs == null) {
                AppContext.getInstance().unregister(this);
            }
        } else {
            AppContext.getInstance().unregister(this);
        }
        super.setVisible(value);
    }

    /**
     * Reports a match only while the key filter is enabled and only for Home, End or one of the
     * four arrow keys; every other case returns false.
     */
    @Override
    public boolean matchesKey(KeyEvent event) {
        if (keyFilterEnabled) {
            switch (event.getKeyCode()) {
                case KeyEvent.VK_END:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_DOWN:
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A null or non-selectable node clears both the selection and the parent, so refreshTree then
     * sends an empty set.
     */
    public void setFocusNode(Item2 newNode) {
        // Validate the node before setting it
        this.selectedNode = (newNode != null && newNode.isSelectable()) ? newNode : null;
        // the parent of an item is a group (Item3); it is highlighted only when it is also an Item2
        Object parent = (this.selectedNode != null) ? this.selectedNode.getParentItem() : null;
        this.parentNode = (parent instanceof Item2) ? (Item2) parent : null;
        refreshTree(true);
    }

    /**
     * Gathers the selected node and its parent as the toggles allow; the set drops a parent equal
     * to the selected node, and with nothing selected the current document is used as context so
     * the view is cleared against it.
     */
    public void refreshTree(boolean root) {
        if (detailPanel == null) return;

        Set<Item2> nodes = new HashSet<>();
        if (selectedNode != null) {
            if (selectionEnabled) {
                nodes.add(selectedNode);
            }
            if (parentEnabled) {
                if (parentNode != null) {
                    nodes.add(parentNode);
                }
            }
        }
        Document3 context = (selectedNode != null) ?
                selectedNode.getDocument() :
                SelectionManager.getCurrentContext();
        boolean exclusive = false;
        detailPanel.applySelection(
                nodes, context, exclusive);
        // Passing true also refreshes the render context so the new selection is redrawn at once.
        if (root) {
            detailPanel.getRenderContext()
                    .refresh();
        }
    }

    /**
     * Only SELECTION_CHANGED events move the focus; the first node of the changed set becomes the
     * focused node.
     */
    @Override
    public void onSelectionChanged(SelectionModel modified) {
        EventType event = modified.getState();
        switch (event) {
            case SELECTION_CHANGED:
                Item2 node = CollectionUtil.firstElement(modified.getNodeSet());
                setFocusNode(node);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdd(PropertyHolder notice) {
    }

    @Override
    public void onUpdate(PropertyHolder notice) {
    }

    @Override
    public void onRemove(PropertyHolder notice) {
    }

    public void onCleared(NodeNotice notice) {
    }

    public void onClosed(NodeNotice notice) {
    }

    /**
     * Shared by all frames; the static initializer sets it before any constructor runs, and its
     * null-ness steers the constructor, setVisible and describe.
     */
    private static String[] launchArgs;
    public static void setLaunchArgs(String[] args) {
        launchArgs = args;
    }

    public static String[] getLaunchArgs() {
        return launchArgs;
    }

    /**
     * Fills a 28-slot string table: when the encoded source is non-empty it is cut into chunks,
     * each chunk's length read from the character after the previous chunk, and each decoded chunk
     * is stored in turn; after the first source a second source with its own key and first chunk
     * length is read.
     */
    private static final String[] lookupTable; static {
        final String[] strings = new String[28];
        int count = 0;
        setLaunchArgs(new String[3]);
        String source = "";
        int length = "".length();
        int tail = 15;
        int current = -1;
        int key = 45;
        boolean lastSource = false;
        // When the source is empty every slot is filled directly and the decode loop is skipped.
        if (source.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            current++;
            char[] chunk = source.substring(current, current + tail).toCharArray();
            int head = 0;
            // each character is xored with the chunk key and a seven-step mask
            do {
                int mask;
                switch (head % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                // Each character is xored with the source key combined with a mask picked by its
                // position modulo 7.
                chunk[head] = (char) (chunk[head] ^ (key ^ mask));
                head++;
            } while (head < chunk.length);
            String text = new String(chunk).intern();
            strings[count++] = text;
            // Moves past the chunk to the character that holds the next chunk's length.
            current += tail;
            if (current < length) {
                tail = source.charAt(current);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            length = "".length();
            tail = 12;
            current = -1;
            key = 38;
            lastSource = true;
        }
        lookupTable = strings;
        // Assigned here because the constant depends on the table being filled first.
        DEFAULT_LABEL = lookupTable[7];
    }
}
