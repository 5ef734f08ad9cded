/*
 * Builds and runs a Swing window that shows filtered tables of layers on the left, and on the
 * right a tab pane (a 3D view and an info panel) above a scene viewer, with a toolbar across the
 * top. Each table tab owns a FilteredItemTracker that is added to ViewConfig.groupList;
 * forEachItem, collectItems and the export code all walk that list to find layers. The settings
 * path runs from handle, handleAll or beginTimedRun to collectSettingsFor, which builds one
 * PropertyStore per layer and passes both lists to applyItemSettings. That method starts a
 * TaskChain, and the chain reports progress back through describe. The static initializer fills
 * the labels table before any filter, layout key or message lookup reads it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * getInstance returns the frame most recently constructed, because each constructor overwrites the
 * static instance. As an ErrorListener the frame receives task progress in describe. As a
 * KeyFilter it is consulted for key events only between setVisible(true) and setVisible(false).
 */
public class MainFrame4 extends JFrame implements ErrorListener, KeyFilter {

	AppContext host = null;
	/**
	 * Null until buildLayout runs, which is why the selection and refresh methods check it before
	 * use.
	 */
	SceneViewer detailPanel = null;
	private PropertyStore sourceSettings = null;
	/**
	 * Holds the chain started by the last applyItemSettings call; that method disposes it before
	 * replacing it.
	 */
	private TaskChain progressTask = null;
	/**
	 * applyItemSettings clears this log and writes a header entry into it before each settings
	 * run; importFile uses its own separate log instead.
	 */
	GroupedLog reportLog = new GroupedLog();
	private String workingName = "";
	ProgressPanel progressDialog = new ProgressPanel();
	InfoPanel previewPanel = null;

	/**
	 * The constructor replaces this default instance with the caller's store.
	 */
	private PropertyStore exportSettings = new PropertyStore();
	/**
	 * matchesKey claims no key while this is false.
	 */
	boolean arrowKeysEnabled = false;

	private static final String configKey;
	private static final String defaultLabel;

	public static MainFrame4 getInstance() {
		return instance;
	}

	public AppContext getHost() {
		return host;
	}

	public Layer getSelectedItem() {
		Layer item = null;
		if (detailPanel != null) {
			item = detailPanel.getSelectedNode();
		}
		return item;
	}

	public PropertyStore getExportSettings() {
		return exportSettings;
	}

	public String getWorkingName() {
		return workingName;
	}

	/**
	 * Filter-panel tokens used for any tab whose key has no stored value in ViewConfig.
	 */
	private static final String[] fallbackTokens;

	/**
	 * Size passed to ButtonFactory for every toolbar button built here.
	 */
	private static final int buttonSize = 32;

	public static final String productName;

	public static final int defaultMode = 0;

	private static MainFrame4 instance;

	private FlyWalkView3D manualPanel;

	/**
	 * The export code combines these predicates with or(), and buildDataTabs gives each table tab
	 * one of them.
	 */
	private static final Predicate<Layer> primaryFilter;
	private static final Predicate<Layer> bdFilter;
	private static final Predicate<Layer> kind116Filter;
	private static final Predicate<Layer> kind74Filter;
	private static final Predicate<Layer> kind87Filter;
	private static final Predicate<Layer> kindModelFilter;
	private static final Predicate<Layer> bdKindFilter;
	private static final Predicate<Layer> kindExcludeFilter;

	/**
	 * Set only by beginTimedRun, to the wall-clock time in milliseconds at the start of that run.
	 */
	long lastRunTime;

	/**
	 * Text table read by index throughout the class; the static initializer fills it with exactly
	 * 131 entries, so every index used must stay below 131.
	 */
	private static final String[] labels;

	static {
		String[] decoded = new String[131];
		int count = 0;
		// The packed text is read as chunks: the first chunk is 19 characters long, and each later
		// chunk is preceded by one character whose char value gives its length.
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 19;
		// pos starts at -1 so that the increment at the top of the loop puts the first chunk at 0.
		// On later passes the same increment steps past the length character.
		int pos = -1;
		int key = 45;
		boolean lastBlock = false;
		// When the packed text is empty, every slot gets an empty string and the chunk loop never
		// runs.
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			// each character is XOR-ed with the block key and a mask rotating over seven values
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters, so index 8 uses the same mask as index
				// 1 (8 % 7 = 1).
				switch (index % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 89;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 67;
					break;
				default:
					mask = 34;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal labels share one String instance; count advances by one slot
			// per chunk.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// pos now points at the character after the chunk. If that character exists, it
			// supplies the length of the next chunk.
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// The loop stops only after the second block is used up. The first block's end
			// switches to the second block instead.
			if (lastBlock) {
				break;
			}
			// the second block is read with another key
			lastBlock = true;
			// Both the position and the first chunk length are reset exactly as they were for the
			// first block, so the second block uses the same layout with key 102.
			packed = "";
			packedLength = packed.length();
			chunkLength = 19;
			pos = -1;
			key = 102;
		}
		labels = decoded;
		productName = labels[14];

		configKey = labels[30];

		defaultLabel = labels[12];

		// Accepts a layer whose type equals either labels[116] or labels[38].
		primaryFilter = layer -> {
			if ((!labels[116].equals(layer.getType()))
					&& (!labels[38].equals(layer.getType())))
				return false;
			return true;
		};
		// Matches on category rather than type, unlike kind116Filter, kind74Filter and
		// kind87Filter.
		bdFilter = layer -> labels[121].equals(layer.getCategory());

		kind116Filter = layer -> labels[116].equals(layer.getType());

		kind74Filter = layer -> labels[74].equals(layer.getType());

		kind87Filter = layer -> labels[87].equals(layer.getType());

		// Needs both conditions: the type must match, and the property named by labels[2] must
		// equal labels[110].
		kindModelFilter = layer -> (labels[121].equals(layer.getType()))
				&& (labels[110].equals(layer.getProperty(labels[2])));

		bdKindFilter = layer -> labels[102].equals(layer.getCategory());

		// Matches layers of type labels[7] unless their property under labels[119] equals
		// labels[78]. A missing property therefore still matches.
		kindExcludeFilter = layer -> (labels[7].equals(layer.getType()))
				&& (!labels[78].equals(layer.getProperty(labels[119])));

		// FileNameExtensionFilter throws IllegalArgumentException for an empty extension, so an
		// empty extension label yields a null filter instead.
		primaryExtFilter = labels[76].isEmpty() ? null : new FileNameExtensionFilter(labels[57],
				labels[76]);

		secondaryExtFilter = labels[84].isEmpty() ? null : new FileNameExtensionFilter(labels[13],
				labels[84]);

		// Nine fixed tokens, used as the fallback list in buildDataTabs.
		fallbackTokens = new String[] { labels[5], labels[35],
				labels[3], labels[64], labels[27],
				labels[15], labels[91], labels[126],
				labels[1] };
	}

