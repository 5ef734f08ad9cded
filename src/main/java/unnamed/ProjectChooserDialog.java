/*
 * A modal Swing dialog lets the user pick a node from a tree table built over the context's layer
 * registry, shows that node's title, path and icon in a status area, and returns it when
 * confirmed. buildDialog must run before showDialog, because it creates the tree table and every
 * panel and field that later methods read. showDialog restores the saved path and row-height mode,
 * registers the dialog with the application, and blocks until the window is disposed. Confirming
 * saves the mode and path to the preferences. Escape or the first button also saves them, writes a
 * JSON file through the layer registry, and clears the confirmed flag.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.json.Json;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * The dialog adds itself as a mouse listener on the tree table in buildTreeTable, so each mouse
 * release refreshes the status area.
 */
public class ProjectChooserDialog extends JDialog implements MouseListener, KeyFilter {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Escape is bound to this in buildDialog, so it runs the same exportSettings path as the first
	 * button: it saves settings and disposes rather than only closing.
	 */
	ActionListener escapeAction = e -> exportSettings();		              
		                
	private final AppContext2 context;
	private final ResourceLocator service;
	private final PathResolver preferences;
	private JLabel iconLabel;
	private JLabel nameLabel;
	private JLabel pathLabel;
	private JButton favoriteButton;
	private JRadioButton compactRadio;
	private JRadioButton defaultRadio;
	private JRadioButton largeRadio;
	/**
	 * applyPathFromField treats this path as already applied; refreshStatus replaces it with the
	 * resolved root path whenever CollectionUtil.isEmpty reports it empty.
	 */
	private @TypeUseAnnotation Path defaultPath = FileUtil.DEFAULT_PATH;
	/**
	 * showDialog and exportSettings reset this to false. confirmSelection sets it true, and so
	 * does refreshStatus whenever a node is selected. showDialog reads it after the modal
	 * setVisible returns.
	 */
	private boolean confirmed = false;
	/**
	 * createToolbarPanel creates this. exportSettings and confirmSelection call reset on it, so
	 * both need buildDialog to have run first.
	 */
	private FilterPanel toolbar = null;
	/**
	 * The static initializer assigns this from the finished string table, before any instance
	 * builds its buttons.
	 */
	private static final String iconKey;
	private JPanel tablePanel = null;
	private final ButtonGroup radioGroup = new ButtonGroup();
	private JTextField pathField;
	/**
	 * When non-null, this picks the initial tree node in buildDialog and makes the button panel
	 * add a confirm button.
	 */
	private @TypeUseMarker Record selection;
	/**
	 * buildTreeTable creates this once; later calls reuse it and only swap the model and renderer.
	 */
	protected @TypeUseMarker TreeViewPanel treeTable = null;
	
	public ProjectChooserDialog(@TypeUseMarker Window owner, @TypeUseAnnotation AppContext2 context, @TypeUseAnnotation PathResolver preferences,
			@TypeUseAnnotation ResourceLocator service, @TypeUseMarker Record selection) {
        // Application-modal, so setVisible(true) in showDialog blocks until the dialog is
        // disposed; the three collaborators must be non-null, but selection may be null.
        super(owner, ModalityType.APPLICATION_MODAL);
        this.service = Objects.requireNonNull(service);
		this.context = Objects.requireNonNull(context);
		this.preferences = Objects.requireNonNull(preferences);
        this.selection = selection;
    }
	
