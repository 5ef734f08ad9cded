/*
 * A single Swing window shows the current document's node tree in a searchable tree table, under a
 * toolbar that loads files into that document. launch creates the one instance from the host
 * context on its first call and shows it. The constructor builds the icons, the tree table, the
 * filter panel and the toolbar, and publishes the main parts through Settings.components. The open
 * button runs openFiles, which loads files through the Controller in a background task and then
 * shows the error dialog; the debug-only import button runs importFile, which applies one file's
 * entries grouped by change kind. Static state (last directory, always-on-top flag, window size,
 * string table) is set once in the static initializer, and key filtering depends on the busy flag
 * and the path field's focus.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.stage.FileChooser;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;

/**
 * Implements KeyFilter so the host can ask which keystrokes this window claims, and Supplier so
 * callers can reach the JFrame.
 */
public class MainFrame implements KeyFilter, Supplier<JFrame>
{
	/**
	 * Directory that the next file dialog opens in. It starts null and is static, so every window
	 * shares it; only openFiles updates it, and importFile only reads it.
	 */
	private static File lastDirectory;

	public AppContext2 getHost()
	{
		return this.host;
	}

	private AppContext2 host = null;

	/**
	 * Only the host passed on the first call is used; later calls ignore their argument and just
	 * show the existing window again.
	 */
	public static void launch(AppContext host)
	{
		if (MainFrame.instance == null)
		{
			MainFrame.instance = new MainFrame(host);
		}
		MainFrame.instance.show();
	}

	/**
	 * The constructor and createToolBar read these; the static initializer starts them at false
	 * and 1000 by 800.
	 */
	static boolean alwaysOnTop;
	static Dimension windowSize;

	/**
	 * A one-element list of result names, used by the constructor when Settings.getSourceName
	 * returns null.
	 */
	private static final String[] defaultNames;

	private static MainFrame instance;