	public MainFrame4(AppContext host, PropertyStore sourceSettings,
			String workingName, PropertyStore exportSettings) {

		// Set before anything else, so code reached during layout that calls getInstance (such as
		// ensureDirectory) already sees this frame.
		MainFrame4.instance = this;
		this.exportSettings = exportSettings;
		setAlwaysOnTop(false);
		// host and the settings are assigned before buildLayout, because the layout code reads
		// this.host.
		this.host = host;
		this.workingName = workingName;
		this.sourceSettings = sourceSettings;

		addWindowListener(new RefreshOnActivateListener(this));

		addWindowFocusListener(new FrameFocusListener(this));

		// The icon is looked up twice; a resource that is not found leaves the default window
		// icon.
		if (ResourceLocator.toUrl(labels[80]) != null) setIconImage(Toolkit.getDefaultToolkit().getImage(
				ResourceLocator.toUrl(labels[80])));

		buildLayout(host);

		ViewConfig.invalidateIndex();

		setTitle(buildTitle());

		// Closing only hides the frame, so its views, trackers and listeners stay registered for
		// the next setWindowVisible(true).
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		pack();

		// Called after pack, so the fixed 1300 by 800 size replaces the packed size.
		setSize(1300, 800);

		setLocationRelativeTo(host.getMainWindow());
	}

	/**
	 * Chooses between two title message keys according to whether the PLATINE_DETECTION feature is
	 * enabled.
	 */
	private String buildTitle() {
		String str;
		if (Feature.PLATINE_DETECTION.isEnabled())
			str = Messages.get(labels[90],
					new Object[0]);
		else
			str = Messages.get(labels[122],
					new Object[0]);
		return str;
	}

	private void buildLayout(AppContext host) {
		JPanel view = new JPanel(new BorderLayout(8, 8));
		view.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		// The scene viewer must exist before buildTopTabs runs, because the InfoPanel built there
		// receives detailPanel.
		detailPanel = new SceneViewer(this, host, true);
		detailPanel.setMinimumSize(new Dimension(20, 20));

		// The viewer is registered as a view, as a renderer source, as a scene viewer, and as a
		// selection and track listener, so all these sources update it.
		this.host.addView(detailPanel);
		this.host.addRenderer(detailPanel.getCanvas().getRenderer());
		this.host.addSceneViewer(detailPanel);

		SelectionManager.getInstance().addListener(detailPanel);

		TrackRegistry.addListener(detailPanel);

		// A vertical split puts the top tabs above the viewer; resize weight 0.25 gives the top a
		// quarter of any extra height.
		JSplitPane split1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, buildTopTabs(),
				detailPanel);
		split1.setDividerLocation(0.3D);
		split1.setOneTouchExpandable(true);
		split1.setResizeWeight(0.25D);

		// BorderLayout treats a null constraint as CENTER, so an empty label still places the
		// split in the center.
		view.add(split1, labels[75].isEmpty() ? null : labels[75]);

		Document3 doc = SelectionManager.getCurrentContext();
		DataSet dataSet = doc.getDataSet();

