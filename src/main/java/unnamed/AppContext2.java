package unnamed;

import java.awt.Window;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import filter.Workspace;

/**
 * The context of a session with windows: besides what every context has, the image effects of its
 * views (contrast radius, brightness, blur passes and strength, threshold), its project tree and
 * tool window, and its report windows.
 */
public class AppContext2 extends AppContext {

	private int radius;
	private float brightness;
	private boolean toggled;
	private int passes;
	private int strength;
	private double threshold;

	private Workspace workspace;
	private QuadBucket root;
	private Quad model;
	private Scanner2 eventBus;
	private TreeDropPanel table;
	private Object inboxPanel;
	private Object notificationArea;
	private ComponentHost callbackTarget;
	private Path path;
	private String[] stringTable = new String[0];
	private double primaryScale;
	private double secondaryScale;
	private double tertiaryScale;
	private double quaternaryScale;
	private double scaleValue;
	private SizeLevel detailLevel = SizeLevel.MEDIUM;
	private final List<SettingsDialog3> observers = new ArrayList<>();
	private final List<ViewListener> viewListeners = new CopyOnWriteArrayList<>();
	private final Modes modes = new Modes();

	/** The view modes of the session and the store of their saved state. */
	public static final class Modes {
		private final ModeStore store = new ModeStore();

		public ModeStore getStore() {
			return store;
		}
	}

	/** Where the saved state of the view modes is kept: the last snapshot of the layers. */
	public static final class ModeStore {
		private final LayerSnapshot snapshot = new LayerSnapshot();

		public LayerSnapshot getSnapshot() {
			return snapshot;
		}
	}

	/** The layers as they were when the settings were last exported. */
	public static final class LayerSnapshot {
		private final List<DataView3<? extends Object>> nodes = new CopyOnWriteArrayList<>();

		/** Takes {@code views} as the saved layers, in place of the previous ones. */
		public void load(List<DataView3<? extends Object>> views) {
			nodes.clear();
			if (views != null) {
				nodes.addAll(views);
			}
		}
	}

	public AppContext2() {
		super();
		if (!isHeadless()) {
			// the session's notices go to the tray, which is its notification area too
			setEventDispatcher(NotificationTray.getInstance());
			setNotificationArea(NotificationTray.getInstance());
		}
	}

	/** The current context, when it is one with windows. */
	public static AppContext2 getInstance() {
		AppContext context = AppContext.getInstance();
		return context instanceof AppContext2 ? (AppContext2) context : null;
	}

	public static AppContext2 instance() {
		return getInstance();
	}

	public static AppContext2 current() {
		return getInstance();
	}

	public static AppContext2 getCurrent() {
		return getInstance();
	}

