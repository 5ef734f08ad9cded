package unnamed;

import annotations2.NotNull;

import app.benchmark.ToolMode;

import bibliothek.util.Path;

import java.awt.BorderLayout;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Panel displaying the selection tree in a table with a filter and a toolbar.
 */
public class ToolbarTablePanel extends BasePanel2 {

private static final String[] labels;
// Decodes the string table at class initialization.
static {
    String[] decoded = new String[20];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u001d';
    int index = -1;
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; pageName = labels[10]; emptyMessage = Messages.EMPTY; } else outer:
    while (true) {
        int seed = 65;
        index++;
        String chunk = data.substring(index, index + chunkLength);
        int stage = -1;
        while (true) {
            char[] chars = chunk.toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (seed ^ mask));
                position++;
            } while (position < chars.length);
            String value = new String(chars).intern();
            switch (stage) {
                case 0:
                    decoded[count++] = value;
                    if ((index += chunkLength) < dataLength) {
                        chunkLength = data.charAt(index);
                        break;
                    }
                    labels = decoded;
                    pageName = labels[10];
                    emptyMessage = Messages.EMPTY;
                    break outer;
                default:
                    decoded[count++] = value;
                    if ((index += chunkLength) < dataLength) {
                        chunkLength = data.charAt(index);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u001e';
                    index = -1;
                    break;
            }
            seed = 10;
            index++;
            chunk = data.substring(index, index + chunkLength);
            stage = 0;
        }
    }
}

private static final String pageName;
private static final Messages emptyMessage;

// Define the menu model.
private MenuModel menuModel;

/**
 * Create a new tree table panel.
 *
 * @param h the host providing parent objects.
 * @param layout       the Dockable layout path.
 * @param configuration the PropertyStore containing configuration settings.
 */
public ToolbarTablePanel(ComponentHost h, Path layout, PropertyStore configuration) {
    super(h, layout, configuration);
    initialize(configuration);
}

/**
 * This method is setting up the framework for this Tree Table panel.
 * It builds the components, the toolbar and the dockable element.
 *
 * @param configuration the PropertyStore passed on to this class
 */
protected final void initialize(PropertyStore configuration) {

    // Prepare the dockable's title and the layout of its content.
    initDockable();

    initLayout();

    // Create the necessary elements for the toolbar.
    toolBar = createToolBar();

    // Set up the main display area on the panel.
    // Making a Dockable element could be overwritten in derived class.
    dockable = createDockable(configuration);

    // Refresh the panel to ensure that a valid panel exists.
    refreshPane();

    // Build the table of the session's document, and again when its items change.
    refresh();
    Document3 document = SelectionManager.getCurrentContext();
    if (document != null) {
        document.getChangeSupport().addListener(binding -> {
            if (binding.getConfig() == ChangeType.ITEM_ADDED || binding.getConfig() == ChangeType.ITEM_REMOVED) {
                SwingUtilities.invokeLater(this::refresh);
            }
        });
    }

    // Apply any contextual actions available on the panel.
    setActionOffers(createActionSource());
}

/**
 * Create the components necessary to display content:
 * the filter panel and the SelectionTreeView.
 */
private void buildContentPanel() {

    // Retrieve the current application context.
    AppContext context = AppContext.getInstance();

    // Initialise the menu model
    menuModel = new MenuModel(context.getMenuSource());
    context.setMenuModel(menuModel);

    // Create the SelectionTreeView used to display our selected content.
    SelectionTreeView SelectionTreeView = createTable();

    configureTable(SelectionTreeView);

    // Resolve the column names for the filter.
    String[] tableColumnNames = resolveEntries();

    // Create our Filter panel, providing the list of column names.
    FilterPanel filterPanel = new FilterPanel(AppContext2.getInstance(), tableColumnNames);

    // provide a reference for our filter in our table.
    filterPanel.setTable(SelectionTreeView);

    // Create a Container panel to hold all content.
    JPanel panel = new JPanel(new BorderLayout());
    layoutPanel(SelectionTreeView, filterPanel, panel);

    // Hand the content over to the dockable element.
    dockable.addTab(panel, SelectionTreeView.getTitle(), SelectionTreeView.getIcon(), null);
}

protected void layoutPanel(SelectionTreeView SelectionTreeView, FilterPanel filterPanel, JPanel panel) {
    // Place the filter panel and the scrollable tree view in the panel.
    panel.add(filterPanel, labels[4].isEmpty() ? null : labels[4]);
    panel.add(new JScrollPane(SelectionTreeView), labels[6].isEmpty() ? null : labels[6]);
}

protected void configureTable(@NotNull SelectionTreeView SelectionTreeView) {
    // Register the SelectionTreeView with the selection manager.
    SelectionManager.getInstance().setSelectionFromObject(SelectionTreeView);
    // Apply the expand and collapse icons named in the application's settings.
    SelectionTreeView.applyExpansionIcons(AppContext2.getInstance().getProperties());
    // Enable column sorting.
    SelectionTreeView.setAutoCreateRowSorter(true);
}

protected String[] resolveEntries() {
    // Start with the application's list of column names.
    String[] tableColumnNames = AppContext2.getInstance().getColumnNames();

    // Override the column name list if one is configured.
    String columnNames = TableSettings.getColumnNameList();
    if (columnNames != null) {
        tableColumnNames = columnNames.split("");
    }
    return tableColumnNames;
}