	/**
	 * The host must be an AppContext2 or the cast below throws ClassCastException, and
	 * SelectionManager must have a current document, since its methods are called at once.
	 */
	private MainFrame(AppContext host)
	{

		Document3 doc = SelectionManager.currentDocument();
		DataSet data = doc.getDataSet();
		doc.getStopFlag();
		doc.getProgress();
		JFrame parentFrame = host.getFrame();

		this.frame = new FrameWindow(this);
		this.host = (AppContext2) host;
		this.frame.addWindowFocusListener(new WindowFocusTracker(this));
		this.controller = new Controller(this.host, doc);

		// The same resource is rendered at six square sizes from 10 to 20 in steps of 2, so the
		// window system can pick the closest size for each place it draws the icon.
		URL url = ResourceLocator.toUrl(MainFrame.stringTable[4]);
		List<Image> icons = new ArrayList<Image>();
		icons.add(SvgImages.renderUrlSquare(url, 10));
		icons.add(SvgImages.renderUrlSquare(url, 12));
		icons.add(SvgImages.renderUrlSquare(url, 14));
		icons.add(SvgImages.renderUrlSquare(url, 16));
		icons.add(SvgImages.renderUrlSquare(url, 18));
		icons.add(SvgImages.renderUrlSquare(url, 20));
		this.frame.setIconImages(icons);

		String status = Messages.get(MainFrame.stringTable[29], new Object[0]);
		String tooltip = MainFrame.stringTable[45];
		ProjectNodeTree previewModel = doc.getCanvas();
		// Entries are collected before the root is read, so the tree model below is built from the
		// collected root.
		previewModel.collectEntries(true);
		SceneNode previewRoot = previewModel.getRootEntry();
		String[] typeNames = Settings.getNames();
		boolean alwaysOn = Settings.isEnabled();
		int maxEntries = Settings.getCount();
		PropertyStore options = StringTables.parseMap(typeNames);
		PropertyStore definitions = StringTables.parseConfig(typeNames);
		ArrayList flags = Settings.getHistory();
		PropertyStore extras = Settings.getExtra();
		ItemTreeModel treeModel = new ItemTreeModel(previewRoot, typeNames);
		treeModel.addTreeModelListener(new TreeListener());
		SearchTreeTable treeTable = 
				new SearchTreeTable(
						previewModel,
						treeModel, 
						Settings.store, 
						alwaysOn, 
						maxEntries, 
						options, 
						definitions, 
						flags, 
						extras);
		// Registering with both the selection manager and AppContext3 lets selection changes and
		// host events reach the table.
		SelectionManager.getInstance().addListener(treeTable);
		AppContext3.getInstance().register(treeTable);
		
		treeTable.setInboxPanel(this.host.getInboxPanel());

		treeTable.setAutoCreateRowSorter(true);
		treeTable.setHorizontalScrollEnabled(true);
		// Expansion runs after the sorter and scrolling are set, so every row starts visible.
		treeTable.expandAll();

		String[] resultNames = defaultNames;
		String settingName = Settings.getSourceName();
		if (settingName != null)
		{
			// Splitting on the empty pattern yields one name per character, so a setting of "ab"
			// becomes the names "a" and "b".
			resultNames = settingName.split("");
		}

		FilterPanel filterPanel = new FilterPanel(this.host, resultNames);
		filterPanel.setTable(treeTable);

		JPanel contentPanel = new JPanel(new BorderLayout());
		// An empty constraint string is passed as null, which BorderLayout treats as the center
		// area.
		contentPanel.add(filterPanel, MainFrame.stringTable[7].isEmpty() ? null : MainFrame.stringTable[7]);
		contentPanel.add(new JScrollPane(treeTable), MainFrame.stringTable[89].isEmpty() ? null : MainFrame.stringTable[89]);

		PropertyStore store = new PropertyStore();
		store.put(MainFrame.stringTable[103], previewModel);
		store.put(MainFrame.stringTable[87], treeTable);
		store.put(MainFrame.stringTable[86], contentPanel);
		store.put((Object) MainFrame.stringTable[101], (Object) status);
		store.put((Object) MainFrame.stringTable[42], (Object) tooltip);
		// The whole component store is replaced, so other code looks up the preview model, table,
		// content panel, status and tooltip by these keys from now on.
		Settings.components = store;

		previewModel.notifyNodeChanged((ElementNode) null);
		JToolBar toolbar = this.createToolBar();
		// With no report yet there is nothing to show, so components with the error button's name
		// are disabled until a load has run.
		if (this.controller.getReport() == null)
		{
			for (Component c1 : toolbar.getComponents())
			{
				if (c1.getName() == MainFrame.stringTable[46])
				{
					c1.setEnabled(false);
				}
			}
		}

		this.frame.getContentPane().add(MainFrame.stringTable[13].isEmpty() ? null : MainFrame.stringTable[13], toolbar);
		this.frame.getContentPane().add(MainFrame.stringTable[37].isEmpty() ? null : MainFrame.stringTable[37], contentPanel);
		this.frame.setTitle(Messages.get(MainFrame.stringTable[81], new Object[0]));
		this.frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// pack makes the frame displayable and lays it out; the fixed window size then overrides
		// the packed size.
		this.frame.pack();
		this.frame.setSize(MainFrame.windowSize);
		this.frame.setLocationRelativeTo(parentFrame);
		this.frame.setAlwaysOnTop(MainFrame.alwaysOnTop);

		this.frame.toFront();

	}

	/**
	 * Removes the toolbar held in the toolBar field and adds a fresh one, which also resets
	 * checkedFlag; the caller must revalidate for the change to appear.
	 */
	final void rebuildToolBar()
	{
		if (this.toolBar != null)
		{
			this.frame.getContentPane().remove(this.toolBar);
		}
		this.toolBar = this.createToolBar();
		this.frame.getContentPane().add(MainFrame.stringTable[13].isEmpty() ? null : MainFrame.stringTable[13], this.toolBar);
	}

	/**
	 * Revalidating and repainting after making it visible makes changes since the last show, such
	 * as a rebuilt toolbar, appear when the window is shown again.
	 */
	public void show()
	{
		this.frame.setVisible(true);
		this.frame.revalidate();
		this.frame.repaint();
	}

	JFrame frame;
	private Controller controller;
	private JToolBar toolBar;
	/**
	 * Mirrors the toolbar check box and is passed to Controller.load; each new toolbar resets it
	 * to false to match its unchecked box.
	 */
	private boolean checkedFlag;