		// In a horizontal split the first component goes on the left, so the table tabs sit left
		// of the view panel.
		JSplitPane split2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, buildDataTabs(dataSet),
				view);
		split2.setOneTouchExpandable(true);
		split2.setDividerLocation(0.6D);
		split2.setResizeWeight(0.25D);

		// This uses the add(String name, Component comp) form, with the label first, unlike the
		// constraint form used on the panels.
		getContentPane().add(labels[36].isEmpty() ? null : labels[36],
				buildToolBar());

		getContentPane().add(labels[75].isEmpty() ? null : labels[75],
				split2);
	}

	/**
	 * Four parallel lists (filter, config key, title, tooltip) are read at the same index i, so
	 * they must keep the same length and order. Adding a tab means appending to all four.
	 */
	private JTabbedPane buildDataTabs(DataSet dataSet) {
		List filterList = new ArrayList();

		filterList.add(kind116Filter);

		filterList.add(kind74Filter);

		filterList.add(kindExcludeFilter);

		filterList.add(kindModelFilter);

		filterList.add(bdKindFilter);

		filterList.add(kind87Filter);

		List configKeys = new ArrayList();

		configKeys.add(labels[11]);

		configKeys.add(labels[109]);

		configKeys.add(labels[92]);

		configKeys.add(labels[130]);

		configKeys.add(labels[113]);

		configKeys.add(labels[55]);

		List titles = new ArrayList();

		titles.add(Messages.get(labels[62], new Object[0]));
		titles.add(Messages.get(labels[18], new Object[0]));
		titles.add(Messages.get(labels[105], new Object[0]));
		titles.add(Messages.get(labels[44], new Object[0]));
		titles.add(Messages.get(labels[63], new Object[0]));
		titles.add(Messages.get(labels[120], new Object[0]));

		List tooltips = new ArrayList();

		tooltips.add(Messages.get(labels[22], new Object[0]));
		tooltips.add(Messages.get(labels[24], new Object[0]));
		tooltips.add(Messages.get(labels[20], new Object[0]));
		tooltips.add(Messages.get(labels[89], new Object[0]));
		tooltips.add(Messages.get(labels[67], new Object[0]));
		tooltips.add(Messages.get(labels[34], new Object[0]));

		JTabbedPane tabs = new JTabbedPane();

		for (int i = 0; i < filterList.size(); i++) {
			Predicate selector = (Predicate) filterList.get(i);

			String tabKey = (String) configKeys.get(i);

			// Despite its name, this local holds the tab title; the real tooltip is read from
			// tooltips at addTab.
			String tooltip = (String) titles.get(i);

			// Each tab gets its own tracker. It is registered with the host and as a layer
			// listener, then filled from the data set before its tree is built.
			FilteredItemTracker trackingFilter = new FilteredItemTracker(
					this.host, this, selector);
			this.host.addTracker(trackingFilter);
			AppContext3.getInstance().addLayerListener(trackingFilter);

			trackingFilter.refresh(dataSet);
			SceneNode rootNode = trackingFilter.buildTree();

			// All per-tab table settings (columns, enabled flag, count, sub-items, config) are
			// looked up in ViewConfig under the tab's config key.
			String[] columnKeys = ViewConfig
					.getNamesFor(tabKey);

			boolean enabled = ViewConfig.isEnabledFor(tabKey);

			int index = ViewConfig.getCountFor(tabKey);

			PropertyStore groupValue = StringTables.parseMap(columnKeys);

			PropertyStore rowValue = StringTables
					.parseConfig(columnKeys);

			ArrayList subTabs = ViewConfig.getItemsFor(tabKey);

			PropertyStore itemValue = ViewConfig
					.getConfigFor(tabKey);

			ItemTreeModel treeModel = new ItemTreeModel(rootNode, columnKeys);
			treeModel.addTreeModelListener(new TreeListener());

			CountingColumnTableView treePanel = new CountingColumnTableView(trackingFilter, treeModel, ViewConfig.settings,
					enabled, index, groupValue, rowValue, subTabs, itemValue);

			// The tracker receives the table after the table was built with the tracker, so the
			// two refer to each other.
			trackingFilter.setTable(treePanel);
			SelectionManager.getInstance().addListener(treePanel);

			treePanel.applySettings(this.host.getTableSettings());

			treePanel.setAutoCreateRowSorter(true);

			// With no stored value the fallback tokens are used. Otherwise String.split("") breaks
			// the stored text into single characters, so "abc" becomes three tokens, "a", "b" and
			// "c".
			String[] configTokens = fallbackTokens;
			String stored = ViewConfig.getValueFor(tabKey);
			if (stored != null) {
				configTokens = stored.split("");
			}

			FilterPanel filterPanel = new FilterPanel(this.host, configTokens);
			filterPanel.setTable(treePanel);

			JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.add(filterPanel, labels[99].isEmpty() ? null : labels[99]);
			wrapper.add(new JScrollPane(treePanel), labels[104].isEmpty() ? null : labels[104]);

			// forEachItem and the exports see this tab's layers only once its tracker is in
			// groupList.
			ViewConfig.groupList.add(trackingFilter);

			tabs.addTab(tooltip, null, wrapper, (String) tooltips.get(i));
		}
		return tabs;
	}

	/**
	 * Two tabs are added, and index 1 selects the second, the info panel, when the frame first
	 * opens.
	 */
	private JTabbedPane buildTopTabs() {
		JTabbedPane tabs = new JTabbedPane();

		// Must run before addTab reads this.manualPanel, because buildManualPanel assigns that
		// field.
		buildManualPanel();
		tabs.addTab(Messages.get(labels[112], new Object[0]),
				null, this.manualPanel, Messages.get(labels[54],
						new Object[0]));

		this.previewPanel = new InfoPanel(null, this,
				this.detailPanel);
		tabs.addTab(Messages.get(labels[61], new Object[0]),
				null, new JScrollPane(this.previewPanel),
				Messages.get(labels[48],
						new Object[0]));

		tabs.setSelectedIndex(1);

		return tabs;
	}

	private void buildManualPanel() {
		// Configures the isolation view as a passive display: not editable, the three presets off,
		// measuring, toolbar, status and canvas controls hidden, and auto-fit on.
		this.manualPanel = new IsolationView(this, this.host,
				PickMode.MANUAL, true, null);

		this.manualPanel.enableOption(labels[125]);

		this.manualPanel.setEditable(false);
		this.manualPanel.setPresetState(Preset.SCAN, false, true);
		this.manualPanel.setPresetState(Preset.UHD, false, true);
		this.manualPanel.setPresetState(Preset.SCANUHD, false, true);
		this.manualPanel.setMeasureEnabled(false);
		this.manualPanel.setToolbarVisible(false);
		this.manualPanel.setAutoFit(true);
		this.manualPanel.setStatusVisible(false);
		this.manualPanel.getCanvas().setControlsVisible(false);

		this.manualPanel.setMinimumSize(new Dimension(20, 20));

		this.manualPanel.setViewName(labels[43]);

		this.manualPanel.setConfigName(labels[117]);

		this.manualPanel.setToolbarPlacement(ToolbarPlacement.TOP);

		// Registered with the host as a view, renderer and fly-walk view, like detailPanel in
		// buildLayout.
		this.host.addView(this.manualPanel);
		this.manualPanel.getCanvas().setRenderStyle(RenderStyle2.ESON);
		this.manualPanel.getCanvas().setProjection(Projection.ORTHOGRAPHIC);

		this.host.addRenderer(this.manualPanel.getCanvas().getRenderer());

		this.host.addFlyWalkView(this.manualPanel);
	}

	/**
	 * Same result as getSelectedItem: null when there is no detail panel.
	 */
	final Layer peekSelectedItem() {
		return this.detailPanel != null ? this.detailPanel
				.getSelectedNode() : null;
	}

	/**
	 * The 3D view is activated and, when showing, given the current document before the frame
	 * appears; the detail panel is toggled after.
	 */
	public void setWindowVisible(boolean visible) {
		Document3 doc = SelectionManager.getCurrentContext();

		this.manualPanel.setActive(visible);
		if (visible) {
			this.manualPanel.setDocument(doc);
		}
		setVisible(visible);
		if (this.detailPanel != null) {
			this.detailPanel.setActive(visible);
		}
	}

	/**
	 * Buttons are added in a fixed order: pin, a 32 by 32 gap, export, then the fourth, third,
	 * second and first actions, each separated. A padded label and the hidden progress panel
	 * follow.
	 */
	private JToolBar buildToolBar() {
		JToolBar toolbar = new JToolBar(SwingConstants.HORIZONTAL);
		toolbar.setFloatable(false);

		addPinButton(toolbar);

		toolbar.addSeparator(new Dimension(32, 32));

		addExportButton(toolbar);

		toolbar.add(new JToolBar.Separator());

		addFourthButton(toolbar);

		toolbar.add(new JToolBar.Separator());

		addThirdButton(toolbar);

		toolbar.add(new JToolBar.Separator());

		addSecondButton(toolbar);

		toolbar.add(new JToolBar.Separator());

		addFirstButton(toolbar);

		toolbar.add(new JToolBar.Separator());

		JLabel spacer = new JLabel("");
		spacer.setBorder(new EmptyBorder(0, 20, 0, 10));
		spacer.setMinimumSize(new Dimension(200, 30));
		toolbar.add(spacer);

		toolbar.add(this.progressDialog);
		this.progressDialog.setVisible(false);

		String dropText = Messages.get(labels[85],
				new Object[0]);

		// Files dropped on the toolbar are handed to importFiles.
		new DropHandler(toolbar, SwingUiHelper.createLabeledBorder(Color.BLUE, dropText), true, this::importFiles);

		return toolbar;
	}

	/**
	 * Like the other three action buttons below, it is enabled by the feature's availability, not
	 * by isEnabled as used for the title.
	 */
	private void addFirstButton(JToolBar toolbar) {
		Messages tooltip = new Messages(
				labels[77]);
		KAction action = new KAction(this, "");
		JButton button = ButtonFactory.createButton(null,
				ButtonFactory
						.loadIcons(new String[] { labels[23] }),
				labels[12], null, action, tooltip,
				buttonSize);
		button.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
		toolbar.add(button);
	}

	private void addSecondButton(JToolBar toolbar) {
		Messages tooltip = new Messages(
				labels[26]);
		FolderAction action = new FolderAction(this, "");
		JButton button = ButtonFactory.createButton(null,
				ButtonFactory
						.loadIcons(new String[] { labels[100] }),
				labels[12], null, action, tooltip,
				buttonSize);
		button.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
		toolbar.add(button);
	}

	private void addThirdButton(JToolBar toolbar) {
		Messages tooltip = new Messages(
				labels[98]);
		ZoomAction action = new ZoomAction(this, "");
		JButton button = ButtonFactory.createButton(null,
				ButtonFactory
						.loadIcons(new String[] { labels[29] }),
				labels[12], null, action, tooltip,
				buttonSize);
		button.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
		toolbar.add(button);
	}

	private void addFourthButton(JToolBar toolbar) {
		Messages tooltip = new Messages(
				labels[123]);
		ReloadAction action = new ReloadAction(this, "");
		JButton button = ButtonFactory.createButton(null,
				ButtonFactory
						.loadIcons(new String[] { labels[111] }),
				labels[12], null, action, tooltip,
				buttonSize);
		button.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
		toolbar.add(button);
	}

	/**
	 * Returns true only for JOptionPane.YES_OPTION, which is 0; No or closing the dialog returns
	 * false.
	 */
	private boolean confirm(String title, String question) {
		int result = JOptionPane.showConfirmDialog(this, question,
				title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		return result == 0;
	}

	private void addExportButton(JToolBar toolbar) {
		Document3 doc = SelectionManager.getCurrentContext();

		DataSet dataSet = doc.getDataSet();

		Messages tooltip = new Messages(
				labels[96]);
		// The action is bound to the data set current when the toolbar is built.
		ExportAction action = new ExportAction(this, "", dataSet);
		JButton button = ButtonFactory.createButton(null,
				ButtonFactory
						.loadIcons(new String[] { labels[124] }),
				labels[37], null, action, tooltip,
				buttonSize);
		button.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
		toolbar.add(button);
	}

	JRadioButton pinButton = null;

	private void addPinButton(JToolBar toolbar) {
		Messages tooltip = new Messages(
				labels[49]);
		AlwaysOnTopMenuAction action = new AlwaysOnTopMenuAction(this, "");
		this.pinButton = ButtonFactory.createRadioButton(null,
				ButtonFactory
						.loadIconPair(labels[128],
								labels[51]),
				(javax.swing.ButtonGroup) null, null, action, tooltip,
				buttonSize);
		this.pinButton.setText(labels[12]);
		// Mirrors the frame state, which the constructor set to not-always-on-top before the
		// layout was built.
		this.pinButton.setSelected(isAlwaysOnTop());
		toolbar.add(this.pinButton);
	}

	private OptionsDialog exportState;

	static final FileFilter primaryExtFilter;

	static final FileFilter secondaryExtFilter;

	/**
	 * Last used export directory per document key; resolveDirectory fills it, and each approved
	 * save replaces the entry.
	 */
	private Map<PathKey, Path> exportDirs = new HashMap();

	/**
	 * The options dialog is created once and reused. It is shown again until at least one option
	 * is checked, and a dialog result of 2 ends the export with no output.
	 */
	final void exportResults() {
		Document3 doc = SelectionManager.getCurrentContext();

		if (this.exportState == null) {
			this.exportState = new OptionsDialog(this);
		}

		List checkedOptions = null;
		while (CollectionUtil.isEmpty(checkedOptions)) {
			int display = this.exportState.showDialog(this);
			if (display == 2) {
				return;
			}

			checkedOptions = this.exportState.getCheckedOptions();
		}

		Path resolved = resolveDirectory(doc);
		File defaultFile = resolved.resolve(doc.getDefaultFileName()).toFile();

		ExtendedFileChooser exportDialog = new ExtendedFileChooser(
				resolved.toFile());
		exportDialog.setDialogTitle(Messages.get(labels[86],
				new Object[0]));
		exportDialog.setMultiSelectionEnabled(false);
		exportDialog.setAcceptAllFileFilterUsed(false);
		exportDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

		String saveResult = "";
		// Combined mode writes a single file. Each checked option ORs its predicate into
		// itemFilter; for example, checking labels[121] and labels[97] gives
		// bdFilter.or(kind87Filter).
		if (this.exportState.isFirstRadioSelected()) {
			Predicate itemFilter = null;

			Iterator optionIterator = checkedOptions.iterator();

			while (optionIterator.hasNext()) {
				String exportType = (String) optionIterator.next();
				// The hash code picks a case, and the equals check confirms it, since different
				// strings can share a hash code; an unmatched option adds nothing.
				switch (exportType.hashCode()) {
				case -1846435544:
					if (exportType.equals(labels[121]))
						itemFilter = itemFilter == null ? bdFilter : itemFilter.or(bdFilter);
					break;
				case 2104238:
					if (exportType.equals(labels[42])) {
						itemFilter = itemFilter == null ? bdKindFilter
								: itemFilter.or(bdKindFilter);
					}

					break;
				case 93087508:
					if (exportType.equals(labels[8])) {
						itemFilter = itemFilter == null ? primaryFilter
								: itemFilter.or(primaryFilter);
					}

					break;
				case -1103457724:
					if (exportType.equals(labels[97])) {
						itemFilter = itemFilter == null ? kind87Filter
								: itemFilter.or(kind87Filter);
					}

					break;
				}

			}

			// No checked option mapped to a predicate, so there is nothing to export.
			if (itemFilter == null) {
				return;
			}

			exportDialog
					.setDialogTitle(Messages.get(labels[103],
							new Object[0]));
			exportDialog.setDialogType(JFileChooser.OPEN_DIALOG);

			if (exportDialog.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}

			defaultFile = exportDialog.getSelectedFile();

			// Remembers the chosen folder for this document, so the next export opens there.
			this.exportDirs.put(doc, defaultFile.toPath().getParent());

			// The chooser has already been approved at this point, so an empty result shows a
			// message after the user picked a file.
			List targets = collectItems(itemFilter, false, null);
			if (CollectionUtil.isEmpty(targets)) {
				JOptionPane.showMessageDialog(this, Messages.get(labels[127],
						new Object[0]));
				return;
			}

			String rawPath = defaultFile.getAbsolutePath();

			Date stamp = new Date();

			SimpleDateFormat timeFormat = new SimpleDateFormat(
					labels[68]);

			String timeStamp = timeFormat.format(stamp);

			String extension = FilenameUtils.getExtension(rawPath);

			// The written name is the chosen path without its extension, followed by the
			// timestamp, then the extension; both the raw and timestamped paths go to the writer.
			String finalPath = FilenameUtils.removeExtension(rawPath)
					+ "" + timeStamp + "" + extension;

			if (!FileUtil.isWritable(finalPath)) {
				JOptionPane
						.showMessageDialog(this, labels[60] + finalPath
								+ labels[66]);
				return;
			}

			saveResult = LayerTableWriter.exportCombined(targets, rawPath, finalPath);
			// A non-null writer result is shown to the user, and because saveResult is then not
			// blank, the folder prompt below is skipped.
			if (saveResult != null) {
				JOptionPane.showMessageDialog(this, saveResult);
			}
		} else {
			// Separate mode writes one file per checked option, each named from the chosen base
			// path, a per-type suffix and labels[39].
			exportDialog.setDialogType(JFileChooser.SAVE_DIALOG);
			exportDialog.setSelectedFile(defaultFile);
			if (exportDialog.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}

			defaultFile = exportDialog.getSelectedFile();

			this.exportDirs.put(doc, defaultFile.toPath().getParent());

			String rawPath = exportDialog.getSelectedFile()
					.getAbsolutePath();
			String ext = labels[39];
			// Strips the labels[39] suffix once, so that it is not doubled when each per-type name
			// appends it again.
			if (rawPath.endsWith(ext)) {
				rawPath = rawPath.substring(0, rawPath.length() - ext.length());
			}

			for (int i = 0; i < checkedOptions.size(); i++) {

				String path = rawPath;

				String[] params = null;

				String worker = labels[71];

				Predicate selector = null;

				String type = (String) checkedOptions.get(i);
				String outputPath;
				switch (type.hashCode()) {
				case -1846435544:
					if (type.equals(labels[121])) {
						outputPath = path + labels[88] + ext;
						params = ViewConfig.groupCValues;
						selector = bdFilter;
					} else {
						outputPath = "";
					}
					break;
				case 2104238:
					if (type.equals(labels[102])) {
						outputPath = path + labels[73] + ext;
						params = ViewConfig.groupDValues;
						selector = bdKindFilter;
					} else {
						outputPath = "";
					}
					break;
				case 93087508:
					if (type.equals(labels[116])) {
						outputPath = path + labels[47] + ext;
						params = ViewConfig.groupAValues;
						selector = primaryFilter;
					} else {
						outputPath = "";
					}
					break;
				case -1103457724:
					if (type.equals(labels[87])) {
						outputPath = path + labels[72] + ext;
						params = ViewConfig.groupAValues;
						selector = kind87Filter;
					} else {
						outputPath = "";
					}
					break;
				default:
					outputPath = "";
				}

				// Unknown types leave outputPath empty and are skipped. The first failed write
				// shows an error and abandons the remaining options.
				if (!outputPath.equals(""))
					if (!LayerTableWriter.exportTable(collectItems(selector, false, null), params,
							outputPath, worker)) {
						JOptionPane.showMessageDialog(this,
								Messages.get(labels[32],
										new Object[0]));

						return;
					}
			}
		}
		// Reached after either branch finishes. Only when saveResult is blank (always so in
		// separate mode) does it log the file and offer to open its folder; otherwise the fatal
		// log below runs.
		if ((defaultFile != null)
				&& (CollectionUtil.isBlank(saveResult))) {
			AppLog.LOG.info(labels[21] + defaultFile);

			Path parent = defaultFile.toPath().getParent();

			boolean response = confirm(
					labels[33], Messages.get(labels[106],
							new Object[0])
							+ parent
							+ "\n"
							+ Messages.get(labels[79],
									new Object[0]));

			if (!response) {
				return;
			}

			TypedValue.openFolder(parent);

			return;
		}

		AppLog.LOG.fatal(labels[10]);
	}

	/**
	 * Resets counter to 0, then keeps each layer the predicate accepts. With onlyVisible set, a
	 * layer lacking state 2 is counted instead of kept. A null predicate yields an empty list;
	 * every call here passes false and null.
	 */
	private List<Layer> collectItems(Predicate<Layer> predicate, boolean onlyVisible,
			Counter counter) {
		List results = new ArrayList();
		if (counter != null) {
			counter.setValue(0);
		}

		forEachItem(item -> {
			if ((predicate != null) && (predicate.test(item))) {
				if (!onlyVisible || item.hasState((byte) 2)) {
					results.add(item);
				} else if (counter != null) {
					counter.increment();
				}

			}

		});
		return results;
	}

	/**
	 * Visits the layers of every registered tab tracker in registration order, skipping null
	 * entries.
	 */
	void forEachItem(Consumer<Layer> action) {
		Iterator groupIterator = ViewConfig.groupList.iterator();
		while (groupIterator.hasNext()) {
			FilteredItemTracker tabItems = (FilteredItemTracker) groupIterator
					.next();
			if (tabItems != null) {
				tabItems.forEachItem(action);
			}
		}

	}

	/**
	 * Keeps only files whose lower-cased extension equals labels[84]; other files are ignored
	 * silently, and an empty array does nothing.
	 */
	private void importFiles(File[] files) {
		if (files.length > 0) {
			Document3 doc = SelectionManager.getCurrentContext();

			DataSet dataSet = doc.getDataSet();

			for (File file : files) {
				String absPath = file.getAbsolutePath();

				String ext = FilenameUtils.getExtension(absPath)
						.toLowerCase();

				if (ext.equals(labels[84])) {
					importFile(dataSet, file);
				}
			}
		}
	}

	/**
	 * On first use for a key, the configured directory is looked up and cached in exportDirs.
	 * Later calls return the cached path, including one stored by an export. A directory that
	 * cannot be created is only warned about and still returned.
	 */
	private Path resolveDirectory(PathKey key) {
		AppConfig configService = AppConfig.getInstance();

		Path target = this.exportDirs
				.computeIfAbsent(key, k -> ensureDirectory(key, configService));

		File directory = target.toFile();

		if ((!directory.exists()) && (!directory.mkdirs())) {
			AppLog.LOG.warn(labels[52]
					+ target + labels[69]);
		}

		return target;
	}

	/**
	 * If the configured directory is missing and cannot be created, the error is logged, the user
	 * is warned, and the config's default directory is returned instead.
	 */
	private Path ensureDirectory(PathKey key, AppConfig configService) {
		Path dir = configService.getExportDirectory(key);

		File directory = dir.toFile();
		if ((!directory.exists()) && (!directory.mkdirs())) {
			String absolutePath = directory.getAbsolutePath();
			String message = labels[101]
					+ absolutePath;

			AppLog.LOG.error(message);

			absolutePath = directory.getAbsolutePath();

			message = labels[94]
					+ absolutePath;

			JOptionPane.showMessageDialog(getInstance(), message,
					labels[0], JOptionPane.WARNING_MESSAGE);

			return configService.getDefaultDirectory(key, false);
		}

		return directory.toPath();
	}

	private void importFile(DataSet dataSet, File file) {
		AppLog.LOG.info(labels[56] + file.getName());

		// This local log shadows the field, so import messages stay out of the settings-run log.
		GroupedLog reportLog = new GroupedLog();

		String selectedList = file.getName().trim();

		int index = selectedList.lastIndexOf("");

		// the separator is hidden (empty): found at the end, it leaves no extension
		String extension = index < selectedList.length() ? selectedList.substring(index + 1).toLowerCase() : "";
		// Only two extensions pass the hash-and-equals check; any other returns before the data
		// set is touched.
		switch (extension.hashCode()) {
		case 118807:
			if (!extension.equals(labels[25])) {
				return;
			}
			break;
		case 3420221:
			if (!extension.equals(labels[53])) {
				return;
			}
			break;
		default:
			return;
		}

		Item3 obs = dataSet
				.getRootItem(ChangeSource.DacElements);

		ItemNode root = obs.getRoot();

		// The root item's contents are cleared before importing, so the earlier contents are gone
		// whether or not the import succeeds.
		obs.clearContents();

		Importer importer = new Importer(this.host, reportLog);

		boolean ok = importer.importFile(file.getAbsolutePath(), root, null);

		// The result dialog shows a success or failure message with the import log, and saves that
		// text to a file before being displayed.
		DetailsDialog info = new DetailsDialog(Messages.get(
				labels[81], new Object[0]), ok ? Messages.get(
				labels[40], new Object[0]) : Messages.get(
				labels[31], new Object[0]), reportLog.dump(), this);

		info.saveToFile(labels[6]);
		info.setVisible(true);
	}

	/**
	 * Asks for two integers, each limited to 0..100 and prefilled from ViewConfig. A null result
	 * (the dialog gave no values) leaves both unchanged.
	 */
	private void promptSizeLimits() {
		String[] fieldLabels = { Messages.get(labels[17], new Object[0]),
				Messages.get(labels[118], new Object[0]) };
		Integer[] STRING_TABLE_14 = { Integer.valueOf(ViewConfig.stepCount),
				Integer.valueOf(ViewConfig.repeatCount) };
		Integer[] mins = { Integer.valueOf(0), Integer.valueOf(0) };
		Integer[] maxes = { Integer.valueOf(100), Integer.valueOf(100) };
		NumberInputDialog inputDlg = new NumberInputDialog(
				Messages.get(labels[41], new Object[0]),
				true, "", this);

		Integer[] result = inputDlg.askIntegers(fieldLabels, STRING_TABLE_14,
				mins, maxes);
		if (result != null) {
			ViewConfig.stepCount = result[0];
			ViewConfig.repeatCount = result[1];
		}
	}

	/**
	 * Refreshes only layers that report needing it, with both refresh and recalculation flags set.
	 */
	public void refreshItem(Layer item) {
		if (item == null) {
			return;
		}

		if (item.needsRefresh()) {
			applyItemUpdate(item, true, true);
		}
	}

	/**
	 * Reloads only layers that allow it, with the refresh flag set and the recalculation flag off.
	 */
	public void reloadItem(Layer item) {
		if (item == null) {
			return;
		}

		if (item.canReload()) {
			applyItemUpdate(item, true, false);
		}
	}

	/**
	 * Resets the layer's cache, stamps it modified now, clears pending and marks its shape for
	 * recalculation. The detail view refreshes only if this layer is the selected node, so with a
	 * null layer it refreshes only when nothing is selected.
	 */
	public void applyItemUpdate(Layer item, boolean refresh, boolean recalc) {
		if (item != null) {
			item.resetCache();

			item.setModified(new Date(), true);
			item.setPending(false);

			item.markChanged(ChangeType.RECALCULATE_SHAPE, false);
		}

		if ((this.detailPanel != null)
				&& (this.detailPanel.getSelectedNode() == item)) {
			this.detailPanel.refreshView(refresh, recalc);
		}

		if (this.previewPanel != null) {
			this.previewPanel.refresh();
		}
	}

	/**
	 * items and settings are parallel lists, matched by index, so settings needs at least as many
	 * entries as items. A layer's labels[70] store is applied only when its labels[108] flag is
	 * true.
	 */
	public void applyItemSettings(List<Layer> items,
			List<PropertyStore> settings) {
		if (this.reportLog != null) {
			this.reportLog.clear();

			this.reportLog.addEntry(
					labels[19],
					labels[114] + new Date().toString());
		}

		int index = 0;
		Iterator itemIterator = items.iterator();
		while (itemIterator.hasNext()) {
			Layer item = (Layer) itemIterator.next();
			PropertyStore itemSettings = settings.get(index);

			PropertyStore settingsVal = (PropertyStore) itemSettings
					.getValue(labels[70]);
			boolean hasSettings = itemSettings.getBoolean(
					labels[108], false);

			if (hasSettings) {
				item.applySettings(settingsVal, hasSettings);
			}

			index++;
		}

		// The previous chain is disposed before a new one replaces it; if TrackRegistry returns
		// null, nothing runs and no status is shown.
		if (this.progressTask != null) {
			this.progressTask.dispose();
		}

		this.progressTask = TrackRegistry.buildResult(items, settings, this.workingName,
				this.exportSettings, this.reportLog);

		if (this.progressTask != null) {
			// The frame listens before run starts, so describe receives every progress report of
			// this chain.
			this.progressTask.addListener(this);

			Messages taskName = new Messages(
					labels[107]);
			this.host.showStatus(taskName, 0, Messages.DEFAULT_TYPE);

			this.progressTask.run();
		}
	}

	/**
	 * With forceUpdate set, locked layers are skipped. With validateType set, only composite
	 * layers or layers with at least one element are kept. Each kept layer gets a default store,
	 * so both lists stay the same length.
	 */
	public void collectSettingsFor(List<Layer> list,
											   boolean forceUpdate, boolean validateType) {

		List selectedItems = new ArrayList();

		List selectedSettings = new ArrayList();
		Iterator itemIterator = list.iterator();
		while (itemIterator.hasNext()) {
			Layer item = (Layer) itemIterator.next();
			boolean shouldSkip = item.isLocked();

			if ((forceUpdate) && (shouldSkip)) {
				continue;
			}

			boolean isTypeValid = true;
			if (validateType) {
				isTypeValid = item instanceof CompositeLayer;
				if (!isTypeValid) {
					isTypeValid = item.getElementCount() != 0;
				}
			}

			if (!isTypeValid) {
				continue;
			}

			selectedItems.add(item);

			PropertyStore initialSettings = new PropertyStore();

			initialSettings.put(labels[83], Boolean.valueOf(false));

			initialSettings.put(labels[129], Boolean.valueOf(false));

			// A paired layer gets two indexed flags, labels[115] followed by 0 and by 1, both
			// true; any other layer gets the single labels[9] flag instead.
			if (item.hasPair()) {
				int i = 0;
				while (i < 2) {
					initialSettings.put(labels[115] + i,
							Boolean.valueOf(true));
					i++;
				}
			} else {
				initialSettings.put(labels[9], Boolean.valueOf(true));
			}

			// True only for layers whose type equals labels[116], the same type kind116Filter
			// selects.
			initialSettings.put(labels[95],
					Boolean.valueOf(item.getType().equals(labels[116])));

			selectedSettings.add(initialSettings);
		}

		applyItemSettings(selectedItems, selectedSettings);
	}

	/** Edits the settings of the given items (the node menu's entry for a selection). */
	public void handleAll(List<Layer> items) {
		if (items != null && !items.isEmpty()) {
			collectSettingsFor(items, false, false);
		}
	}

	/** Edits the settings of a composite item (the node menu's entry for a composite node). */
	public void handle(Layer item) {
		if (item != null) {
			collectSettingsFor(java.util.Collections.singletonList(item), false, true);
		}
	}

	/**
	 * Records the start time, then runs the same collection as handleAll but without its null or
	 * empty check.
	 */
	public void beginTimedRun(List<Layer> items) {
		this.lastRunTime = System.currentTimeMillis();

		collectSettingsFor(items, false, false);
	}

	/**
	 * Applies the same lock and type checks as collectSettingsFor, then reloads each reloadable
	 * layer on the calling thread and counts them. The count appears in the closing message.
	 */
	public void runBatch(List<Layer> items, boolean forceUpdate,
			boolean validateType) {

		this.progressDialog.setVisible(true);

		this.progressDialog.setLabelText(labels[45]);
		this.progressDialog.setLabelVisible(true);

		AppLog.LOG.info(labels[46]);

		int counter = 0;

		Iterator itemIterator = items.iterator();
		while (itemIterator.hasNext()) {
			Layer item = (Layer) itemIterator.next();
			boolean shouldSkip = item.isLocked();
			if ((forceUpdate) && (shouldSkip)) {
				continue;
			}
			boolean isTypeValid = true;
			if (validateType) {
				isTypeValid = item instanceof CompositeLayer;
				if (!isTypeValid) {
					isTypeValid = item.getElementCount() != 0;
				}
			}
			if (!isTypeValid) {
				continue;
			}

			if (item.canReload()) {
				counter++;

				applyItemUpdate(item, true, false);
			}
		}

		// Relies on previewPanel, which buildTopTabs creates during construction.
		this.previewPanel.refresh();

		AppLog.LOG.info(labels[28]);

		this.progressDialog.setVisible(false);
		this.progressDialog.setLabelText("");

		Messages message = new Messages(
				labels[58], new Object[] { Integer
						.valueOf(counter) });

		JOptionPane.showMessageDialog(this, message,
				Messages.get(labels[4], new Object[0]), JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void describe(VersionInfo2 event) {
		// Reads the chain, a status value and a progress fraction from the event's store; the
		// casts require these entries to hold Integer and Double values.
		PropertyStore props = event.getSource();

		TaskChain chain = (TaskChain) props
				.getValue(labels[16]);

		((Integer) props.getValue(labels[50])).intValue();
		int registry = ((Integer) props
				.getValue(labels[93])).intValue();
		((Integer) props.getValue(labels[59])).intValue();
		double progress = ((Double) props
				.getValue(labels[65])).doubleValue();
		// A status of 3 hides and resets the progress panel; any other status shows it with the
		// fraction as a percent, so 0.425 becomes (int) 42.5 = 42.
		if (this.progressDialog != null)
			if (registry == 3) {
				// Each change is posted with invokeLater, so Swing updates run on the event thread
				// whatever thread reports progress.
				SwingUtilities.invokeLater(new HideProgressRunnable(this));

				SwingUtilities.invokeLater(new ResetProgressRunnable(this));
			} else {
				SwingUtilities.invokeLater(new ShowProgressRunnable(this));

				int percent = (int) (progress * 100.0D);
				SwingUtilities.invokeLater(new SetProgressRunnable(this,
						percent));
			}
		// Writes the progress fraction back into the event's store under labels[82].
		props.put(labels[82], Double.valueOf(progress));
	}

	/**
	 * Every show or hide passes through here, including setWindowVisible, so the key filter is
	 * registered exactly while the frame is meant to be visible.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			AppContext.getKeyDispatcher().addKeyFilter(this);
		} else {
			AppContext.getKeyDispatcher().removeKeyFilter(this);
		}

		super.setVisible(visible);
	}

	/**
	 * Codes 37 to 40 are KeyEvent.VK_LEFT, VK_UP, VK_RIGHT and VK_DOWN, and 35 and 36 are VK_END
	 * and VK_HOME; all other keys are never claimed.
	 */
	@Override
	public boolean matchesKey(KeyEvent e) {
		boolean matched = false;
		if (this.arrowKeysEnabled) {
			switch (e.getKeyCode()) {
			case 37:
			case 38:
			case 39:
			case 40:
			case 35:
			case 36:
				matched = true;
			}
		}
		return matched;
	}

	/**
	 * Builds a set holding zero or one selected layer. It takes the document from that layer, or
	 * from the current context when nothing is selected, and shows that set in both views.
	 */
	public void refreshViews() {
		Layer selectedItem = peekSelectedItem();
		Set selectedSet = new HashSet();
		if (selectedItem != null) {
			selectedSet.add(selectedItem);
		}
		Document3 doc = selectedItem != null ? selectedItem.getDocument()
				: SelectionManager.getCurrentContext();

		this.manualPanel.showItems(selectedSet, doc,
				false);
		this.manualPanel.getCanvas().redraw();
		if (this.detailPanel != null) {
			this.detailPanel.showItems(selectedSet, doc, false);
		}
	}

	/**
	 * Points the 3D view's camera at the layer, and the detail view's camera as well when that
	 * panel exists.
	 */
	public void lookAt(Layer item) {
		this.manualPanel.getCanvas().focusOn(item, null, true, FocusMode.LOOKAT);
		if (this.detailPanel != null)
			this.detailPanel.getCanvas().focusOn(item, null, true,
					FocusMode.LOOKAT);
	}
}