	// ---------------------------------------------------------------- image effects of the views

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius, boolean notify) {
		this.radius = radius;
		effectsChanged(notify);
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness, boolean notify) {
		this.brightness = brightness;
		effectsChanged(notify);
	}

	public boolean isToggled() {
		return toggled;
	}

	/** Turns the contrast effect on (1) or off (0). */
	public void setToggled(int toggled, boolean notify) {
		this.toggled = toggled != 0;
		effectsChanged(notify);
	}

	public int getPasses() {
		return passes;
	}

	public void setPasses(int passes, boolean notify) {
		this.passes = passes;
		effectsChanged(notify);
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength, boolean notify) {
		this.strength = strength;
		effectsChanged(notify);
	}

	public double getThreshold() {
		return threshold;
	}

	public double getThresholdLevel() {
		return threshold;
	}

	public void setThreshold(int threshold, boolean notify) {
		this.threshold = threshold;
		effectsChanged(notify);
	}

	/** Takes the stored brightness (0..1) of the preferences. */
	public void applyStoredValue(double value, boolean notify) {
		setBrightness((float) value, notify);
	}

	/** The scales set with the four sliders of the settings dialog. */
	public void setPrimary(double value, boolean notify) {
		this.primaryScale = value;
		effectsChanged(notify);
	}

	public void setSecondary(double value, boolean notify) {
		this.secondaryScale = value;
		effectsChanged(notify);
	}

	public void setTertiary(double value, boolean notify) {
		this.tertiaryScale = value;
		effectsChanged(notify);
	}

	public void setQuaternary(double value, boolean notify) {
		this.quaternaryScale = value;
		effectsChanged(notify);
	}

	/** The scale of the views, as stored in the settings. */
	public void setScaleValue(double value, boolean notify) {
		this.scaleValue = value;
		effectsChanged(notify);
	}

	/** The level of detail of the views. */
	public SizeLevel getDetailLevel() {
		return detailLevel;
	}

	public void setDetailLevel(SizeLevel level, boolean notify) {
		this.detailLevel = level == null ? SizeLevel.MEDIUM : level;
		effectsChanged(notify);
	}

	// ---------------------------------------------------------------- mouse settings

	/** Keeps the zoom speed of the map views in the settings of the session. */
	public void setZoomSpeed(int speed) {
		storeSetting(PropertyKey2.MOUSE_ZOOM_SPEED, Integer.valueOf(speed));
	}

	public void setZoomInverted(boolean inverted) {
		storeSetting(PropertyKey2.MOUSE_ZOOM_CONTROL_INVERT, Boolean.valueOf(inverted));
	}

	/** Keeps the zoom speed of the 3D views in the settings of the session. */
	public void setZoomSpeedIn3d(Integer speed) {
		storeSetting(PropertyKey2.MOUSE_ZOOM_SPEED_IN_3D, speed);
	}

	public void setZoomInvertedIn3d(boolean inverted) {
		storeSetting(PropertyKey2.MOUSE_ZOOM_CONTROL_INVERT_IN_3D, Boolean.valueOf(inverted));
	}

	private void storeSetting(PropertyKey2 key, Object value) {
		getProperties().put(key.name(), value);
		notifyConfigChanged(this);
	}

	// ---------------------------------------------------------------- settings dialogs

	/** Lets an open settings dialog show the settings again each time they change. */
	public void addObserver(SettingsDialog3 dialog) {
		if (dialog != null && !observers.contains(dialog)) {
			observers.add(dialog);
		}
	}

	public void removeObserver(SettingsDialog3 dialog) {
		observers.remove(dialog);
	}

	@Override
	public void notifyConfigChanged(Object source) {
		super.notifyConfigChanged(source);
		for (SettingsDialog3 dialog : new ArrayList<>(observers)) {
			if (dialog != source) {
				dialog.loadSettings();
			}
		}
	}

	private void effectsChanged(boolean notify) {
		if (notify) {
			notifyConfigChanged(this);
		}
	}

	// ---------------------------------------------------------------- the session's start

	/**
	 * Opens the project of the session: the installation {@link #resolveInstallation} settles on,
	 * starting from the file or folder the launcher was given (its input path), else the project it
	 * was given (when it exists). With none, a session with windows lets the user choose the project
	 * in the project dialog (null when the user leaves it).
	 */
	@Override
	public Document3 openDocument(Map<String, String> params, PathResolver resolver, ProfileRegistry registry) {
		String input = params == null ? null : params.get(MainLauncher.inputPathKey);
		Path projectPath = !CollectionUtil.isBlank(input) ? Paths.get(input)
				: resolver.isProjectGiven() ? resolver.getProjectPath(false) : null;
		Installation initial = projectPath != null && projectPath.toFile().exists()
				? Installation.openInstallation(projectPath, true) : null;
		if (initial == null && !isHeadless()) {
			ProjectLocationDialog chooser = new ProjectLocationDialog(resolver, registry);
			if (!chooser.confirmed) {
				return null;
			}
			initial = chooser.getProject();
		}
		return resolveInstallation(resolver, registry, initial);
	}

	/**
	 * The installation the session works in: the one given, else the one of the profile used last
	 * (null when there is none). A console session asks the user instead.
	 */
	protected Installation resolveInstallation(PathResolver pathResolver, ProfileRegistry registry, Installation initial) {
		if (initial != null) {
			return initial;
		}
		List<BookRecord> profiles = registry.getSortedProfiles();
		for (BookRecord profile : profiles) {
			if (profile.getLocalPath() != null) {
				return Installation.openInstallation(profile.getLocalPath(), true);
			}
		}
		return null;
	}

	/**
	 * The sink the session reports the progress of its start to: the log of the session (a console
	 * session prints it on the console).
	 */
	protected Sink createSink(PathResolver pathResolver, String bookId, Installation installation) {
		// a session with windows shows its start in the startup frame (after the gate, with its licence)
		SetupFrame startup = !isHeadless() && installation != null && pathResolver.getEnvironment() != null
				? new SetupFrame(pathResolver, bookId, installation) : null;
		if (startup != null) {
			startup.setVisible(true);
		}
		return new Sink() {
			@Override
			public void onStatus(String title) {
				Log.LOG.info(title);
				if (startup != null) {
					startup.onStatus(title);
				}
			}

			@Override
			public void onProgress(double p) {
				Log.LOG.debug(String.valueOf(p));
				if (startup != null) {
					startup.onProgress(p);
				}
			}

			@Override
			public void onComplete() {
				if (startup != null) {
					startup.dispose();
				}
				refreshAll();
			}
		};
	}

	/** The session starts a task: it is registered with the session (a console also starts reading commands). */
	public void begin(ProgressTask task) {
		register(task);
	}

	/**
	 * Runs the session: its start is reported to its sink, its project is loaded with the progress
	 * of a task that {@link #begin} starts, then the session is shown.
	 */
	@Override
	public ExitCode runSession(PathResolver resolver, Document3 document, Map<String, String> params) {
		Installation installation = document instanceof Installation ? (Installation) document : null;
		Sink sink = createSink(resolver, resolver.getSessionId(), installation);
		ProgressTask task = ProgressTask.create();
		begin(task);
		// the formats of the CAD plug-in; they stay off while its SDK refuses the licence
		CadExchangePlugin.registerPlugins();
		if (document != null) {
			sink.onStatus(document.getName());
			AppContext3 projects = AppContext3.getInstance();
			if (projects != null) {
				projects.load(document, task, 0, true);
			}
			// the data set of the session is the one of its project
			setSettings(document.getDataSet());
			// the project is the scene of the session: its views, dialogs and tools act on it
			SelectionManager.getInstance().setSceneHandle(document);
		}
		if (eventBus == null) {
			setEventBus(new Scanner2(this));
		}
		// the session's table of the map layers of its scanner, with the context's columns, where there is a screen
		if (getTable() == null && !isHeadless()) {
			setTable(new TreeDropPanel(this, new ItemTreeModel(getSceneNode(), getStringTable()), null, MenuEntry.DEFAULT_ROW_HEIGHT));
		}
		// the icons of the site map's buttons: each named in its group's folder
		if (getActionRegistry() == null) {
			setActionRegistry((group, name) -> IconLoader.load(String.valueOf(group), name, 0));
		}
		if (getWatcher() == null) {
			setWatcher(new ValidatingFileWatcher(null));
		}
		if (getSubscriptionTable() == null) {
			setSubscriptionTable(new SubscriptionTable(this, AppConfig.getInstance()));
		}
		if (getMenuBuilder() == null) {
			setMenuBuilder(new SceneMenuBuilder(this));
		}
		sink.onProgress(100.0);
		if (!isHeadless() && getFrame() == null && initializeToolkit()) {
			// the main window of the session
			new ApplicationFrame(this, document == null ? "" : document.getName()).setVisible(true);
		}
		ExitCode code = super.runSession(resolver, document, params);
		sink.onComplete();
		return code;
	}

	// ---------------------------------------------------------------- windows and parts

	/** The view of the context: the context itself, which holds the root component. */
	public AppContext2 getView() {
		return this;
	}

	/** The holder of the main frame: the context itself. */
	public AppContext2 getFrameHolder() {
		return this;
	}

	public Window getHostWindow() {
		return getFrame();
	}

	public Window getDialogOwner() {
		return getDialog() != null ? getDialog() : getFrame();
	}

	public void addWindow(Window window) {
		registerWindow(window);
	}

	public void removeWindow(Window window) {
		unregister(window);
	}

	/** Lays the windows of the context out again. */
	public void refreshLayout() {
		JFrame frame = getFrame();
		if (frame != null) {
			frame.revalidate();
			frame.repaint();
		}
	}

	/** Shows the report of a job in a window with its title and summary. */
	public void showReport(Object owner, Messages title, Messages summary, String text) {
		Log.LOG.info(String.valueOf(title) + System.lineSeparator() + String.valueOf(summary) + System.lineSeparator() + text);
		if (isHeadless()) {
			return;
		}
		JTextArea area = new JTextArea(text, 20, 60);
		area.setEditable(false);
		Object[] content = { String.valueOf(summary), new JScrollPane(area) };
		JOptionPane.showMessageDialog(getFrame(), content, String.valueOf(title), JOptionPane.INFORMATION_MESSAGE);
	}

	/** Lets the user choose the project folder; the chosen one becomes the context's path. */
	public void onBrowse() {
		Path chosen = ExtendedFileChooser.showFileDialog(null, path, getFrame());
		if (chosen != null) {
			setPath(chosen);
		}
	}

	/**
	 * Lets the user open a project in the project chooser: the project folders in the folder it shows become
	 * layers of the session, the session's project is chosen first; the one confirmed (its button or a double
	 * click) is opened in the session as the start opens a project, and becomes its project.
	 *
	 * @return the project opened, or null when the user left the chooser
	 */
	public Document3 chooseProject(Window owner, PathResolver resolver) {
		Path folder = resolver.resolve(AppContext3.get().getKey());
		SceneNode3 top = getLayers().findLayer("");
		java.io.File[] projects = folder.toFile().listFiles(file -> file.isDirectory() && !file.isHidden());
		for (java.io.File project : projects == null ? new java.io.File[0] : projects) {
			if (top.findChild(project.getName()) == null) {
				SceneNode3 layer = new SceneNode3(getLayers());
				layer.setName(project.getName());
				top.addChild(layer);
			}
		}
		Document3 current = AppContext3.getInstance().getDocument();
		Record selection = new Record();
		selection.setParent(null, current == null ? "" : current.getRootDir().toString());
		SceneNode3 chosen = new ProjectChooserDialog(owner, this, resolver, new ResourceLocator(), selection).buildDialog().showDialog();
		if (chosen == null || chosen == top) {
			return null;
		}
		Installation project = Installation.openInstallation(folder.resolve(chosen.getPath()).resolve(chosen.getName()), true);
		AppContext3.getInstance().open(project, new Messages());
		setSettings(project.getDataSet());
		SelectionManager.getInstance().setSceneHandle(project);
		return project;
	}

	public Path getPath() {
		return path;
	}

	/** The folder of the program's data (settings files). */
	public Path getDataDir() {
		return AppConfig.getInstance().getDataDirectory();
	}

	public void setPath(Path path) {
		this.path = path;
		refreshLayout();
	}

	/** The path as it is shown to the user. */
	public String describe(Path path) {
		return path == null ? "" : path.toAbsolutePath().normalize().toString();
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}

	/** The view modes of the session. */
	public Modes getModes() {
		return modes;
	}

	public QuadBucket getRoot() {
		return root;
	}

	public void setRoot(QuadBucket root) {
		this.root = root;
	}

	public Quad getModel() {
		return model;
	}

	public void setModel(Quad model) {
		this.model = model;
	}

	public Scanner2 getEventBus() {
		return eventBus;
	}

	/** The tree of the map layers of the session's scanner (its event bus). */
	@Override
	public SceneNode getSceneNode() {
		return eventBus != null ? eventBus.getTree() : super.getSceneNode();
	}

	public void setEventBus(Scanner2 eventBus) {
		this.eventBus = eventBus;
	}

	public TreeDropPanel getTable() {
		return table;
	}

	public void setTable(TreeDropPanel table) {
		this.table = table;
	}

	/** The views of the context that are viewports. */
	public Viewport2[] getViewports() {
		List<Viewport2> viewports = new ArrayList<>();
		forEachView(view -> {
			if (view instanceof Viewport2 v) {
				viewports.add(v);
			}
		}, true);
		return viewports.toArray(new Viewport2[0]);
	}

	/** Adds a new 3D view to the window of the session: a view panel docked in its host, then shown. */
	public void beginAddView() {
		ComponentHost host = getHost();
		if (host == null) {
			return;
		}
		int index = host.getViews().size();
		String id = Integer.toString(index);
		// a dock path segment must start with a letter
		ViewDockable dockable = new ViewDockable(host, id, id, index, ViewDockable.class.getSimpleName() + id);
		host.setDockableShown(dockable, true);
		dockable.show();
	}

	/** Lets a listener know when the settings of a view change. */
	public void addViewListener(ViewListener listener) {
		if (listener != null && !viewListeners.contains(listener)) {
			viewListeners.add(listener);
		}
	}

	public void removeViewListener(ViewListener listener) {
		viewListeners.remove(listener);
	}

	/** Tells the view listeners that the settings of a view changed. */
	public void fireViewChanged(ViewSettings settings) {
		for (ViewListener listener : viewListeners) {
			listener.viewChanged(settings);
		}
	}

	/** Makes the viewport the active view of the context. */
	public void setCanvas(Viewport2 canvas) {
		setViewport(canvas);
		addView(canvas);
	}

	/** Starts the scan of an entry for a type of atom (in the background); {@code options} may be null. */
	public void startScan(EntryNode entry, AtomType type, Object options) {
		register(entry);
		fire(ChangeType2.PROPAGATE_ITEM_SELECTION_CHANGE, entry);
	}

	/** Makes an entry of the search tree the active one of the session; the 3D views are updated. */
	public void activate(EntryNode entry) {
		entry.setActive(true);
		register(entry);
		fire(ChangeType2.UPDATE_3DVIEW, entry);
	}

	/** The entry is no longer active in the session; the 3D views are updated. */
	public void deactivate(EntryNode entry) {
		entry.setActive(false);
		unregister(entry);
		fire(ChangeType2.UPDATE_3DVIEW, entry);
	}

	/** The renderer of the context's views: the context itself, which refreshes them. */
	public AppContext2 getRenderer() {
		return this;
	}

	public void addKeyHandler(KeyFilter filter) {
		addKeyFilter(filter);
	}

	public void removeKeyHandler(KeyFilter filter) {
		removeKeyFilter(filter);
	}

	/** Attaches the document controller of a window to the context. */
	public void attach(Document5 controller) {
		register(controller);
	}

	public ComponentHost getHost() {
		return callbackTarget;
	}

	public String[] getColumnNames() {
		return getStringTable();
	}

	/** The column names of the context's tables. */
	public String[] getStringTable() {
		return stringTable;
	}

	public void setStringTable(String[] names) {
		this.stringTable = names == null ? new String[0] : names;
	}

	public Object getInboxPanel() {
		return inboxPanel;
	}

	public void setInboxPanel(Object panel) {
		this.inboxPanel = panel;
	}

	public Object getNotificationArea() {
		return notificationArea;
	}

	public void setNotificationArea(Object area) {
		this.notificationArea = area;
	}

	/** What a second program started with this project's arguments calls back. */
	public ComponentHost getCallbackTarget() {
		return callbackTarget;
	}

	public void setCallbackTarget(ComponentHost target) {
		this.callbackTarget = target;
	}
}