	private JToolBar createToolBar()
	{

		JToolBar baseToolbar = new JToolBar(SwingConstants.HORIZONTAL);
		baseToolbar.setFloatable(false);

		String prefix = MainFrame.stringTable[5];
		String group = null;
		int size = AppConfig.getIconSize();
		// A zero or negative configured icon size falls back to 32.
		if (size <= 0)
		{
			size = 32;
		}
		
		AlwaysOnTopAction baseAction = 
				new AlwaysOnTopAction(this, "");

		JRadioButton alwaysOnTopButton = 
				ButtonFactory.createRadioButton(
					Messages.DEFAULT,
					MainFrame.stringTable[1],
					MainFrame.stringTable[72],
					MainFrame.stringTable[57],
					MainFrame.stringTable[69],
					prefix, 
					group, 
					baseAction,
					new Messages(MainFrame.stringTable[55]),
					size);
		// The radio button starts from the shared static flag, so a rebuilt or reopened toolbar
		// shows the current always-on-top state.
		alwaysOnTopButton.setSelected(MainFrame.alwaysOnTop);
		baseToolbar.add(alwaysOnTopButton);
		baseToolbar.add(this.createSeparator());


		baseToolbar.add(ButtonFactory.createButton(
				null, 
				MainFrame.stringTable[105], 
				MainFrame.stringTable[25], 
				MainFrame.stringTable[83], 
				MainFrame.stringTable[53], 
				prefix, 
				group, 
				ButtonFactory.toListener(this::openFiles),
				new Messages(MainFrame.stringTable[28]), 
				size));

		// The single-file import button exists only in debug mode.
		if (DebugFlags.isDebug())
		{
			baseToolbar.add(ButtonFactory.createButton(
					null, 
					MainFrame.stringTable[105], 
					MainFrame.stringTable[25], 
					MainFrame.stringTable[83], 
					MainFrame.stringTable[53], 
					prefix, 
					group, 
					ButtonFactory.toListener(this::importFile),
					new Messages(MainFrame.stringTable[0]), 
					size));
		}

		baseToolbar.add(this.createSeparator());

		JButton errorButton = ButtonFactory.createButton(
				null, 
				MainFrame.stringTable[35], 
				MainFrame.stringTable[106], 
				MainFrame.stringTable[94], 
				MainFrame.stringTable[109], 
				prefix, 
				group, 
				ButtonFactory.toListener(() -> new ErrorDialog(this.frame, this.controller).show()),
				new Messages(MainFrame.stringTable[30]), 
				size);
		// openFiles finds this button by this name to enable it again after a load.
		errorButton.setName(MainFrame.stringTable[34]);
		if (this.controller.getReport() == null)
		{
			errorButton.setEnabled(false);
		}
		baseToolbar.add(errorButton);


		this.checkedFlag = false;

		JCheckBox verRootCheckBox = new JCheckBox(MainFrame.stringTable[82]);
		verRootCheckBox.addActionListener((ActionEvent ev) -> 
		{
				this.checkedFlag = verRootCheckBox.isSelected();
		});
		baseToolbar.add(verRootCheckBox);

		baseToolbar.add(Box.createHorizontalGlue());

		double limitValue = EntryNode.getLimit();
		// The limit spinner allows 1 to 10 in steps of 1; SpinnerNumberModel throws
		// IllegalArgumentException if the current limit lies outside that range.
		SpinnerNumberModel limitModel = new SpinnerNumberModel(limitValue, 1.0, 10.0, 1.0);
		limitModel.addChangeListener((ChangeEvent ev) -> 
		{
			// The Double value goes through its string form and back, so 3.0 becomes "3.0" and is
			// parsed again as 3.0 by applyLimit.
			String value = limitModel.getValue().toString();
			this.applyLimit(value);
		});
		baseToolbar.add(new JLabel(MainFrame.stringTable[84]));

		JSpinner limitSpinner = new JSpinner(limitModel);
		limitSpinner.setMaximumSize(new Dimension(150, 25));
		baseToolbar.add(limitSpinner);

		double scaleValue = EntryNode.getEntryScale();
		// Same scheme as the limit spinner, with a range of 1 to 20; a current scale outside it
		// makes the constructor throw.
		SpinnerNumberModel scaleModel = new SpinnerNumberModel(scaleValue, 1.0, 20.0, 1.0);
		scaleModel.addChangeListener((ChangeEvent ev) -> 
		{
				String value = scaleModel.getValue().toString();
				this.applyScale(value);
		});
		baseToolbar.add(new JLabel(MainFrame.stringTable[40]));

		JSpinner scaleSpinner = new JSpinner(scaleModel);
		scaleSpinner.setMaximumSize(new Dimension(150, 25));
		baseToolbar.add(scaleSpinner);

		// The about button has no action listener; its text is built once each time the toolbar is
		// built.
		baseToolbar.add(ButtonFactory.createButton(
				Messages.DEFAULT, 
				MainFrame.stringTable[74], 
				MainFrame.stringTable[65], 
				MainFrame.stringTable[65], 
				MainFrame.stringTable[65],
				prefix, 
				group, 
				null, 
				new TextItem(this.buildAboutText()), 
				size));

		return baseToolbar;
	}

