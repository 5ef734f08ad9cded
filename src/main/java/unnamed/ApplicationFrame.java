package unnamed;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import bibliothek.gui.dock.DefaultDockable;
import bibliothek.gui.dock.SplitDockStation;
import bibliothek.gui.dock.station.split.SplitDockGrid;
import filter.Workspace;
import geometry.Matrix4Double;

/**
 * The main window of a session: the frame its context shows, whose components are hosted by a
 * {@link ComponentHost}; the notices of the session go to its {@link NotificationTray}, its
 * layers are kept in a {@link LayerRegistry}, its files in the {@link Workspace}. The window
 * shows the action panel above, the host's split pane with the panels of the project (the
 * workspace and its toolbar, the table of the items, the subscriptions) docked on the left and
 * the first 3D view of the session and the document panel docked on the right, the button of the
 * notices below, and a menu bar whose entries open the windows of the program; each entry is named
 * after the class of the window it opens, and an entry of a licensed window is enabled by its
 * feature. The window made last is the current one.
 */
public class ApplicationFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static ApplicationFrame instance;

	private final AppContext2 context;
	private final ComponentHost host;
	private final ProjectPanel projectPanel;
	private final ViewDockable view;
	private final ActionPanel actionPanel;
	private final ToolbarTablePanel tablePanel;
	private final DocumentPanel documentPanel;
	/** Whether each entry of the menu bar may be used now, by the entry. */
	private final Map<JMenuItem, BooleanSupplier> gates = new LinkedHashMap<>();

	public ApplicationFrame(AppContext2 context, String title) {
		super(title);
		// sized and placed before its parts are made: the action panel's step popups are packed as they are made,
		// which makes this window displayable; moved after that, it could keep (0, 0) as its place while it shows
		// at the centre, and what is placed on the screen from it (popups, the step popup) would be off
		setSize(1024, 768);
		setLocationRelativeTo(null);
		this.context = context;
		this.host = new ComponentHost(context, this);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new ExitOnClosedListener(this));
		context.setFrame(this);
		context.setCallbackTarget(host);
		if (context.getEventDispatcher() == null) {
			context.setEventDispatcher(NotificationTray.getInstance());
		}
		if (context.getLayers() == null) {
			context.setLayers(new LayerRegistry());
		}
		if (context.getWorkspace() == null) {
			context.setWorkspace(Workspace.getInstance());
		}
		instance = this;
		projectPanel = new ProjectPanel(host, new bibliothek.util.Path("project"), new PropertyStore());
		tablePanel = new ToolbarTablePanel(host, new bibliothek.util.Path("items"), new PropertyStore());
		DefaultDockable subscriptions = new DefaultDockable();
		if (context.getSubscriptionTable() != null) {
			subscriptions.add(new JScrollPane(context.getSubscriptionTable().table));
		}
		SplitDockStation panels = new SplitDockStation();
		host.getDockController().add(panels);
		SplitDockGrid left = new SplitDockGrid();
		left.addDockable(0, 0, 1, 2, projectPanel);
		left.addDockable(0, 2, 1, 2, tablePanel);
		left.addDockable(0, 4, 1, 1, subscriptions);
		panels.dropTree(left.toTree());
		host.getSplitPane().setLeftComponent(panels);

		view = new ViewDockable(host, "0", "0", 0, ViewDockable.class.getSimpleName() + 0);
		documentPanel = new DocumentPanel(new AppContext5(), 0, "");
		SplitDockGrid right = new SplitDockGrid();
		right.addDockable(0, 0, 3, 1, view);
		right.addDockable(3, 0, 1, 1, documentPanel);
		host.getStation().dropTree(right.toTree());
		host.getSplitPane().setRightComponent(host.getStation());
		// the view is the viewport of the session: its scene is open, the view shows and takes input
		context.setViewport(view.getViewInstance());
		view.show();
		context.setViewport(view.getViewInstance());
		host.setDockableShown(view, true);

		actionPanel = new ActionPanel(host);
		host.setInitialized(true);
		// the session's document starts chosen in the project panel
		host.setChosenDocument(SelectionManager.getCurrentContext());
		actionPanel.setSelection(host.getChosenDocument());
		actionPanel.rebuild();
		// the action panel shows the export bar of the document chosen in the project panel and the tool
		// panels while none is (the two exclude each other): it is made again when the choice changes
		host.getStateNotifier().addListener(() -> {
			if (actionPanel.getSelection() != host.getChosenDocument()) {
				actionPanel.setSelection(host.getChosenDocument());
				actionPanel.rebuild();
				actionPanel.revalidate();
				actionPanel.repaint();
			}
		});
		JPanel status = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		status.add(NotificationTray.getInstance().getButton());
		JPanel content = new JPanel(new BorderLayout());
		content.add(actionPanel, BorderLayout.NORTH);
		content.add(host.getSplitPane(), BorderLayout.CENTER);
		content.add(status, BorderLayout.SOUTH);
		setContentPane(content);
		setJMenuBar(createMenuBar());
		host.getSplitPane().setDividerLocation(260);
	}

	// ---------------------------------------------------------------- the menu bar

	/** The menu bar: an entry for each window of the program, in four menus. */
	private JMenuBar createMenuBar() {
		PathResolver resolver = PathResolver.getInstance();
		JMenuBar bar = new JMenuBar();

		JMenu files = menu(bar, "files");
		entry(files, FormatRegistry.class, null, () -> FormatRegistry.show(host.getSecondaryFrame(), context, resolver));
		entry(files, ImportDialog.class, Feature.ImportPanoramicImages::isEnabled, () -> {
			Matrix4Double transform = new Matrix4Double();
			transform.setIdentity();
			new ImportDialog(this, transform, ColorScheme.PANO, "");
		});
		entry(files, ImportedCloudNode.class, () -> host.getSelectedItem() != null,
				() -> {
					// the cloud's node is labelled after the selected item and attached to its data set
					ImportedCloudNode node = LabelBuilder.createHolderLabel(host.getSelectedItem());
					if (node != null) {
						node.importFromFile();
					}
				});
		entry(files, ProjectChooserDialog.class, null,
				() -> context.chooseProject(this, resolver));
		// the dialog shows itself, modal, when it is made
		entry(files, ProjectLocationDialog.class, null, () -> new ProjectLocationDialog(resolver,
				new ProfileRegistry(resolver.getVersion(), resolver.getProjectName()),
				AppContext3.getInstance().getActive(Installation.class)));
		entry(files, PublishDialog.class, () -> getWorkspace().getCurrentProject() != null,
				() -> new PublishDialog(this, getWorkspace().getCurrentProject()).showDialog());
		entry(files, EditorModel.class, null, () -> EditorModel.show(context));

		JMenu settings = menu(bar, "settings");
		entry(settings, SettingsDialog3.class, null, () -> {
			SettingsDialog3 dialog = host.getSettingsDialog();
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		});
		entry(settings, MouseSettingsPanel.class, null, () -> {
			MouseSettingsPanel panel = new MouseSettingsPanel(host, host::applyAll);
			showPanel(panel);
			// closing the window applies the settings once the panel finds no conflicting bindings (it warns, and stays open, when it does)
			JDialog window = (JDialog) SwingUtilities.getWindowAncestor(panel);
			window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			window.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					if (panel.validateAndSave()) {
						window.dispose();
					}
				}
			});
		});
		entry(settings, AboutDialog.class, null, () -> new AboutDialog(context, this, resolver).setVisible(true));
		entry(settings, WebPageView.class, null, WebPageView::showWindow);

		JMenu windows = menu(bar, "windows");
		entry(windows, MainFrame.class, null, () -> MainFrame.launch(context));
		entry(windows, MainFrame3.class, () -> SelectionManager.getCurrentContext() != null,
				() -> new MainFrame3(context, new PropertyStore(), "", new PropertyStore()).showWindow(true));
		entry(windows, MainFrame4.class, null,
				() -> new MainFrame4(context, new PropertyStore(), "", new PropertyStore()).setVisible(true));
		entry(windows, MainFrame6.class, Feature.PLANNING::isEnabled, () -> {
			MainFrame6 planning = MainFrame6.getInstance() != null ? MainFrame6.getInstance()
					: new MainFrame6(context, new PropertyStore());
			// the planning window is made on the session's context: the main window stays its frame
			context.setFrame(this);
			planning.setVisible(true);
		});
		entry(windows, EntryTableDialog.class, () -> host.getSelectedItem() != null,
				() -> EntryTableDialog.showFor(host.getSelectedItem()));
		entry(windows, ControlWindow.class, null,
				() -> new Thread(new ControlWindow(new TaskChain(new ArrayList<>(), new ArrayList<>(), ViewConfig.retryCount))).start());
		entry(windows, ToolPanelModel.class, null,
				() -> new ToolPanelModel(this, context, resolver, new ResourceLocator()).showWindow(true));
		entry(windows, HistogramPanel.class, ApplicationFrame::hasCloud, () -> ConfigUtil.confirmAndApply(new HistogramPanel()));
		entry(windows, MapControlPanel.class, Feature.SitemapEditing::isEnabled, () -> showPanel(
				new MapControlPanel(context, SelectionManager.getInstance().getCurrentScene(), context.getViewport())));

		JMenu media = menu(bar, "media");
		entry(media, ScreenshotDialog.class, Feature.ENHANCED_SCREENSHOT::isEnabled, () -> {
			try {
				new ScreenshotDialog(this, context.getViewport(), context).setVisible(true);
			} catch (AWTException e) {
				Log.LOG.error(Log.describe(e));
			}
		});
		entry(media, RecordingDialog.class, Feature.VIDEORECORDING::isEnabled, () -> new RecordingDialog(this));
		entry(media, MediaPreviewDialog.class, null, () -> new MediaPreviewDialog(this).showPlaylist(new Playlist()));
		return bar;
	}

	/** A menu of the bar, named (its label stays empty); its entries are enabled when it opens. */
	private JMenu menu(JMenuBar bar, String name) {
		JMenu menu = new JMenu("");
		menu.setName(name);
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				updateEntries();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		bar.add(menu);
		return menu;
	}

	/** Adds the entry that opens a window, named by the window's class; {@code gate} null: always enabled. */
	private void entry(JMenu menu, Class<?> opened, BooleanSupplier gate, Runnable open) {
		JMenuItem item = new JMenuItem("");
		item.setName(opened.getSimpleName());
		item.addActionListener(e -> open.run());
		gates.put(item, gate == null ? () -> true : gate);
		item.setEnabled(gates.get(item).getAsBoolean());
		menu.add(item);
	}

	/** Enables each entry of the menu bar that may be used now (the features of the licence, the session's data). */
	public void updateEntries() {
		gates.forEach((item, gate) -> item.setEnabled(gate.getAsBoolean()));
	}

	/** Whether the session shows a point cloud. */
	private static boolean hasCloud() {
		return AppContext3.getInstance().getNodes().stream().anyMatch(state -> state != null && state.getBounds() != null);
	}

	/** Shows a panel of the session in a window of its own, over the main window. */
	private void showPanel(Component panel) {
		JDialog dialog = new JDialog(this);
		dialog.setName(panel.getClass().getSimpleName());
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setContentPane(new JScrollPane(panel));
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/** The main window of the current session, or null before one is made. */
	public static ApplicationFrame getInstance() {
		return instance;
	}

	public AppContext2 getContext() {
		return context;
	}

	public ComponentHost getHost() {
		return host;
	}

	/** The project panel of the window: the workspace, its files and folders. */
	public ProjectPanel getProjectPanel() {
		return projectPanel;
	}

	/** The first 3D view of the window. */
	public ViewDockable getView() {
		return view;
	}

	/** The action panel of the window: the toolbars of the current document. */
	public ActionPanel getActionPanel() {
		return actionPanel;
	}

	/** The workspace of the session. */
	public Workspace getWorkspace() {
		return context.getWorkspace();
	}
}
