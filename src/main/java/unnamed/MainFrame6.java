package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class MainFrame6 extends JFrame implements ColumnListener, GraphListener, TimelineView {
    protected static final String[] defaultKeys;
    protected static final String[] fallbackKeys;
    private static final String[] STRINGS;

    Owner dataPanel = null;
    private AppContext2 config = null;
    Document5 controller = null;
    JToggleButton alwaysOnTopButton = null;

    private PropertyStore settings = new PropertyStore();
    private JScrollPane mainScrollPane;
    boolean loaded = false;

    private JTabbedPane tabbedPane;

    private HashMap<String, Integer> tabIndexByKey = new HashMap<>();
    private ProjectTreeTable2 firstTable;
    private ReferenceTree secondTable;
    private ColumnContextTree thirdTable;

    private PopupTreeTable fourthTable;
    private EventTreeTable fifthTable;
    DetailPanel detailPanel = null;
    Timeline statusMonitor;
    JButton toggleButton;

    public Owner getDataPanel() {
        return dataPanel;
    }

    public AppContext2 getConfig() {
        return config;
    }

    /** As a timeline window: the planning it shows. */
    @Override
    public Document5 getProject() {
        return controller;
    }

    public Document5 getController() {
        return controller;
    }

    public JScrollPane getMainScrollPane() {
        return mainScrollPane;
    }

    public HashMap<String, Integer> getTabIndexByKey() {
        return tabIndexByKey;
    }

    public ProjectTreeTable2 getFirstTable() {
        return firstTable;
    }

    public ReferenceTree getSecondTable() {
        return secondTable;
    }

    public PopupTreeTable getFourthTable() {
        return fourthTable;
    }

    public EventTreeTable getFifthTable() {
        return fifthTable;
    }

    public DetailPanel getDetailPanel() {
        return detailPanel;
    }

    public Timeline getStatusMonitor() {
        return statusMonitor;
    }

    public NodeTree getSeventhTable() {
        return seventhTable;
    }

    public DialogTree getEighthTable() {
        return eighthTable;
    }

    private ItemTreeModel treeModel;
    private ContextMenuTree sixthTable;
    private NodeTree seventhTable;
    private DialogTree eighthTable;

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }


    public boolean isLoaded() {
        return loaded;
    }


    private void setFrameRate(float frameRate) {
        float minFrameRate = 0.1F;  // Minimum frame rate in Hz
        float maxFrameRate = 60.0F; // Maximum frame rate in Hz

        // Clamp the frame rate to be within a reasonable interval
        frameRate = CollectionUtil.clamp(frameRate, minFrameRate, maxFrameRate);
        this.frameIntervalNanos = (long) ((1.0F / frameRate) * 1e9F); // Convert frame rate to nanoseconds
    }

    public String getSettingSuffix(final String field) {
        if (settings == null) return "";

        final String label = (String) settings.get(field);
        if (label == null) return "";
        final String parts = label.replace("", "");
        final String[] split = parts.split(STRINGS[49]);
        return split[split.length - 1];
    }

    public String getSettingHead(final String field) {
        State[] state = Document5.currentState();

        String head = "";

        if (settings == null) return "";
        final String label = (String) settings.get(field);
        if (label == null) return "";
        final String parts = label.replace("", "");
        final String[] split = parts.split(STRINGS[103]);

        head = split[0];
        for (int i = 1; i < split.length - 1; i++) {
            head += "" + split[i];
        }

        return head + "";

    }

    private static MainFrame6 instance;

    public static MainFrame6 getInstance() {
        return instance;
    }

    /** Closes the window; the next planning window is made anew (with the licence then held). */
    @Override
    public void dispose() {
        super.dispose();
        synchronized (MainFrame6.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public static final String label;
    public MainFrame6(AppContext2 config, final PropertyStore settings) {
        super();
        State[] state = Document5.currentState();
        synchronized (MainFrame6.class) {
            if (instance != null) {
                throw new IllegalStateException(STRINGS[67]);
            }
            instance = this;
        }

        this.settings = settings;

        this.config = config;
        this.config.setFrame(this);
        this.controller = new Document5(this.config);
        this.config.attach(this.controller);
        Application.getInstance().addListener(this.controller);
        Application.getInstance().addListener(this);
        this.controller.addListener((ColumnListener) this);

        // ***** DEFAULT WINDOW BOUNDS ***** //
        setBounds(0, 0, 1000, 1000);

        setTitle(STRINGS[165]);
        URL iconLocation = ResourceLocator.toUrl(STRINGS[23]);
        if (iconLocation != null) setIconImage(Toolkit.getDefaultToolkit().getImage(iconLocation));
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        int p_fps = 30;
        setFrameRate(p_fps);

        {
            // First table
            Schedule domain = this.controller.getModel();
            SceneNode root = domain.buildTree();
            String[] properties = AppConfig2.getPrimaryArray();
            boolean isDirtyChild = AppConfig2.isPrimaryActive();
            int id = AppConfig2.getPrimarySize();
            AppConfig2.getPrimaryLabel();

            PropertyStore normal = StringTables.parseMap(properties);
            PropertyStore view = StringTables.parseConfig(properties);

            ArrayList visible = AppConfig2.getPrimaryEntries();
            PropertyStore sortIndices = AppConfig2.getPrimaryConfig();

            var treeModel1 = new ItemTreeModel(root, properties);
            treeModel1.addTreeModelListener(new TreeListener());

            var tt1 = new ColumnTree(domain, treeModel1, properties, AppConfig2.config, isDirtyChild, id, normal, view, visible, sortIndices);
            int columnIndex = tt1.getProgressColumn();

            if (columnIndex != -1) {
                TreeProgressCellRenderer p_renderer = new TreeProgressCellRenderer(tt1);
                try {
                    tt1.getColumnModel().getColumn(columnIndex).setCellRenderer(p_renderer);
                } catch (Exception ex) {
                    Log.LOGGER.debug(Log.describe(ex));
                }
            }

            this.controller.addListener(tt1);

            URL expandedIconLocation = ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[138]));
            Icon expandedIcon = Painter.loadIcon(expandedIconLocation, 20);
            tt1.setExpandedIcon(expandedIcon);

            URL collapseIconLocation = ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[76]));
            Icon collapseIcon = Painter.loadIcon(collapseIconLocation, 20);
            tt1.setCollapsedIcon(collapseIcon);

            // Enable automatic row sorting
            tt1.setAutoCreateRowSorter(true);

            // Filter keys, overridable from the standard settings
            String[] keysArray = defaultKeys;
            String standardKeys = (String) AppConfig2.config.getValue(STRINGS[15]);
            if (standardKeys != null) {
                String[] split = standardKeys.split("");
                keysArray = split;
            }
            FilterPanel filterPanel = new FilterPanel(this.config, keysArray);
            filterPanel.setTable(tt1);

            JPanel panel1 = new JPanel(new BorderLayout());
            panel1.add(filterPanel, STRINGS[158].isEmpty() ? null : STRINGS[158]);
            panel1.add(new JScrollPane(tt1), STRINGS[16].isEmpty() ? null : STRINGS[16]);

            // Second table
            ColumnProvider contextNode = this.controller.getContextNode();
            SceneNode contextRoot = contextNode.toTree();
            String[] contextProperties = AppConfig2.getSecondaryArray();
            boolean contextFlag = AppConfig2.isSecondaryActive();
            int contextId = AppConfig2.getSecondarySize();
            AppConfig2.getSecondaryLabel();

            PropertyStore contextNormal = StringTables.parseMap(contextProperties);
            PropertyStore contextView = StringTables.parseConfig(contextProperties);
            AppConfig2.getSecondaryEntries();
            AppConfig2.getPrimaryConfig();

            this.treeModel = new ItemTreeModel(contextRoot, contextProperties);
            treeModel1.addTreeModelListener(new TreeListener());

            this.thirdTable = new ColumnContextTree(
                    contextNode,
                    this.treeModel,
                    contextProperties,
                    AppConfig2.config,
                    contextFlag,
                    contextId,
                    contextNormal,
                    contextView,
                    null,
                    null
            );
            int contextColumn = this.thirdTable.getProgressColumn();
            if (contextColumn != -1) {
                TreeProgressCellRenderer contextRenderer = new TreeProgressCellRenderer(this.thirdTable);
                try {
                    this.thirdTable.getColumnModel().getColumn(contextColumn).setCellRenderer(contextRenderer);
                } catch (Exception ex) {
                    Log.LOGGER.debug(Log.describe(ex));
                }
            }

            // Register the table with the controller
            this.controller.addListener(this.thirdTable);

            this.thirdTable.setExpandedIcon(
                    Painter.loadIcon(
                            ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[34])),
                            20
                    )
            );
            this.thirdTable.setCollapsedIcon(
                    Painter.loadIcon(
                            ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[17])),
                            20
                    )
            );

            this.thirdTable.setAutoCreateRowSorter(true);

            String[] contextKeys = fallbackKeys;
            String configuredContextKeys = (String) AppConfig2.config.getValue(STRINGS[50]);
            if (configuredContextKeys != null) {
                String[] split = configuredContextKeys.split("");
                contextKeys = split;
            }

            FilterPanel contextFilterPanel = new FilterPanel(this.config, contextKeys);
            contextFilterPanel.setTable(this.thirdTable);

            JPanel contextPanel = new JPanel(new BorderLayout());
            contextPanel.add(contextFilterPanel, STRINGS[42].isEmpty() ? null : STRINGS[42]);
            contextPanel.add(new JScrollPane(this.thirdTable), STRINGS[186].isEmpty() ? null : STRINGS[186]);

            // Third table
            RecordCollection referenceSource = this.controller.getReferenceSource();
            SceneNode referenceRoot = referenceSource.buildView();
            String[] referenceProperties = AppConfig2.getTertiaryArray();
            boolean referenceFlag = AppConfig2.isTertiaryActive();
            int referenceId = AppConfig2.getTertiarySize();
            AppConfig2.getTertiaryLabel();

            PropertyStore referenceNormal = StringTables.parseMap(referenceProperties);
            PropertyStore referenceView = StringTables.parseConfig(referenceProperties);
            AppConfig2.getSecondaryEntries();
            AppConfig2.getPrimaryConfig();

            treeModel = new ItemTreeModel(referenceRoot, referenceProperties);
            treeModel1.addTreeModelListener(new TreeListener());

            this.secondTable = new ReferenceTree(
                    referenceSource,
                    treeModel,
                    referenceProperties,
                    AppConfig2.config,
                    referenceFlag,
                    referenceId,
                    referenceNormal,
                    referenceView,
                    null,
                    null
            );
            int referenceColumn = this.secondTable.getProgressColumn();
            if (referenceColumn != -1) {
                TreeProgressCellRenderer referenceRenderer = new TreeProgressCellRenderer(this.secondTable);
                try {
                    this.secondTable.getColumnModel().getColumn(referenceColumn).setCellRenderer(referenceRenderer);
                } catch (Exception ex) {
                    Log.LOGGER.debug(Log.describe(ex));
                }
            }

            // Register the table with the controller
            this.controller.addListener(this.secondTable);

            this.secondTable.setExpandedIcon(
                    Painter.loadIcon(
                            ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[34])),
                            20
                    )
            );
            this.secondTable.setCollapsedIcon(
                    Painter.loadIcon(
                            ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[17])),
                            20
                    )
            );

            this.secondTable.setAutoCreateRowSorter(true);

            String[] referenceKeys = fallbackKeys;
            String configuredReferenceKeys = (String) AppConfig2.config.getValue(STRINGS[32]);
            if (configuredReferenceKeys != null) {
                String[] split = configuredReferenceKeys.split("");
                referenceKeys = split;
            }

            FilterPanel referenceFilterPanel = new FilterPanel(this.config, referenceKeys);
            referenceFilterPanel.setTable(this.secondTable);

            JPanel referencePanel = new JPanel(new BorderLayout());
            referencePanel.add(referenceFilterPanel, STRINGS[42].isEmpty() ? null : STRINGS[42]);
            referencePanel.add(new JScrollPane(this.secondTable), STRINGS[186].isEmpty() ? null : STRINGS[186]);

            {
                // Fourth table
                ProjectContext context = this.controller.getProjectContext();
                this.controller.addListener(context);

                SceneNode root4 = context.getRoot();
                String[] properties4 = AppConfig2.getQuaternaryArray();
                boolean isDirtyChild4 = AppConfig2.isQuaternaryActive();
                int id4 = AppConfig2.getQuaternarySize();
                AppConfig2.getQuaternaryLabel();

                PropertyStore normal4 = StringTables.parseMap(properties4);
                PropertyStore view4 = StringTables.parseConfig(properties4);

                ArrayList visible4 = AppConfig2.getQuaternaryEntries();
                AppConfig2.getPrimaryConfig();
                ItemTreeModel projectModel = new ItemTreeModel(root4, properties4);
                treeModel1.addTreeModelListener(new TreeListener());

                this.firstTable = new ProjectTreeTable2(
                        context,
                        projectModel,
                        properties4,
                        AppConfig2.config,
                        isDirtyChild4,
                        id4,
                        normal4,
                        view4,
                        visible4,
                        null
                );

                int columnIndex4 = this.firstTable.getProgressColumn();
                if (columnIndex4 != -1) {
                    TreeProgressCellRenderer p_renderer = new TreeProgressCellRenderer(this.firstTable);
                    try {
                        this.firstTable.getColumnModel().getColumn(columnIndex4).setCellRenderer(p_renderer);
                    } catch (Exception ex) {
                        Log.LOGGER.debug(Log.describe(ex));
                    }
                }

                context.setTable(this.firstTable);
                this.controller.addListener(this.firstTable);

                this.firstTable.setExpandedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[34])),
                                20
                        )
                );
                this.firstTable.setCollapsedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[17])),
                                20
                        )
                );
                this.firstTable.setAutoCreateRowSorter(true);

                // Filter for fourth table
                String[] keys3 = fallbackKeys;
                String configured3 = (String) AppConfig2.config.getValue(STRINGS[71]);
                if (configured3 != null) {
                    String[] split = configured3.split("");
                    keys3 = split;
                }
                FilterPanel filterPanel3 = new FilterPanel(this.config, keys3);
                filterPanel3.setTable(this.firstTable);

                JPanel panel4 = new JPanel(new BorderLayout());
                panel4.add(filterPanel3, STRINGS[42].isEmpty() ? null : STRINGS[42]);
                panel4.add(new JScrollPane(this.firstTable), STRINGS[186].isEmpty() ? null : STRINGS[186]);

                // Fifth table
                ModelBroadcaster broadcaster = this.controller.getBroadcaster();
                this.controller.addListener(broadcaster);

                SceneNode test = broadcaster.getRoot();
                String[] propertyNames5 = AppConfig2.getQuinaryArray();
                boolean isExpanded5 = AppConfig2.isQuinaryActive();
                int sortIndex5 = AppConfig2.getQuinarySize();
                AppConfig2.getQuinaryLabel();

                PropertyStore normal5 = StringTables.parseMap(propertyNames5);
                PropertyStore view5 = StringTables.parseConfig(propertyNames5);

                ArrayList list = AppConfig2.getQuinaryEntries();
                PropertyStore sortIndices5 = AppConfig2.getQuinaryConfig();

                ItemTreeModel model0 = new ItemTreeModel(test, propertyNames5);
                treeModel1.addTreeModelListener(new TreeListener());

                this.fourthTable = new PopupTreeTable(broadcaster,
                        model0, propertyNames5, AppConfig2.config,
                        isExpanded5, sortIndex5, normal5, view5, list, sortIndices5);

                int column = this.fourthTable.getProgressColumn();
                if (column != -1) {
                    TreeProgressCellRenderer renderer = new TreeProgressCellRenderer(this.fourthTable);

                    try {
                        this.fourthTable.getColumnModel().getColumn(column).setCellRenderer(renderer);
                    } catch (Exception e5) {
                        Log.LOGGER.debug(Log.describe(e5));
                    }
                }

                broadcaster.setTable(this.fourthTable);
                this.controller.addListener(this.fourthTable);

                this.fourthTable.setExpandedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[34])),
                                20
                        )
                );
                this.fourthTable.setCollapsedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[17])),
                                20
                        )
                );

                this.fourthTable.setAutoCreateRowSorter(true);


                String[] filterKeys = fallbackKeys;
                String configuredKeys = (String) AppConfig2.config.getValue(STRINGS[131]);
                if (configuredKeys != null) {
                    String[] scannerString = configuredKeys.split("");
                    filterKeys = scannerString;
                }

                FilterPanel scanner = new FilterPanel(this.config, filterKeys);
                scanner.setTable(this.fourthTable);

                JPanel southPanel = new JPanel(new BorderLayout());
                southPanel.add(scanner, STRINGS[42].isEmpty() ? null : STRINGS[42]);
                southPanel.add(new JScrollPane(this.fourthTable), STRINGS[186].isEmpty() ? null : STRINGS[186]);

                // Sixth table
                ModelController objectTree = this.controller.getObjectTree();
                this.controller.addListener(objectTree);

                SceneNode object = objectTree.getRoot();
                String[] objectArray = AppConfig2.getSenaryArray();
                boolean objectFlag = AppConfig2.isSenaryActive();
                int objectId = AppConfig2.getSenarySize();
                AppConfig2.getSenaryLabel();

                PropertyStore normal6 = StringTables.parseMap(objectArray);
                PropertyStore view6 = StringTables.parseConfig(objectArray);

                ArrayList objectList = AppConfig2.getSenaryEntries();
                AppConfig2.getPrimaryConfig();
                ItemTreeModel objectModel = new ItemTreeModel(object, objectArray);
                treeModel1.addTreeModelListener(new TreeListener());

                this.fifthTable = new EventTreeTable(
                        objectTree,
                        objectModel,
                        objectArray,
                        AppConfig2.config,
                        objectFlag,
                        objectId,
                        normal6,
                        view6,
                        objectList,
                        null
                );
                int columnIndex6 = this.fifthTable.getProgressColumn();
                if (columnIndex6 != -1) {
                    TreeProgressCellRenderer testinstance = new TreeProgressCellRenderer(this.fifthTable);

                    try {
                        this.fifthTable.getColumnModel().getColumn(columnIndex6).setCellRenderer(testinstance);
                    } catch (Exception e6) {
                        Log.LOGGER.debug(Log.describe(e6));
                    }
                }

                objectTree.setTable(this.fifthTable);
                this.controller.addListener(this.fifthTable);

                this.fifthTable.setExpandedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[34])),
                                20
                        )
                );
                this.fifthTable.setCollapsedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[17])),
                                20
                        )
                );
                this.fifthTable.setAutoCreateRowSorter(true);


                // Filter for sixth table
                String[] keys5 = fallbackKeys;
                String configured5 = (String) AppConfig2.config.getValue(STRINGS[183]);
                if (configured5 != null) {
                    String[] stringBranch = configured5.split("");
                    keys5 = stringBranch;
                }

                FilterPanel panelBranch = new FilterPanel(this.config, keys5);
                panelBranch.setTable(this.fifthTable);

                JPanel panel6 = new JPanel(new BorderLayout());
                panel6.add(panelBranch, STRINGS[42].isEmpty() ? null : STRINGS[42]);
                panel6.add(new JScrollPane(this.fifthTable), STRINGS[186].isEmpty() ? null : STRINGS[186]);

                // Seventh table
                ComponentTree componentTree = this.controller.getComponentTree();
                this.controller.addListener(componentTree);

                SceneNode object7 = componentTree.getRoot();
                String[] componentPropNames = AppConfig2.getSeptenaryArray();
                boolean componentExpanded = AppConfig2.isSeptenaryActive();
                int componentSortIndex = AppConfig2.getSeptenarySize();
                AppConfig2.getSeptenaryLabel();

                PropertyStore normal7 = StringTables.parseMap(componentPropNames);
                PropertyStore view7 = StringTables.parseConfig(componentPropNames);

                ArrayList componentList = AppConfig2.getSeptenaryEntries();
                AppConfig2.getPrimaryConfig();
                ItemTreeModel componentModel = new ItemTreeModel(object7, componentPropNames);
                treeModel1.addTreeModelListener(new TreeListener());

                this.sixthTable = new ContextMenuTree(
                        componentTree,
                        componentModel,
                        componentPropNames,
                        AppConfig2.config,
                        componentExpanded,
                        componentSortIndex,
                        normal7,
                        view7,
                        componentList,
                        null
                );
                int columnIndex7 = this.sixthTable.getProgressColumn();
                if (columnIndex7 != -1) {
                    TreeProgressCellRenderer testinstance2 = new TreeProgressCellRenderer(this.sixthTable);

                    try {
                        this.sixthTable.getColumnModel().getColumn(columnIndex7).setCellRenderer(testinstance2);
                    } catch (Exception e7) {
                        Log.LOGGER.debug(Log.describe(e7));
                    }
                }

                componentTree.setTable(this.sixthTable);
                this.controller.addListener(this.sixthTable);

                this.sixthTable.setExpandedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[34])),
                                20
                        )
                );
                this.sixthTable.setCollapsedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[17])),
                                20
                        )
                );
                this.sixthTable.setAutoCreateRowSorter(true);


                // Filter for seventh table
                String[] componentKeys = fallbackKeys;
                String configuredKeys7 = (String) AppConfig2.config.getValue(STRINGS[149]);
                if (configuredKeys7 != null) {
                    String[] scanner7 = configuredKeys7.split("");
                    componentKeys = scanner7;
                }

                FilterPanel componentFilterPanel = new FilterPanel(this.config, componentKeys);
                componentFilterPanel.setTable(this.sixthTable);

                JPanel componentPanel = new JPanel(new BorderLayout());
                componentPanel.add(componentFilterPanel, STRINGS[42].isEmpty() ? null : STRINGS[42]);
                componentPanel.add(new JScrollPane(this.sixthTable), STRINGS[186].isEmpty() ? null : STRINGS[186]);


                // Eighth table
                ItemTree listenerBroadcaster = this.controller.getListenerBroadcaster();
                this.controller.addListener(listenerBroadcaster);

                SceneNode object8 = listenerBroadcaster.getRoot();
                String[] listenerPropNames = AppConfig2.getOctonaryArray();
                AppConfig2.isOctonaryActive();
                int listenerSortIndex = AppConfig2.getOctonarySize();
                AppConfig2.getOctonaryLabel();

                PropertyStore normal8 = StringTables.parseMap(listenerPropNames);
                PropertyStore view8 = StringTables.parseConfig(listenerPropNames);

                ArrayList listenerList = AppConfig2.getOctonaryEntries();
                PropertyStore sortIndices8 = AppConfig2.getOctonaryConfig();
                ItemTreeModel listenerModel = new ItemTreeModel(object8, listenerPropNames);
                treeModel1.addTreeModelListener(new TreeListener());

                this.seventhTable = new NodeTree(
                        listenerBroadcaster,
                        listenerModel,
                        listenerPropNames,
                        AppConfig2.config,
                        componentExpanded,
                        listenerSortIndex,
                        normal8,
                        view8,
                        listenerList,
                        sortIndices8
                );
                int columnIndex8 = this.seventhTable.getProgressColumn();
                if (columnIndex8 != -1) {
                    TreeProgressCellRenderer testinstance3 = new TreeProgressCellRenderer(this.seventhTable);

                    try {
                        this.seventhTable.getColumnModel().getColumn(columnIndex8).setCellRenderer(testinstance3);
                    } catch (Exception e8) {
                        Log.LOGGER.debug(Log.describe(e8));
                    }
                }

                listenerBroadcaster.setTable(this.seventhTable);
                this.controller.addListener(this.seventhTable);

                this.seventhTable.setExpandedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[34])),
                                20
                        )
                );
                this.seventhTable.setCollapsedIcon(
                        Painter.loadIcon(
                                ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[17])),
                                20
                        )
                );
                this.seventhTable.setAutoCreateRowSorter(true);
                this.seventhTable.setHorizontalScrollEnabled(true);


                // Filter for eighth table
                String[] observerKeys = fallbackKeys;
                String configured9 = (String) AppConfig2.config.getValue(STRINGS[56]);
                if (configured9 != null) {
                    String[] scanner9 = configured9.split("");
                    observerKeys = scanner9;
                }

                FilterPanel observerPanel = new FilterPanel(this.config, observerKeys);
                observerPanel.setTable(this.seventhTable);

                JPanel observerPanel2 = new JPanel(new BorderLayout());
                observerPanel2.add(observerPanel, STRINGS[42].isEmpty() ? null : STRINGS[42]);
                observerPanel2.add(new JScrollPane(this.seventhTable), STRINGS[186].isEmpty() ? null : STRINGS[186]);

                JPanel jPanel2 = null;


                if (FeatureManager.isMy4dExtended()) {
                    // Ninth table
                    ObjectTree referenceTree2 = this.controller.getReferenceTree();
                    this.controller.addListener(referenceTree2);

                    SceneNode referenceTree21 = referenceTree2.getRoot();
                    String[] referenceTreeProperties = AppConfig2.getNonaryArray();
                    AppConfig2.isNonaryActive();
                    int eighthTableIndex = AppConfig2.getNonarySize();
                    AppConfig2.getNonaryLabel();
                    PropertyStore normal9 = StringTables.parseMap(referenceTreeProperties);
                    PropertyStore view9 = StringTables.parseConfig(referenceTreeProperties);
                    ArrayList visible9 = AppConfig2.getOctonaryEntries();
                    PropertyStore sortIndices9 = AppConfig2.getNonaryConfig();
                    ItemTreeModel dialogModel = new ItemTreeModel(referenceTree21, referenceTreeProperties);
                    treeModel1.addTreeModelListener(new TreeListener());
                    this.eighthTable = new DialogTree(referenceTree2, dialogModel, referenceTreeProperties, AppConfig2.config, componentExpanded, eighthTableIndex, normal9, view9, visible9, sortIndices9);
                    int columnIndex9 = this.eighthTable.getProgressColumn();
                    if (columnIndex9 != -1) {
                        TreeProgressCellRenderer p_renderer9 = new TreeProgressCellRenderer(this.eighthTable);
                        try {
                            this.eighthTable.getColumnModel().getColumn(columnIndex9).setCellRenderer(p_renderer9);
                        } catch (Exception ex) {
                            Log.LOGGER.debug(Log.describe(ex));
                        }
                    }

                    referenceTree2.setTable(this.eighthTable);
                    this.controller.addListener(this.eighthTable);

                    this.eighthTable.setExpandedIcon(
                            Painter.loadIcon(
                                    ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[34])),
                                    20
                            )
                    );
                    this.eighthTable.setCollapsedIcon(
                            Painter.loadIcon(
                                    ResourceLocator.toUrl((String) this.config.getProperties().getValue(STRINGS[17])),
                                    20
                            )
                    );
                    this.eighthTable.setAutoCreateRowSorter(true);

                    // Filter for this table
                    String[] keys9 = fallbackKeys;
                    String configured10 = (String) AppConfig2.config.getValue(STRINGS[123]);
                    if (configured10 != null) {
                        String[] split = configured10.split("");
                        keys9 = split;
                    }
                    FilterPanel filterPanel9 = new FilterPanel(this.config, keys9);
                    filterPanel9.setTable(this.eighthTable);

                    jPanel2 = new JPanel(new BorderLayout());
                    jPanel2.add(filterPanel9, STRINGS[42].isEmpty() ? null : STRINGS[42]);
                    jPanel2.add(new JScrollPane(this.eighthTable), STRINGS[186].isEmpty() ? null : STRINGS[186]);
                }


                //Start Pane
                this.dataPanel = new Owner(this);

                JPanel panel5 = new JPanel();
                panel5.setLayout(new MigLayout("", STRINGS[55], STRINGS[177]));

                mainScrollPane = new JScrollPane(this.dataPanel);
                mainScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                mainScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

                this.dataPanel.setScrollPane(mainScrollPane);
                this.dataPanel.computeHeight();

                Dimension adjustmentIndex1 = new Dimension(getWidth(), getHeight());
                mainScrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
                mainScrollPane.setSize(adjustmentIndex1);

                panel5.add(mainScrollPane, STRINGS[199]);

                JToolBar toolBarWest = new JToolBar();
                toolBarWest.setFloatable(false);
                JButton resultdistructiveButton5 = new JButton(STRINGS[6]);
                resultdistructiveButton5.addActionListener(e -> {
                    if (getController().isAlternateMode()) {
                        getController().setAlternateMode(false);
                        resultdistructiveButton5.setText(STRINGS[197]);

                    } else {
                        getController().setAlternateMode(true);
                        resultdistructiveButton5.setText(STRINGS[20]);
                    }

                    this.controller.refresh(Owner.REFRESH_FIRST, Owner.REFRESH_SECOND, Owner.REFRESH_THIRD, Owner.REFRESH_FOURTH, Owner.REFRESH_FIFTH, Owner.REFRESH_SIXTH);

                    int adjustmentIndex2 = this.dataPanel.computeHeight();

                    Dimension adjustmentIndex3 = new Dimension(getWidth(), adjustmentIndex2);
                    this.dataPanel.setPreferredSize(adjustmentIndex3);

                    repaint();
                });

                toolBarWest.add(resultdistructiveButton5);
                panel5.add(toolBarWest, STRINGS[145]);

                this.dataPanel.setPreferredSize(adjustmentIndex1);


                //Details Pane
                this.detailPanel = null;
                this.controller.setSource((TreeSource) null);

                this.detailPanel = new DetailPanel(this, null);

                JScrollPane jScrollPane = new JScrollPane(this.detailPanel);
                jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

                this.detailPanel.attachScrollPane(jScrollPane);

                int adjustmentIndex9 = this.detailPanel.computeHeight();
                Dimension adjustmentIndex14 = new Dimension(getWidth(), adjustmentIndex9);
                jScrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);

                this.detailPanel.setPreferredSize(adjustmentIndex14);
                JToolBar jToolBar = createToolBar();


                JPanel compilationScrollPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
                compilationScrollPane.setLayout(new MigLayout("", STRINGS[26], STRINGS[121]));

                this.tabbedPane = new JTabbedPane();


                int tabIndex = 0;
                if (FeatureManager.isMy4dStatic()) {
                    this.tabbedPane.addTab(STRINGS[133], null, panel5, STRINGS[27]);
                    this.tabIndexByKey.put(STRINGS[144], tabIndex++);
                }

                if (FeatureManager.isMy4dStatic()) {
                    this.tabbedPane.addTab(STRINGS[28], null, panel1, STRINGS[182]);
                    this.tabIndexByKey.put(STRINGS[126], tabIndex++);
                }

                if (FeatureManager.isMy4dStatic()) {
                    this.tabbedPane.addTab(STRINGS[41], null, referencePanel, STRINGS[132]);
                    this.tabIndexByKey.put(STRINGS[79], tabIndex++);

                    this.tabbedPane.addTab(STRINGS[187], null, panel4, STRINGS[0]);
                    this.tabIndexByKey.put(STRINGS[83], tabIndex++);

                    this.tabbedPane.addTab(STRINGS[170], null, panel6, STRINGS[125]);
                    this.tabIndexByKey.put(STRINGS[172], tabIndex++);
                }


                this.tabbedPane.addTab(STRINGS[95], null, observerPanel2, STRINGS[200]);
                this.tabIndexByKey.put(STRINGS[153], tabIndex++);
                if (FeatureManager.isMy4dExtended()) {
                    this.tabbedPane.addTab(STRINGS[101], null, jPanel2, STRINGS[91]);
                    this.tabIndexByKey.put(STRINGS[5], tabIndex++);

                }


                this.tabbedPane.addTab(STRINGS[174], null, componentPanel, STRINGS[188]);
                this.tabIndexByKey.put(STRINGS[37], tabIndex++);
                this.tabbedPane.addTab(STRINGS[88], null, southPanel, STRINGS[9]);
                this.tabIndexByKey.put(STRINGS[112], tabIndex++);


                if (FeatureManager.isMy4dExtended()) {
                    this.tabbedPane.addTab(STRINGS[7], null, jScrollPane, STRINGS[106]);
                    this.tabIndexByKey.put(STRINGS[40], tabIndex++);

                }


                this.tabbedPane.addTab(STRINGS[185], null, contextPanel, STRINGS[96]);
                this.tabIndexByKey.put(STRINGS[100], tabIndex++);

                this.tabbedPane.addChangeListener(new TabChangeListener(this));

                compilationScrollPane.add(this.tabbedPane, STRINGS[86]);

                String behaviorLabel = STRINGS[134];
                String behaviorTooltip = STRINGS[1];
                Messages behaviorMessage = new Messages(null, describeCurrentTab());
                JButton behaviorButton = ButtonFactory.createButton(null, behaviorLabel,
                        behaviorLabel,
                        behaviorLabel, behaviorLabel, behaviorTooltip,
                        null, new NoOpAction(this, ""),
                        behaviorMessage, KeyEvent.VK_SPACE);

                this.toggleButton = behaviorButton;
                this.toggleButton.setSelected(false);
                compilationScrollPane.add(this.toggleButton, STRINGS[191]);

                // Create and configure the monitor
                Map<String, String> fields = new HashMap<>();
                fields.put(STRINGS[146], getSettingSuffix(STRINGS[114]));
                fields.put(STRINGS[195], getSettingSuffix(STRINGS[169]));
                fields.put(STRINGS[4], getSettingSuffix(STRINGS[25]));
                fields.put(STRINGS[118], getSettingSuffix(STRINGS[45]));
                fields.put(STRINGS[201], getSettingSuffix(STRINGS[61]));
                fields.put(STRINGS[72], getSettingSuffix(STRINGS[154]));
                Map<String, String> heads = new HashMap<>();
                heads.put(STRINGS[114], getSettingHead(STRINGS[114]));
                heads.put(STRINGS[169], getSettingHead(STRINGS[169]));
                heads.put(STRINGS[25], getSettingHead(STRINGS[25]));
                heads.put(STRINGS[45], getSettingHead(STRINGS[45]));
                heads.put(STRINGS[61], getSettingHead(STRINGS[61]));
                heads.put(STRINGS[154], getSettingHead(STRINGS[154]));

                long interval1 = frameIntervalNanos / 1_000_000L;
                statusMonitor = new Timeline(interval1, fields, heads);

                var demoWebmode = getController().getPrimaryMode();
                var demoIndicator = getController().getSecondaryMode();
                var demoText = getController().getTertiaryMode();
                statusMonitor.setModes(demoWebmode, demoIndicator, demoText);

                statusMonitor.bind(getDataPanel());
                statusMonitor.bind(getDetailPanel());

                SelectionManager selectionManager = SelectionManager.getInstance();
                if (selectionManager.getSelection() != null) {
                    AppContext appContext = AppContext.getInstance();
                    statusMonitor.bind(appContext);
                }

                statusMonitor.bind(EntryTableDialog.getInstance());

                // Initialize panel layout
                JPanel jPanel = new JPanel();
                jPanel.setLayout(new BorderLayout());

                jPanel.add(STRINGS[42].isEmpty() ? null : STRINGS[42], jToolBar);

                jPanel.add(STRINGS[186].isEmpty() ? null : STRINGS[186], compilationScrollPane);

                int childIndex = this.tabbedPane.getSelectedIndex();

                Dimension size = new Dimension(getWidth(), 4000);

                setContentPane(jPanel);
                setPreferredSize(size);
                setFocusable(true);
                requestFocusInWindow();

                if (state != null) {
                    Document5.setState(new State[1]);
                }
            }
        }


    }


    final String describeCurrentTab() {
        State[] state = Document5.currentState();

        String header = STRINGS[203];
        StringBuilder sb = new StringBuilder(STRINGS[109] + STRINGS[10]);
        if (header != null) {
            sb.append(STRINGS[54]).append(header).append(STRINGS[97]);
        }

        // Help text for the selected tab
        if (tabIndexByKey.containsKey(STRINGS[144]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[144])) {
            sb.append(STRINGS[29]).append(STRINGS[2]).append(STRINGS[52]).append(STRINGS[48])
                    .append(STRINGS[119]).append(STRINGS[105]).append(STRINGS[122]).append(STRINGS[161])
                    .append(STRINGS[8]).append(STRINGS[105]).append(STRINGS[122]).append(STRINGS[69])
                    .append(STRINGS[160]).append(STRINGS[36]).append(STRINGS[122]).append(STRINGS[38])
                    .append(STRINGS[77]).append(STRINGS[122]).append(STRINGS[164]).append(STRINGS[135])
                    .append(STRINGS[184]).append(STRINGS[122]);
        } else if (tabIndexByKey.containsKey(STRINGS[40]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[40])) {
            sb.append(STRINGS[66]).append(STRINGS[105]).append(STRINGS[122]).append(STRINGS[204])
                    .append(STRINGS[130]).append(STRINGS[105]).append(STRINGS[122]).append(STRINGS[70])
                    .append(STRINGS[150]).append(STRINGS[162]).append(STRINGS[122]).append(STRINGS[189])
                    .append(STRINGS[104]).append(STRINGS[122]);
        } else if (tabIndexByKey.containsKey(STRINGS[126]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[126])) {
            sb.append(STRINGS[89]).append(STRINGS[78]).append(STRINGS[122]).append(STRINGS[142])
                    .append(STRINGS[87]).append(STRINGS[122]);
        } else if (tabIndexByKey.containsKey(STRINGS[100]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[100])) {
            sb.append(STRINGS[115]).append(STRINGS[202]).append(STRINGS[122]).append(STRINGS[120])
                    .append(STRINGS[60]).append(STRINGS[122]);
        } else if (tabIndexByKey.containsKey(STRINGS[79]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[79])) {
            sb.append(STRINGS[65]).append(STRINGS[192]).append(STRINGS[122]);
        } else if (tabIndexByKey.containsKey(STRINGS[83]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[83])) {
            sb.append(STRINGS[141]).append(STRINGS[168]).append(STRINGS[122]).append(STRINGS[140])
                    .append(STRINGS[46]).append(STRINGS[122]).append(STRINGS[139]).append(STRINGS[43])
                    .append(STRINGS[122]);
        } else if (tabIndexByKey.containsKey(STRINGS[172]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[172])) {
            sb.append(STRINGS[19]).append(STRINGS[22]).append(STRINGS[122]).append(STRINGS[13])
                    .append(STRINGS[143]).append(STRINGS[122]).append(STRINGS[148]).append(STRINGS[205])
                    .append(STRINGS[122]);
        } else if (tabIndexByKey.containsKey(STRINGS[112]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[112])) {
            sb.append(STRINGS[137]).append(STRINGS[80]).append(STRINGS[122]).append(STRINGS[173])
                    .append(STRINGS[82]).append(STRINGS[122]).append(STRINGS[73]).append(STRINGS[116])
                    .append(STRINGS[122]).append(STRINGS[35]).append(STRINGS[163]).append(STRINGS[122])
                    .append(STRINGS[124]).append(STRINGS[59]).append(STRINGS[122]);
        } else if (tabIndexByKey.containsKey(STRINGS[37]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[37])) {
            sb.append(STRINGS[3]).append(STRINGS[24]).append(STRINGS[122]);
        } else if (tabIndexByKey.containsKey(STRINGS[153]) && tabbedPane.getSelectedIndex() == tabIndexByKey.get(STRINGS[153])) {
            sb.append(STRINGS[44]).append(STRINGS[84]).append(STRINGS[122]);
        }

        sb.append(STRINGS[31]);
        return sb.append(STRINGS[175]).toString();
    }

    private JToolBar createToolBar() {
        JToolBar toolBarNorth = new JToolBar(SwingConstants.HORIZONTAL);
        toolBarNorth.setFloatable(false); // Make the toolbar non-floatable

        MainFrame6 BP = this;

        String field = STRINGS[75];
        String tooltipMessage = STRINGS[21];
        String tooltipMessageREVERSE = STRINGS[63];
        String component = STRINGS[58];
        String tooltipText = STRINGS[90];
        String suffix = null;

        Messages alwaysOnTopMessage = new Messages(STRINGS[128]);
        alwaysOnTopButton = ButtonFactory.createToggleButton(null, tooltipMessage, tooltipMessageREVERSE, component, tooltipText, field, suffix, new WindowTopAction(this, "", BP), alwaysOnTopMessage, KeyEvent.VK_SPACE);

        alwaysOnTopButton.setSelected(BP.isAlwaysOnTop());
        toolBarNorth.add(alwaysOnTopButton);

        JButton confirmButton = ButtonFactory.createButton(Messages.DEFAULT, "", "", "", "", "", "", null, null, KeyEvent.VK_SPACE);
        confirmButton.setEnabled(false);
        toolBarNorth.add(confirmButton);

        if (FeatureManager.isMy4dStatic()) {
            String tooltipMessage1 = getSettingSuffix(STRINGS[11]);
            String tooltipText1 = getSettingHead(STRINGS[12]);
            Messages message1 = new Messages(STRINGS[180]);
            AddFilesAction action1 = new AddFilesAction(this, "", BP);
            JButton button = ButtonFactory.createButton(Messages.DEFAULT,
                    tooltipMessage1,
                    tooltipMessage1,
                    tooltipMessage1,
                    tooltipMessage1, tooltipText1, null,
                    action1,
                    message1, KeyEvent.VK_SPACE);
            toolBarNorth.add(button);
        }
        if (!FeatureManager.isMy4dSimple()) {
            String tooltipMessage2 = getSettingSuffix(STRINGS[107]);
            String tooltipText2 = getSettingHead(STRINGS[53]);
            Messages message2 = new Messages(STRINGS[113]);
            LoadModelAction action2 = new LoadModelAction(this, "", BP);
            JButton button = ButtonFactory.createButton(Messages.DEFAULT,
                    tooltipMessage2,
                    tooltipMessage2,
                    tooltipMessage2,
                    tooltipMessage2, tooltipText2, null,
                    action2,
                    message2, KeyEvent.VK_SPACE);
            toolBarNorth.add(button);
        }

        if (FeatureManager.isMy4dStatic()) {
            String tooltipMessage3 = getSettingSuffix(STRINGS[33]);
            String tooltipText3 = getSettingHead(STRINGS[167]);
            Messages message3 = new Messages(STRINGS[198]);
            LoadOtherFileAction action3 = new LoadOtherFileAction(this, "", BP);
            JButton button = ButtonFactory.createButton(Messages.DEFAULT,
                    tooltipMessage3,
                    tooltipMessage3,
                    tooltipMessage3,
                    tooltipMessage3, tooltipText3, null,
                    action3,
                    message3, KeyEvent.VK_SPACE);
            toolBarNorth.add(button);
        }

        if (FeatureManager.isMy4dStatic()) {
            String tooltipMessage4 = getSettingSuffix(STRINGS[18]);
            String tooltipText4 = getSettingHead(STRINGS[151]);
            Messages message4 = new Messages(STRINGS[155]);
            SaveProjectAction action4 = new SaveProjectAction(this, "", BP);
            JButton button = ButtonFactory.createButton(Messages.DEFAULT,
                    tooltipMessage4,
                    tooltipMessage4,
                    tooltipMessage4,
                    tooltipMessage4, tooltipText4, null,
                    action4,
                    message4, KeyEvent.VK_SPACE);
            toolBarNorth.add(button);
        }
        if (!FeatureManager.isMy4dSimple()) {
            String tooltipMessage5 = getSettingSuffix(STRINGS[129]);
            String tooltipText5 = getSettingHead(STRINGS[156]);
            Messages message5 = new Messages(STRINGS[39]);
            ExportAction2 action5 = new ExportAction2(this, "", BP);
            JButton button = ButtonFactory.createButton(Messages.DEFAULT,
                    tooltipMessage5,
                    tooltipMessage5,
                    tooltipMessage5,
                    tooltipMessage5, tooltipText5, null,
                    action5,
                    message5, KeyEvent.VK_SPACE);
            toolBarNorth.add(button);
        }


        if (FeatureManager.isMy4dStatic()) {
            String tooltipMessage6 = getSettingSuffix(STRINGS[154]);
            String tooltipText6 = getSettingHead(STRINGS[154]);
            Messages message6 = new Messages(STRINGS[64]);
            OpenDialogAction action6 = new OpenDialogAction(this, "");
            JButton button6 = ButtonFactory.createButton(Messages.DEFAULT,
                    tooltipMessage6,
                    tooltipMessage6,
                    tooltipMessage6,
                    tooltipMessage6, tooltipText6, null,
                    action6,
                    message6, KeyEvent.VK_SPACE);
            toolBarNorth.add(button6);

            String tooltipMessage7 = getSettingSuffix(STRINGS[193]);
            String tooltipText7 = getSettingHead(STRINGS[194]);
            Messages message7 = new Messages(STRINGS[166]);
            ExportReportAction2 action7 = new ExportReportAction2(this, "", BP);
            JButton button7 = ButtonFactory.createButton(Messages.DEFAULT,
                    tooltipMessage7,
                    tooltipMessage7,
                    tooltipMessage7,
                    tooltipMessage7, tooltipText7, null,
                    action7,
                    message7, KeyEvent.VK_SPACE);
            toolBarNorth.add(button7);
        }

        if (FeatureManager.isMy4dExtended()) {
            String tooltipMessage8 = getSettingSuffix(STRINGS[194]);
            String tooltipText8 = getSettingHead(STRINGS[194]);
            Messages message8 = new Messages(STRINGS[30]);
            ApplyTargetAction action8 = new ApplyTargetAction(this, "", BP);
            JButton result = ButtonFactory.createButton(Messages.DEFAULT,
                    tooltipMessage8,
                    tooltipMessage8,
                    tooltipMessage8,
                    tooltipMessage8,
                    tooltipText8, null, action8,
                    message8, KeyEvent.VK_SPACE);
            toolBarNorth.add(result);

            String tooltipMessage9 = getSettingSuffix(STRINGS[194]);
            String tooltipText9 = getSettingHead(STRINGS[194]);
            Messages message9 = new Messages(STRINGS[157]);
            NinthToolbarAction action9 = new NinthToolbarAction(this, "", BP);
            JButton result2 = ButtonFactory.createButton(Messages.DEFAULT,
                    tooltipMessage9,
                    tooltipMessage9,
                    tooltipMessage9,
                    tooltipMessage9,
                    tooltipText9, null, action9,
                    message9, KeyEvent.VK_SPACE);
            toolBarNorth.add(result2);
        }


        suffix = getSettingSuffix(STRINGS[98]);
        tooltipText = getSettingHead(STRINGS[136]);

        Messages infoMessage = new Messages(STRINGS[179]);
        RefreshAction2 legends = new RefreshAction2(this, "");
        JButton refreshButton = ButtonFactory.createButton(Messages.DEFAULT,
                suffix,
                suffix,
                suffix,
                suffix,
                tooltipText, null, legends,
                infoMessage, KeyEvent.VK_SPACE);
        toolBarNorth.add(refreshButton);

        suffix = getSettingSuffix(STRINGS[108]);
        tooltipText = getSettingHead(STRINGS[159]);

        Messages button01ToolTooltip = new Messages(STRINGS[51]);
        RunWhenReadyAction mainLogic = new RunWhenReadyAction(this, "");
        JButton button01 = ButtonFactory.createButton(Messages.DEFAULT,
                suffix,
                suffix,
                suffix,
                suffix,
                tooltipText, null, mainLogic,
                button01ToolTooltip, KeyEvent.VK_SPACE);
        toolBarNorth.add(button01);

        if (!FeatureManager.isMy4dSimple()) {
            String notificationButtonSuffix = getSettingSuffix(STRINGS[171]);
            String notificationButtonTooltipText = getSettingHead(STRINGS[47]);
            Messages notificationButtonTooltip = new Messages(STRINGS[152]);
            TwelfthToolbarAction notificationButtonLogic = new TwelfthToolbarAction(this, "", BP);


            JButton button0 =
                    ButtonFactory.createButton(Messages.DEFAULT,
                            notificationButtonSuffix,
                            notificationButtonSuffix,
                            notificationButtonSuffix,
                            notificationButtonSuffix,
                            notificationButtonTooltipText, null, notificationButtonLogic,
                            notificationButtonTooltip,
                            KeyEvent.VK_SPACE);
            toolBarNorth.add(button0);
        }


        suffix = getSettingSuffix(STRINGS[114]);
        tooltipText = getSettingHead(STRINGS[114]);
        Messages button1ToolTooltip = new Messages(STRINGS[57]);
        ResetAction2 firstLogic = new ResetAction2(this, "");
        JButton button14 = ButtonFactory.createButton(Messages.DEFAULT,
                suffix,
                suffix,
                suffix,
                suffix,
                tooltipText, null,
                firstLogic, button1ToolTooltip, KeyEvent.VK_SPACE);
        toolBarNorth.add(button14);

        return toolBarNorth;
    }

    private static JButton createButton(String label, String tooltip, ActionListener listener) {
        JButton button = new JButton(label);
        button.setToolTipText(tooltip);
        button.addActionListener(listener);
        return button;
    }


    private boolean applyOption(final String optionKey) {
        var result = this.controller.apply(optionKey);

        if (this.dataPanel != null) {
            this.controller.refresh(Owner.REFRESH_FIRST, Owner.REFRESH_SECOND, Owner.REFRESH_THIRD, Owner.REFRESH_FOURTH, Owner.REFRESH_FIFTH, Owner.REFRESH_SIXTH);
        }
        return result;
    }

    public boolean loadDocument(@TypeUseAnnotation Context3 context) {
        State[] state = Document5.currentState();

        Path indexPath = Paths.get(context.getDirectory(), STRINGS[110]);
        File indexFile = indexPath.toFile();

        if (!indexFile.exists()) {
            Log.LOGGER.debug(STRINGS[94] + indexFile.getAbsolutePath());
            return false;
        }

        try (FileInputStream fis = new FileInputStream(indexPath.toFile())) {
            CountingDataInputStream in = new CountingDataInputStream(fis);
            if (this.dataPanel != null) {
                NotificationTray tray = NotificationTray.getInstance();
                tray.showHover(tray.addFromArgs(new Object[]{STRINGS[62]}));
                this.loaded = this.controller.load(in, null, context.getLoadOptions());
                this.controller.refresh(Owner.REFRESH_FIRST, Owner.REFRESH_SECOND, Owner.REFRESH_THIRD, Owner.REFRESH_FOURTH, Owner.REFRESH_FIFTH, Owner.REFRESH_SIXTH);
            }

            return true;
        } catch (Exception ex) {
            String s = Log.describe(ex);
            Log.LOGGER.error(STRINGS[81] + s);
            return false;
        }
    }


    @Override
    public void onA(ReportPropertyHolder event) {
        Calendar calendar = this.controller.getCalendar();
        int localHour = calendar.get(Calendar.HOUR_OF_DAY);
        int localMinute = calendar.get(Calendar.MINUTE);
        int localSecond = calendar.get(Calendar.SECOND);
        int localYear = calendar.get(Calendar.YEAR);
        int localMonth = calendar.get(Calendar.MONTH);
        int localDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.dataPanel.getCalendar().set(localYear, localMonth, localDay, localHour, localMinute, localSecond);
        int adjustmentIndex = this.dataPanel.computeHeight();
        Dimension adjustmentIndex1 = new Dimension(getWidth(), adjustmentIndex);
        this.mainScrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
        this.dataPanel.setPreferredSize(adjustmentIndex1);

        this.dataPanel.revalidate();
    }


    @Override
    public void onC(ReportPropertyHolder event) {
    }


    @Override
    public void onD(ReportPropertyHolder event) {
    }


    @Override
    public void onF(ReportPropertyHolder event) {

    }


    @Override
    public void onG(ReportPropertyHolder event) {

    }


    @Override
    public void onH(ReportPropertyHolder event) {

    }


    @Override
    public void onV(ReportPropertyHolder event) {

    }


    @Override
    public void onW(ReportPropertyHolder event) {

    }

    @Override
    public void onB(ReportPropertyHolder event) {
        Calendar calendar = this.controller.getCalendar();
        if (calendar == null) {
            // Fall back to the current time
            calendar = Calendar.getInstance();
        }
        int localHour = calendar.get(Calendar.HOUR_OF_DAY);
        int localMinute = calendar.get(Calendar.MINUTE);
        int localSecond = calendar.get(Calendar.SECOND);
        int localYear = calendar.get(Calendar.YEAR);
        int localMonth = calendar.get(Calendar.MONTH);
        int localDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.dataPanel.getCalendar().set(localYear, localMonth, localDay, localHour, localMinute, localSecond);
        int adjustmentIndex = this.dataPanel.computeHeight();
        Dimension adjustmentIndex1 = new Dimension(getWidth(), adjustmentIndex);
        this.mainScrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);

        this.dataPanel.setPreferredSize(adjustmentIndex1);

        this.dataPanel.revalidate();
    }


    @Override
    public void onI(ReportPropertyHolder event) {

    }


    @Override
    public void onJ(ReportPropertyHolder event) {

    }


    @Override
    public void onL(ReportPropertyHolder event) {

    }


    @Override
    public void onM(ReportPropertyHolder event) {

    }


    @Override
    public void onN(ReportPropertyHolder event) {

    }


    @Override
    public void onO(ReportPropertyHolder event) {

    }


    @Override
    public void onK(ReportPropertyHolder event) {


    }


    @Override
    public void onE(ReportPropertyHolder event) {

    }


    @Override
    public void onP(ReportPropertyHolder event) {

    }


    @Override
    public void onQ(ReportPropertyHolder event) {

    }


    @Override
    public void onR(ReportPropertyHolder event) {

    }


    @Override
    public void onS(ReportPropertyHolder event) {

    }


    @Override
    public void onT(ReportPropertyHolder event) {

    }


    @Override
    public void onU(ReportPropertyHolder event) {
    }

    @Override
    public void onNodeAdded(final Event2 event) {
    }

    @Override
    public void onNodeRemoved(final Event2 event) {
    }

    @Override
    public void onEdgeAdded(final PropertyHolder event) {
    }

    @Override
    public void onGroupChanged(GroupEvent event) {

    }

    @Override
    public void onEdgeRemoved(final PropertyHolder event) {
        Context3 context = (Context3) event.getProperties().get(STRINGS[127]);
        if (context == null) return;
        loadDocument(context);
    }

    @Override
    public void onEdgeUpdated(final PropertyHolder event) {
    }

    /** Stores a changed node (see {@link #dispatchEvent(Category3)}). */
    public static void refreshNode(Category3 item) {
        dispatchEvent(item);
    }

    public static void dispatchEvent(Category3 item) {
        State[] state = Document5.currentState();

        DocumentStore store = DocumentStore.getInstance();
        if (store == null) return;

        if (item instanceof Item2) {
            store.register((Document2) item);
            if (store.getTarget() == null) {
                return;
            }
            store.save((Item2) item, store.getTarget(), null);
        } else if (item instanceof Item3) {
            if (store.getTarget() == null) {
                return;
            }
            store.save((Item3) item, store.getTarget(), null);
        }
    }

    public static final FileFilter primaryFileFilter;

    public static final FileFilter secondaryFileFilter;

    public static final FileFilter tertiaryFileFilter;

    public static final FileFilter quaternaryFileFilter;

    public static final FileFilter quinaryFileFilter;

    public static final FileFilter senaryFileFilter;

    public static int scrollIncrement = 30;

    public final static boolean enabled = true;

    private long frameIntervalNanos = 16666667L;


    static {
        // Decode the packed string table
        String[] decoded = new String[206];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        int salt = 120;
        boolean lastBlock = false;
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 46;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '9';
            position = -1;
            salt = 110;
            lastBlock = true;
        }
        STRINGS = decoded;

        label = STRINGS[190];
        primaryFileFilter = STRINGS[14].isEmpty() ? null : new FileNameExtensionFilter(STRINGS[111], STRINGS[14]);
        secondaryFileFilter = STRINGS[102].isEmpty() || STRINGS[117].isEmpty() ? null : new FileNameExtensionFilter(STRINGS[178], STRINGS[102], STRINGS[117]);
        tertiaryFileFilter = STRINGS[181].isEmpty() ? null : new FileNameExtensionFilter(STRINGS[176], STRINGS[181]);
        quaternaryFileFilter = STRINGS[147].isEmpty() ? null : new FileNameExtensionFilter(STRINGS[68], STRINGS[147]);
        quinaryFileFilter = STRINGS[74].isEmpty() ? null : new FileNameExtensionFilter(STRINGS[196], STRINGS[74]);
        senaryFileFilter = STRINGS[102].isEmpty() ? null : new FileNameExtensionFilter(STRINGS[92], STRINGS[102]);
        defaultKeys = new String[]{STRINGS[93], STRINGS[85]};
        fallbackKeys = new String[]{STRINGS[99]};
    }
}