	/**
	 * Text that doesn't parse is logged and the scale stays unchanged.
	 */
	private void applyScale(String value)
	{
		try
		{
			EntryNode.setEntryScale(Double.parseDouble(value));
		}
		catch (NumberFormatException ex)
		{
			Log.LOG.error(MainFrame.stringTable[110] + value + MainFrame.stringTable[50]);
		}
	}

	/**
	 * Text that doesn't parse is logged and the limit stays unchanged.
	 */
	private void applyLimit(String value)
	{
		try
		{
			EntryNode.setLimit(Double.parseDouble(value));
		}
		catch (NumberFormatException ex)
		{
			Log.LOG.error(MainFrame.stringTable[60] + value + MainFrame.stringTable[107]);
		}
	}

	private JToolBar.Separator createSeparator()
	{
		return new javax.swing.JToolBar.Separator(new Dimension(30, 10));
	}

	/**
	 * While true, the window reports itself inactive and claims only navigation keys.
	 */
	boolean busy = false;

	@Override
	public boolean isActive2()
	{
		return !this.busy;
	}

	/**
	 * While busy, only End, Home and the four arrow keys return true; otherwise any key returns
	 * true exactly when the path field has focus.
	 */
	@Override
	public boolean matchesKey(KeyEvent e)
	{
		if (this.busy)
		{
			switch (e.getKeyCode())
			{
			case KeyEvent.VK_END:
			case KeyEvent.VK_HOME:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DOWN:
				return true;
			default:
				return false;
			}
		}
		return this.pathField.hasFocus();

	}

	@Override
	public JFrame get()
	{
		return this.frame;
	}

	/**
	 * Reused by promptText, which clears it each time; its focus drives matchesKey.
	 */
	JTextField pathField = new JTextField(20);