protected SelectionTreeView createTable() {
    // Add the editable option for the SelectionTreeView.
    boolean SelectionTreeViewEditable = TableSettings.isEditable();

    // The height of the rows.
    int numberPrecision = TableSettings.getPrecision();

    // Set up a list of columns which should not be editable in our SelectionTreeView.
    List restrictedColumns = TableSettings.getRestrictedColumns();

    // Set the default values we intend to use.
    PropertyStore defaultValues = TableSettings.getDefaultValues();

    // Add in a list of column headings.
    String[] tableColumnNames = TableSettings.getColumnNames();

    // Set up the values available to each column of the SelectionTreeView.
    PropertyStore columnValues = StringTables.parseMap(tableColumnNames);

    // Set up a list of tooltips for each Column in the SelectionTreeView.
    PropertyStore tooltipValues = StringTables.parseConfig(tableColumnNames);

    // Create the tree UI
    ItemTreeModel model = createTreeModel(tableColumnNames);

    // Create the SelectionTreeView to render our selected selection in.
    return new SelectionTreeView(menuModel, model, config, SelectionTreeViewEditable, numberPrecision, columnValues, tooltipValues, restrictedColumns, defaultValues);
}

protected ItemTreeModel createTreeModel(@NotNull String[] tableColumnNames) {

    DebugFlags.update();

    // Build the tree from the menu model.
    SceneNode root = menuModel.buildTree();

    ItemTreeModel model = new ItemTreeModel(root, tableColumnNames);
    model.addTreeModelListener(new TreeListener());
    return model;
}

@Override
protected java.nio.file.Path getStoragePath() {
    return Paths.get(labels[3]);
}

@Override
public String getDisplayName() {
    return Messages.format(labels[0], new Object[0]);
}

@Override
public final String getTitleText() {
    return Messages.format(labels[8], new Object[0]);
}

@Override
protected final JToolBar createToolBar() {
    /*
      Create a toolbar containing buttons.
     */
    JToolBar toolbar = super.createToolBar();

    // Add a separator to the toolbar.
    final JToolBar.Separator separator = new JToolBar.Separator();
    toolbar.add(separator);

    // Add the filter button on the toolbar.
    addFilterButton(toolbar);

    // Add the action button on the toolbar.
    addActionButton(toolbar);

    // Add the toggle button on the toolbar.
    addToggleButton(toolbar);

    // add settings button on the toolbar
    addMenuButton(toolbar);

    return toolbar;
}

public void addToggleButton(JToolBar toolbar) {

    // Create the button action.
    CLASHESAction toggleAction = new CLASHESAction(this, null);

    // Create the icon for this button.
    List icon = ButtonFactory.icons(new String[]{labels[15], labels[14]});

    // Create the tooltip for the button.
    Messages tooltip = new Messages(labels[5]);

    // Create the button.
    JToggleButton button = ButtonFactory.createToggleButton(Messages.EMPTY, icon, labels[7], null, toggleAction, tooltip, 32);

    // Add the toggle button to the toolbar.
    toolbar.add(button);

    // Set the initial state - on or off
    button.setSelected(ToolMode.CLASHES.isEnabled());
}

public void addFilterButton(JToolBar toolbar) {

    // Create the button action.
    ShowPanelAction2 showFilter = new ShowPanelAction2(this, null);

    // Create the tooltip for the button.
    Messages tooltip = new Messages(labels[17]);

    // Create the icon for this button.
    List icon = ButtonFactory.icons(new String[]{labels[11]});

    // Create the button.
    JButton button = ButtonFactory.createButton(emptyMessage, icon, "", null, showFilter, tooltip, 32);

    // Add the button to the toolbar.
    toolbar.add(button);
}

public void addActionButton(JToolBar toolbar) {

    // Create the tooltip for the button.
    Messages tooltip = new Messages(labels[12]);

    // Create the icon for this button.
    List icon = ButtonFactory.icons(new String[]{labels[16]});

    // Create the button.
    JButton button = ButtonFactory.createButton(emptyMessage, icon, "", null, null, tooltip, 32);
    addClickListener(button);

    // Add this button to the toolbar.
    toolbar.add(button);
}

protected void addClickListener(JButton button){
    // Attach the listener that runs the button's action.
    button.addActionListener(new ContextActionListener(this, new PropertyGroupFactory(), labels[19], button));
}

public void addMenuButton(JToolBar toolbar) {
    // Create the icon for this button.
    List icon = ButtonFactory.icons(new String[]{labels[2]});

    // Create the tooltip for the button.
    Messages tooltip = new Messages(labels[18]);
    ShowSettingsAction setupOptions = new ShowSettingsAction(this, null);

    // Create the button.
    toolbar.add(ButtonFactory.createButton(emptyMessage, icon, labels[13], null, setupOptions, tooltip, 32), labels[1]);
}

public void refresh() {

    // Report content that is already present.
    if (dockable.getCurrentPanel() != null){
        Log.LOG.error(labels[9]);
    }

    // If we already have elements in our panel, remove them, leaving the toolbar.
    if (getPanel().getComponentCount() > 1) {
        getPanel().remove(1);
    }

    // Create the content available in the display panel.
    buildContentPanel();

    // Trigger a request to build content into the panel.
    dockable.collapseTabs();

    // Add the dockable's component to the panel.
    getPanel().add(dockable.getVisibleComponent(), 1);
}

}