	/**
	 * Builds every component and returns this for chaining. treeTable must exist before
	 * createContentPanel, since the toolbar and table panels wrap it. The initial node is found
	 * from the selection's value path, or from a fixed table entry when there is no selection.
	 * refreshStatus runs last because it reads the labels and star button made by
	 * createStatusPanel.
	 */
	public ProjectChooserDialog buildDialog() {
		final String[] textArray = strings;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ProjectChooserDialog.class.getResource(textArray[45])));
		setTitle(Messages.get(textArray[51]));
		addWindowListener(new ShutdownOnCloseListener(this));
		LayerRegistry layers = context.getLayers();
		ItemTreeModel itemTree = buildTreeTable(layers);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW lets Escape fire from any focused child, including the table.
		this.getRootPane().registerKeyboardAction(escapeAction,  keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setBounds(100, 100, 700, 600);
		getContentPane().setLayout(new MigLayout(textArray[33], textArray[16], textArray[17]));
		getContentPane().add(createPathPanel(), textArray[69]);
		TreeTableRowNode initNode = itemTree.findNode(layers.findLayer(selection == null ? textArray[74] : selection.getValuePath()), null);
		treeTable.onUpdated(initNode);
		getContentPane().add(createContentPanel(), strings[78]);
		refreshStatus();
		return this;
	}
	
	private JPanel createPathPanel() {
		final String[] textArray = strings;
		JPanel pathPanel = new JPanel();
		pathPanel.setLayout(new MigLayout(textArray[33], textArray[75], textArray[35]));
		pathField = new JTextField();
		// Not editable, so its text changes only through setPathText.
		pathField.setEditable(false);
		pathPanel.add(pathField, textArray[64]);
		JButton openButton = new JButton();
		openButton.setIcon(IconLoader.load(iconKey, textArray[1], 24));
		openButton.setMaximumSize(new Dimension(30, 30));
		openButton.addActionListener(e -> {
			// getPath parses the field when the button is clicked, so the button opens whatever
			// restoreRadioSelection or loadFromPath last wrote.
			Path selectedPath = this.getPath(); 
			TypedValue.open(selectedPath); 
			});
		openButton.setToolTipText(Messages.get(textArray[6]));
		pathPanel.add(openButton, textArray[9]);		
		return pathPanel;
	}
	
	/**
	 * Panels are added in order: toolbar, table, status, view mode. createTablePanel stores
	 * tablePanel in its field instead of returning it, and showDialog later requests focus on that
	 * field.
	 */
	private JPanel createContentPanel() {
		final String[] textArray = strings;
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		contentPanel.setLayout(new MigLayout("", textArray[43], textArray[18]));
		contentPanel.add(createToolbarPanel(), textArray[69]);
		createTablePanel();
		contentPanel.add(tablePanel, textArray[20]);
		contentPanel.add(createStatusPanel(), textArray[7]);
		contentPanel.add(createViewModePanel(), textArray[27]);
		return contentPanel;
	}
	
	private JPanel createToolbarPanel() {
		final String[] textArray = strings;
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new MigLayout(textArray[13], textArray[68], textArray[60]));		
		// The filter panel is bound to treeTable, which buildTreeTable must already have created.
		toolbar = new FilterPanel(context, TreeViewPanel.names);
		toolbar.setTable(treeTable);
		toolbarPanel.add(toolbar, textArray[24]);
		return toolbarPanel;
	}
	
	/**
	 * Horizontal scrolling is enabled because resize mode is off and column 0 prefers 200 pixels.
	 * A DialogMouseListener is added here besides the dialog's own listener.
	 */
	private void createTablePanel() {
		final String[] textArray = strings;
		tablePanel = new JPanel();
		tablePanel.setLayout(new MigLayout(textArray[33], textArray[77], textArray[70]));
		JScrollPane scrollPane = new JScrollPane(treeTable);
		treeTable.setHorizontalScrollEnabled(true);
		tablePanel.add(scrollPane, textArray[26]);
		treeTable.addMouseListener(new DialogMouseListener(this));
	}
	
	/**
	 * refreshStatus later fills the name, path and icon labels built here and shows or hides them
	 * with the selection.
	 */
	private JPanel createStatusPanel() {
		final String[] textArray = strings;
		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		statusPanel.setLayout(new MigLayout(textArray[33], textArray[16], textArray[52]));
		nameLabel = new JLabel("");
		nameLabel.setFont(new Font(textArray[19], Font.BOLD, 11));
		favoriteButton = new JButton("");
		favoriteButton.setBorderPainted(false);
		favoriteButton.setContentAreaFilled(false);
		favoriteButton.setFocusPainted(false);
		favoriteButton.setOpaque(false);
		favoriteButton.setFont(favoriteButton.getFont().deriveFont(25f));
		// The starting colour follows the selected node's visible flag: orange when visible, gray
		// when it is not or when no node is selected.
		favoriteButton.setForeground(getResult() != null && getResult().isVisible() ? Color.ORANGE : Color.GRAY);
		// If the selected node is visible, the first block hides it, turns the star gray and sets
		// its tooltip; that block returns only when SettingsDialog3.getStrings() yields null. The
		// lines after it show the node, turn the star orange and mark the button selected.
		// getResult() is called with no null check, so a node must be selected.
		favoriteButton.addActionListener(e -> {
			final String[] textArray2 = SettingsDialog3.getStrings();
			if (getResult().isVisible()) {
                favoriteButton.setForeground(Color.GRAY);
                getResult().setVisible(false);
                favoriteButton.setSelected(false);
                favoriteButton.setToolTipText(Messages.get(ProjectChooserDialog.strings[59]));
                if (textArray2 == null) {
                    return;
                }
            }
			favoriteButton.setForeground(Color.ORANGE);
            getResult().setVisible(true);
            favoriteButton.setSelected(true);
            favoriteButton.setToolTipText(Messages.get(ProjectChooserDialog.strings[50]));
		});
		final String[] textArray3 = strings;
		final var starPanel = new JPanel(new MigLayout(textArray3[30], textArray3[22], textArray3[61]));
		starPanel.add(nameLabel, textArray3[0]);
		starPanel.add(favoriteButton);
		statusPanel.add(starPanel, textArray3[46]);
		pathLabel = new JLabel("");
		pathLabel.setFont(new Font(textArray3[38], Font.ITALIC, 10));
		statusPanel.add(pathLabel, textArray3[53]);
		iconLabel = new JLabel(Messages.get(textArray3[65]));
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusPanel.add(iconLabel, textArray3[39]);
		statusPanel.add(createButtonPanel(), textArray3[48]);
		return statusPanel;
	}
	
	/**
	 * The first button is always present and runs exportSettings; its label and icon depend on
	 * hasSelection. Only with a selection is a second button added, which runs confirmSelection
	 * and becomes the root pane's default button, so Enter confirms.
	 */
	private JPanel createButtonPanel() {
		final String[] textArray = strings;
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new MigLayout(textArray[2], textArray[67], textArray[11]));
		String scaleText = hasSelection() ? textArray[54] : strings[12];
		JButton okButton = new JButton(Messages.get(scaleText));
		if (this.hasSelection()) {
			okButton.setIcon(IconLoader.load(textArray[47], textArray[14], 16));
		}
		final String[] textArray2 = strings;
		buttonPanel.add(okButton, textArray2[40]);
		okButton.addActionListener(e -> exportSettings());
		okButton.setActionCommand(textArray2[36]);
		if (hasSelection()) {
			JButton confirmButton = new JButton(Messages.get(textArray2[49]));
			confirmButton.setIcon(IconLoader.load(iconKey, textArray2[58], 16));
			buttonPanel.add(confirmButton, textArray2[23]);
			confirmButton.addActionListener(e -> confirmSelection());
			confirmButton.setActionCommand(textArray2[73]);
			this.getRootPane().setDefaultButton(confirmButton);
		}
		return buttonPanel;
	}
	
	/**
	 * Each radio change calls updateRowHeight at once; only saveViewMode and confirmSelection
	 * store the choice.
	 */
	private JPanel createViewModePanel() {
		final String[] textArray = strings;
		JPanel viewPanel = new JPanel();
		viewPanel.setLayout(new MigLayout(textArray[57], textArray[62], textArray[66]));
		viewPanel.add(new JLabel(Messages2.get(textArray[55])), textArray[42]);	
		compactRadio = new JRadioButton(Messages2.get(textArray[10]));
		compactRadio.addActionListener(e -> updateRowHeight());
		// Compact starts selected; restoreRadioSelection replaces this with the saved mode when
		// the dialog is shown.
		compactRadio.setSelected(true);
		radioGroup.add(compactRadio);
		viewPanel.add(compactRadio, textArray[63]);	
		defaultRadio = new JRadioButton(Messages2.get(textArray[31]));
		defaultRadio.addActionListener(e -> updateRowHeight());
		radioGroup.add(defaultRadio);
		viewPanel.add(defaultRadio, textArray[5]);		
		largeRadio = new JRadioButton(Messages2.get(textArray[72]));
		largeRadio.addActionListener(e -> updateRowHeight());
		radioGroup.add(largeRadio);
		viewPanel.add(largeRadio, textArray[41]);
		return viewPanel;
	}
	
	final boolean hasSelection() {
		return selection != null ? true : false;
    }
	
	/**
	 * Any exception before or during display is logged and the method still returns. The result is
	 * the node selected at return time, or null when confirmed is false.
	 */
	public final SceneNode3 showDialog() {
		try {
			confirmed = false;
			restoreState();
			this.setLocationRelativeTo(getParent());
			final var app = AppContext.getInstance();
			app.register(this);
			// tablePanel is set only by createTablePanel, so calling this before buildDialog
			// fails, and the catch below logs it.
			tablePanel.requestFocus();
			setVisible(true);
		} catch (Exception e) {
			Log.LOG.error(ProjectChooserDialog.strings[15], e.getMessage());
		}
		return confirmed ? getResult() : null;
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Reads the live selection from the tree table, so it is null when no row is selected.
	 */
	public SceneNode3 getResult() {
		return treeTable.getSelectedNode();
	}
	
	protected @TypeUseAnnotation Path getPath() {
		// Paths.get throws InvalidPathException for text the file system rejects.
		return Paths.get(pathField.getText());
	}
		
	/**
	 * A null path returns false and leaves the field as it was; otherwise the text is replaced.
	 */
	private boolean setPathText(@TypeUseMarker String path) {
		if (path == null)
			return false;
		pathField.setText(path);
		return true;
	}
	
	/**
	 * Returns true without loading when the field equals defaultPath. It loads and returns true
	 * when the path exists on disk, and returns false otherwise; a field naming a missing
	 * directory changes nothing and returns false.
	 */
	public boolean applyPathFromField() {
    	Path selectedPath = getPath(); 
    	if (selectedPath.equals(defaultPath))
    	    return true;
    	File files = selectedPath.toFile();
    	if (files.exists())
    		return loadPath(files.toPath());    	
        return false;
    }
	
	/**
	 * Shows the wait cursor while loadFromPath runs, then restores the default cursor; the result
	 * is always true.
	 */
	public boolean loadPath(Path path) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        this.loadFromPath(path);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return true;
    }
		
	/**
	 * Restores the radios before updateRowHeight so the height matches the restored mode; failures
	 * are logged, not rethrown, so showDialog still opens the window.
	 */
	private void restoreState() {
		try {			
			restoreRadioSelection();
			updateRowHeight();
		} catch (Exception e) {
			Log.LOG.error(ProjectChooserDialog.strings[21], e.getMessage());
		}
	}
	
	/**
	 * Maps the radio selection to a key for preferences.saveMode. The compact and large branches
	 * return their key only when SettingsDialog3.getStrings() is null; otherwise control reaches
	 * the last assignment and that key is returned.
	 */
	private String selectedViewMode() {
		final String[] textArray = SettingsDialog3.getStrings();
		String key = "";
		if (compactRadio.isSelected()) {
			key = strings[32];
            if (textArray == null) {
                return key;
            }
        }
		if (largeRadio.isSelected()) {
            key = strings[56];
            if (textArray == null) {
                return key;
            }
        }
		key = strings[28];
		return key;
	}
	
	private void saveViewMode() {
		String key = selectedViewMode();
		preferences.saveMode(key);
	}
	
	/**
	 * Height is the base plus half of it with integer division: default 20 gives 30, large 26
	 * gives 39, compact 16 gives 24. With compact selected and a non-null strings result, control
	 * reaches the large check, which cannot match because the radios share one group, so 24 is
	 * still set.
	 */
	private void updateRowHeight() {
		final String[] textArray = SettingsDialog3.getStrings();
		int baseHeight = 20;
		if (compactRadio.isSelected()) {
			baseHeight = 16;
            if (textArray == null) {
                treeTable.setRowHeight(baseHeight + baseHeight/2);
                return;
            }
        }
		if (largeRadio.isSelected()) {
            baseHeight = 26;
        }
		treeTable.setRowHeight(baseHeight + baseHeight/2);
	}
	
	/**
	 * Fills the path field from the preferences' resolved path for the current key, then selects a
	 * radio from the saved mode name. Matched names return early only when
	 * SettingsDialog3.getStrings() is null; otherwise, and for any unmatched name, defaultRadio
	 * ends up selected.
	 */
	private void restoreRadioSelection() {
		PathKey pathKey = AppContext3.get().getKey();
		final String[] textArray = SettingsDialog3.getStrings();
		setPathText(preferences.resolve(pathKey).toString());
		String modeName = preferences.loadMode();
		if (modeName.equals(strings[3])) {
			compactRadio.setSelected(true);
            if (textArray == null) {
                return;
            }
        }
		if (modeName.equals(strings[4])) {
			largeRadio.setSelected(true);
            if (textArray == null) {
                return;
            }
        }
		defaultRadio.setSelected(true);
	}
	
	/**
	 * Pairs with the register call in showDialog, unregistering before the window is released.
	 */
	@Override
	public void dispose() {
		final var app = AppContext.getInstance();
		app.unregister(this);
		super.dispose();
	}
	
	/**
	 * Accepts every key event.
	 */
	@Override
	public boolean matchesKey(KeyEvent event) {
		return true;
	}
	
	/**
	 * Sets confirmed and saves the mode and path before disposing, which ends the modal wait in
	 * showDialog once this handler returns. The toolbar reset and refreshStatus still run after
	 * dispose; if refreshStatus throws, it sets confirmed back to false.
	 */
	final void confirmSelection() {
		confirmed = true;
		String modeKey = selectedViewMode();
		preferences.saveMode(modeKey);		
		PathKey pathKey = AppContext3.get().getKey();
		preferences.store(pathKey);
		dispose();
		this.toolbar.reset();
		refreshStatus();
	}

	/**
	 * A null description from the context leaves the field unchanged, through setPathText.
	 */
	public void loadFromPath(Path path) {		
		setPathText(context.describe(path));
	}
	
	/**
	 * Creates a one-column model over the registry's root node with a new renderer, and returns
	 * it. On first use it also creates and configures treeTable, registers it with the layers,
	 * seeds it with the context root and adds this dialog as a mouse listener. It then returns
	 * early only if SettingsDialog3.getStrings() is null; otherwise the model and renderer are set
	 * again on the new table.
	 */
	private ItemTreeModel buildTreeTable(LayerRegistry layers) {
        final String[] textArray = strings;
        String[] names = new String[]{textArray[34]};
        String[] widths = new String[]{textArray[79]};
        SceneNode root = layers.getRootNode();
        final ItemTreeModel model = new ItemTreeModel(root, Arrays.asList(names), Arrays.asList(widths));
        model.addTreeModelListener(new TreeListener());
        // The renderer and the table both receive this width.
        final int iconWidth = 23;
        final String[] textArray2 = SettingsDialog3.getStrings();
        final var iconNames = new ArrayList<String>();
        iconNames.add(textArray[76]);       
        final var renderer = new TreeCellRenderer2(iconNames, textArray[8], 500, iconWidth);
        if (treeTable == null) {
            treeTable = new TreeViewPanel(model, renderer, iconWidth);
            treeTable.setSortable(true);
            treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);
            treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            layers.register(treeTable);
            treeTable.onCreated(context.getRoot());
            treeTable.addMouseListener(this);
            if (textArray2 == null) {
                return model;
            }
        }
        treeTable.setTreeTableModel(model);
        treeTable.setTreeCellRenderer(renderer);
        treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        return model;
    }
		
	/**
	 * Writes the layer registry through a JSON writer whose factory is configured by config. It
	 * then reloads the mode store's snapshot from the registry nodes and updates the preview
	 * panel's selection. try-with-resources closes writer and stream either way; any exception is
	 * printed and the method returns false.
	 */
	private boolean writeJsonFile(Map<String, Object> config, File file) {
		final String[] textArray = SettingsDialog3.getStrings();
		try (var out = new FileOutputStream(file); var writer = Json.createWriterFactory(config).createWriter(out)) {
			final var app = AppContext.getInstance();				
			final var registry = app.getLayers();
			registry.write(writer);
			List<DataView3<? extends Object>> nodes = registry.getNodes();
			context.getModes().getStore().getSnapshot().load(nodes);
			RadioButtonPanel.getPreviewPanel().updateSelection(RadioButtonPanel.getItems());
			RadioButtonPanel.getPreviewPanel().setSelectedCommand(RadioButtonPanel.getItems());						
			return true;
		} catch (Exception e) {
            e.printStackTrace();
        }
		return false;
	    }
	
	/**
	 * Cancel path: clears confirmed, saves the view mode, writes the JSON file under the data
	 * directory, stores the path, resets the toolbar and disposes. The dialog closes whatever
	 * writeJsonFile returns.
	 */
	final void exportSettings() {
		confirmed = false;
		saveViewMode();
		PathKey pathKey = AppContext3.get().getKey();
		final String[] textArray = strings;
		Path directoryPath = FileUtils2.get().getDataPath();
		Path filePath = directoryPath.resolve(textArray[71]);		
		// A single writer-factory property, set to true.
		Map<String, Object> properties = new HashMap<>(1);
		properties.put(textArray[44], true);
		writeJsonFile(properties, filePath.toFile());
		preferences.store(pathKey);
		this.toolbar.reset();
		dispose();
	}

	/**
	 * Updates the labels and star from the selected node and sets confirmed when a node exists;
	 * any exception is logged at debug level and clears confirmed.
	 */
	private void refreshStatus() {
		final String[] textArray = strings;
		try {			
			PathKey pathKey = AppContext3.get().getKey();
			Path rootPath = this.preferences.resolve(pathKey);		  
		    try {
                if (CollectionUtil.isEmpty(this.defaultPath)) {
                    this.defaultPath = rootPath;
                }
            } catch (Exception ex) {
				throw ex;
			}
			SceneNode3 selection = getResult();
			boolean isSelection = selection != null;
		    this.nameLabel.setVisible(isSelection);
		    this.pathLabel.setVisible(isSelection);
		    this.iconLabel.setVisible(isSelection);
			if (isSelection) {
				String leafPath = selection.getPath().toString();
				// Path and title are both cut with the same star separator; the cut path is
				// resolved against rootPath to form the tooltip shown on the path and icon labels.
				String updatedPath = TextUtils.lastSegment(leafPath, '\u2605').trim();
				String fullPath = rootPath.resolve(updatedPath).toString();
				String updatedTitle = TextUtils.lastSegment(selection.getTitle(), '\u2605').trim();
				this.nameLabel.setText(updatedTitle);
				this.pathLabel.setText(updatedPath);
				this.pathLabel.setToolTipText(fullPath);
		    	this.iconLabel.setText("");
		    	this.iconLabel.setIcon(selection.getIcon());
		    	this.iconLabel.setToolTipText(fullPath);
		    	try {
                    this.favoriteButton.setForeground(this.getResult().isVisible() ? Color.ORANGE : Color.GRAY);
                    this.favoriteButton.setToolTipText(this.getResult().isVisible() ? Messages.get(textArray[25]) : Messages.get(textArray[37]));
                    this.favoriteButton.setSelected(!this.getResult().isVisible());
                } catch (Exception ex) {
					throw ex;
				}
				confirmed = true;
		    }  		  
		} catch (Exception e) {
			Log.LOG.debug(Log.stackTraceOf(e));
			confirmed = false;
		}		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Refreshes on release, after the table has handled the press and updated its selection.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		refreshStatus();		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	/**
	 * The static initializer fills this with 80 entries; every text, layout constraint and
	 * resource key in the class is looked up here by index.
	 */
	private static final String[] strings;
	
	static {
        // Decodes the string table from two packed sources of length-prefixed, XOR-encoded chunks
        String[] textArray = new String[80];
        int textIndex = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        int offset = -1;
        int seed = 51;
        boolean lastSource = false;
        if (packed.isEmpty()) java.util.Arrays.fill(textArray, ""); else while (true) {
            offset++;
            // Each chunk starts one character past the length value that precedes it; the first
            // length comes from chunkLength's starting value.
            char[] decodedChars = packed.substring(offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 63;
                        break;
                    case 4:
                        key = 114;
                        break;
                    case 5:
                        key = 88;
                        break;
                    default:
                        key = 52;
                        break;
                }
                decodedChars[i] = (char) (decodedChars[i] ^ (seed ^ key));
                i++;
            } while (i < decodedChars.length);
            textArray[textIndex++] = new String(decodedChars).intern();
            // The character after each chunk gives the next chunk's length. When the first source
            // runs out, the state switches to the second source with its own starting length and
            // seed, and the loop stops after that source.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastSource) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\r';
            offset = -1;
            seed = 114;
            lastSource = true;
        }
        strings = textArray;
        // Must follow the assignment of strings, since it reads from the finished table.
        iconKey = ProjectChooserDialog.strings[29];
    }
}