	private void importFile()
	{
		List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
		if (!MainFrame.stringTable[77].isEmpty()) // the filter's hidden (empty) description is refused: then no filter
		filters.add(new FileChooser.ExtensionFilter(MainFrame.stringTable[77], new String[] { MainFrame.stringTable[104], MainFrame.stringTable[22] }));

		// Allows a single selection, starting in the shared last directory.
		DialogResult result = FileDialogs.show(
            DialogMode2.OPEN_ONE,
            MainFrame.lastDirectory,
            null,
            filters,
            null,
            new Messages(MainFrame.stringTable[54]));

		if (result.isConfirmed())
		{
			Document3 doc = SelectionManager.currentDocument();

			File viewFile = result.getFile();
			// The path is asked for before the chosen file is checked, so the prompt appears even
			// for a file that is then rejected.
			String contentPath = this.promptText();
			if (viewFile == null || (!viewFile.isFile()))
			{
				return;
			}
			if (!viewFile.exists())
			{
				return;
			}
			List<FileEntry> items = FileEntry.readAll(viewFile.toPath());
			// A file that yields no entries is logged by name and nothing is changed.
			if (CollectionUtil.isEmpty(items))
			{
				Log.LOG.error(CollectionUtil.format(MainFrame.stringTable[58], new Object[] { viewFile }));
				return;
			}

			// collect fills one update list per change kind; kinds it adds nothing under come back
			// from get as null when they are applied.
			Map<ChangeKind, List> dictionary = new HashMap<>();
			ItemNode root = this.loadDocument(doc, contentPath);
			List<String> uniquePaths = new ArrayList<>();
			// Counts null entries, which are skipped and reported in a single warning.
			int count = 0;
			for (FileEntry imageList : items)
			{
				if (imageList == null)
				{
					++count;
					continue;
				}
				// Paths of entries that collect refuses are kept for the warning that follows.
				if (!this.controller.collect(imageList, doc, dictionary))
				{
					uniquePaths.add(imageList.getPath());
				}
			}
			for (ChangeKind change : ChangeKind.values())
			{
				List updates = dictionary.get(change);
				// Updates are applied in ChangeKind declaration order, once per kind, after every
				// entry has been collected.
				this.controller.apply(change, root, updates);
			}
			if (count > 0)
			{
				Log.LOG.warn(count + MainFrame.stringTable[12]);
			}
			int dupCount = uniquePaths.size();
			if (dupCount > 0)
			{
				Log.LOG.warn(dupCount + MainFrame.stringTable[56]);

				// At most five paths are listed; with eight refused entries the first five are
				// joined and 3 is passed as the remaining count.
				String append = uniquePaths.stream().limit(5).collect(Collectors.joining(MainFrame.stringTable[108]));
				if (dupCount > 5)
				{
					Log.LOG.warn(CollectionUtil.format(MainFrame.stringTable[93], new Object[] 
							{ 
									append, 
									dupCount - 5 
					}));
				}
				else
				{
					Log.LOG.warn(MainFrame.stringTable[76] + append);
				}
			}
			Log.LOG.info(MainFrame.stringTable[38] + viewFile.toString());

			DelegatingEntry entry = root.getEntry();
			// One structure change is fired on the root after all updates, so views refresh once
			// rather than per entry.
			entry.fireChange(ChangeType.STRUCTURE_MODIFIED, root, false, null);
		}
	}

	private String promptText()
	{
		JPanel modePanel = new JPanel();
		modePanel.add(new JLabel(Messages.get(MainFrame.stringTable[36], new Object[0])));
		this.pathField.setText("");
		modePanel.add(this.pathField);
		// Yes returns the typed text; No or closing the dialog returns an empty string, which
		// makes loadDocument use the root node.
		int path = JOptionPane.showConfirmDialog(this.frame, modePanel, Messages.get(MainFrame.stringTable[44], new Object[0]), JOptionPane.YES_NO_OPTION);
		return path == JOptionPane.YES_OPTION ? this.pathField.getText() : "";
	}

	private void openFiles()
	{

		List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
		if (!MainFrame.stringTable[48].isEmpty()) // the filter's hidden (empty) description is refused: then no filter
		filters.add(new FileChooser.ExtensionFilter(MainFrame.stringTable[48], new String[] { MainFrame.stringTable[97] }));

		DialogResult result = FileDialogs.show(
            DialogMode2.OPEN_MULTIPLE,
            MainFrame.lastDirectory,
            null,
            filters,
            null,
            new Messages(MainFrame.stringTable[26]));

		if (!result.isConfirmed())
		{
			return;
		}
		
		// A confirmed dialog that still gives no file changes nothing.
		if (result.getFile() == null)
		{
			return;
		}

		Document3 doc = SelectionManager.currentDocument();

		// The next dialog opens in the parent folder of the returned file.
		MainFrame.lastDirectory = result.getFile().getParentFile();

		String contentPath = this.promptText();
		ItemNode root = this.loadDocument(doc, contentPath);

		NotificationTray tray = (NotificationTray) this.host.getNotificationArea();
		ProgressRowPanel rowPanel = new ProgressRowPanel(tray);
		rowPanel.setTitle(Messages.get(MainFrame.stringTable[64], new Object[0]));

		// Each progress report moves the bar and adds a log line to the tray row.
		Consumer progressWrapper = (Consumer<Float>) progress -> 
		{
			rowPanel.setProgress(progress);
			rowPanel.logLine(Messages.get(MainFrame.stringTable[95], new Object[0]));
		};
		if (this.controller != null)
		{

			tray.addEntry(rowPanel);
			tray.showHover(rowPanel);

			// Loading runs off the calling thread, so the toolbar action returns at once; the next
			// stage runs only after load returns.
			CompletableFuture.runAsync(() -> 
			{
					this.controller.load(result.getFiles(), root, this.checkedFlag, progressWrapper);
			}).thenApplyAsync((Void s) -> 
			{
					ErrorDialog errorDialog = new ErrorDialog(this.frame, this.controller);
					errorDialog.show();

					// The report is refreshed from the controller's errors, warnings and infos
					// collected during this load.
					this.controller.getReport().update(this.controller.getErrors(), this.controller.getWarnings(), this.controller.getInfos());

					// Enables the error button again, found by name, since a report now exists.
					for (Component c : this.toolBar.getComponents())
					{
						if (MainFrame.stringTable[34].equals(c.getName()))
						{
							if (!c.isEnabled())
							{
									c.setEnabled(true);
							}
						}
					}
					rowPanel.logLine(Messages.get(MainFrame.stringTable[43], new Object[0]));
					// The tray row is dismissed only after the dialog and report update are done.
					tray.dismissEntry(rowPanel);
					return true;
			});
		}
	}

	/**
	 * Works on the TagElements root item: a blank path returns its existing root node, otherwise
	 * the item's node factory creates a node for that path with the item's owner.
	 */
	private ItemNode loadDocument(Document3 doc, String contentPath)
	{

		ChangeSource source = ChangeSource.TagElements;
		PropertyStore createInfo = ConfigTable.buildFlags(source);
		Item3 item = doc.getDataSet().getRootItem(source);
		return CollectionUtil.isBlank(contentPath) ? item.getRootNode() : item.getNodeFactory().create(contentPath, 0, item.getOwner(), null);
	}

	/**
	 * Joins table strings, localized messages, icon descriptions and the formatted threshold and
	 * offset into the about text. When a startup argument has been set, it also calls
	 * Settings4.initialize with a new two-element array before returning.
	 */
	public String buildAboutText()
	{
		String v = Messages.get(MainFrame.stringTable[78], new Object[0]);
		String footer = MainFrame.stringTable[21];
		String credits = footer + MainFrame.stringTable[9];
		String text = MainFrame.stringTable[79] + MainFrame.stringTable[27];
		text = text + MainFrame.stringTable[41];
		text = text + MainFrame.stringTable[2];
		text = text + MainFrame.stringTable[61];
		text = text + MainFrame.stringTable[73];
		text = text + MainFrame.stringTable[68];
		text = text + MainFrame.stringTable[8];
		text = text + MainFrame.stringTable[52] + v + MainFrame.stringTable[23];
		text = text + MainFrame.stringTable[51];
		text = text + MainFrame.stringTable[98];
		text = text + Messages.get(MainFrame.stringTable[99], new Object[0]);
		text = text + credits;
		text = text + MainFrame.stringTable[70];
		// Each formatted value is used in two of the messages below.
		String thresholdText = String.format(MainFrame.stringTable[85], Settings.getThreshold());
		String scaleText = String.format(MainFrame.stringTable[96], Settings.getOffset());
		String zoomText = this.resolveIconText(MainFrame.stringTable[32]);
		text = text + MainFrame.stringTable[80] + zoomText + MainFrame.stringTable[66] + footer;
		text = text + Messages.get(MainFrame.stringTable[14], MainFrame.stringTable[17], scaleText);
		text = text + credits;
		String profileData = this.resolveIconText(MainFrame.stringTable[24]);
		text = text + MainFrame.stringTable[39] + profileData + MainFrame.stringTable[15] + footer;
		text = text + Messages.get(MainFrame.stringTable[11], MainFrame.stringTable[92], thresholdText, scaleText);
		text = text + credits;
		String surfaceData = this.resolveIconText(MainFrame.stringTable[100]);
		text = text + MainFrame.stringTable[39] + surfaceData + MainFrame.stringTable[15] + footer;
		text = text + Messages.get(MainFrame.stringTable[49], MainFrame.stringTable[71], thresholdText);
		text = text + credits;
		text = text + MainFrame.stringTable[6];
		text = text + MainFrame.stringTable[62];
		text = text + MainFrame.stringTable[10];
		text = text + MainFrame.stringTable[88];
		text = text + Messages.get(MainFrame.stringTable[3], new Object[0]);
		text = text + credits;
		text = text + MainFrame.stringTable[59];
		String groupData = this.resolveIconText(MainFrame.stringTable[18]);
		text = text + MainFrame.stringTable[39] + groupData + MainFrame.stringTable[15] + footer;
		text = text + Messages.get(MainFrame.stringTable[19], MainFrame.stringTable[63]);
		text = text + credits;
		String queryData = this.resolveIconText(MainFrame.stringTable[33]);
		text = text + MainFrame.stringTable[39] + queryData + MainFrame.stringTable[15] + footer;
		text = text + Messages.get(MainFrame.stringTable[20], MainFrame.stringTable[16]);
		text = text + credits;
		text = text + MainFrame.stringTable[62];
		text = text + MainFrame.stringTable[62];
		text = text + MainFrame.stringTable[10];
		text = text + MainFrame.stringTable[88];
		text = text + Messages.get(MainFrame.stringTable[102], new Object[0]);
		text = text + MainFrame.stringTable[62];
		String startup = MainFrame.getStartupArg();
		text = text + Messages.get(MainFrame.stringTable[90], new Object[0]);
		text = text + credits;
		text = text + MainFrame.stringTable[91];
		String helpData = text + MainFrame.stringTable[67];
		if (startup != null)
		{
			Settings4.initialize(new Settings4[2]);
		}
		return helpData;
	}

	/**
	 * Looks up a file name in Settings.store under the given key, loads it as a 32-pixel icon and
	 * returns its description with one substring replaced; a missing description is logged and
	 * yields an empty string.
	 */
	private String resolveIconText(String iconKey)
	{

		String fileName = (String) Settings.store.lookup(iconKey);
		javax.swing.ImageIcon icon = IconLoader.load("", fileName, 32);
		String description = icon.getDescription();
		if (description != null)
		{
			return description.replace(MainFrame.stringTable[31], MainFrame.stringTable[111]);
		}

		Log.LOG.error(MainFrame.stringTable[75] + iconKey);
		return "";

	}
	
	/**
	 * The static initializer sets this to null; buildAboutText reads it.
	 */
	public static void setStartupArg(String startupArg)
	{
		MainFrame.startupArg = startupArg;
	}
	
	public static String getStartupArg()
	{
		return MainFrame.startupArg;
	}
	
	private static String startupArg;
	private static final String[] stringTable;
	/**
	 * Builds the 112-slot string table from two packed parts, each with its own key and first
	 * chunk length. Each later chunk's length is the character right after the previous chunk. If
	 * the first part is empty, every slot is filled with an empty string.
	 */
	static
	{
		String[] table = new String[112];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		setStartupArg(null);
		char chunkLength = '\u001c';
		int position = -1;
		int key = 3;
		boolean secondPart = false;
		if (data.isEmpty()) java.util.Arrays.fill(table, ""); else while (true)
		{
			// The pre-increment skips the length character, so each substring starts at the
			// chunk's first character.
			String chunk = data.substring(++position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			// each character is XORed with the part's key and a repeating seven-value mask
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 58;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 88;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 41;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			// Interning lets equal table strings share one instance.
			table[count++] = new String(chars).intern();
			// The loop stays in the current part while characters remain after the chunk;
			// otherwise it moves to the second part, or stops once that is done.
			if ((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '(';
			position = -1;
			key = 86;
			secondPart = true;
		}
		stringTable = table;
		MainFrame.lastDirectory = null;
		MainFrame.alwaysOnTop = false;
		MainFrame.windowSize = new Dimension(1000, 800);
		// This must run after stringTable is assigned, since it reads slot 47 from it.
		defaultNames = new String[] { MainFrame.stringTable[47] };
	}
}
