package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;

/**
 * The context of a running session of the program: its windows, its event dispatcher, the
 * components and views registered with it, its settings, and the messages and questions it puts
 * to the user.
 * <p>
 * Contexts register themselves when they are made; the last one made (or {@link #activate()}d) is
 * the current context that the static methods work on. The subsystems of a session (navigator,
 * importer, overlays, ...) are plugged in by the session with their setters.
 */
public class AppContext {

	// ---------------------------------------------------------------- the current context

	private static final List<AppContext> contexts = new CopyOnWriteArrayList<>();
	private static volatile AppContext current;

	/** Whether the session runs in debug mode (log level DEBUG). */
	public static boolean debugEnabled;

	/** Graphics and sound options of the views (see Settings2). */
	public static boolean sharpen;
	public static boolean bloom;
	public static boolean fog;
	public static boolean vsync = true;
	public static boolean shadows;
	public static boolean reflections;
	public static boolean particles;
	public static boolean motionBlur;
	public static boolean antiAlias = true;
	public static boolean outlines;
	public static boolean glow;
	public static boolean lighting = true;
	public static boolean shaderCache = true;
	public static boolean audio;
	public static boolean music;
	public static boolean sounds;
	public static boolean ambient;
	public static boolean tooltips = true;
	public static boolean hints = true;
	public static boolean lockedView;
	public static boolean fullscreen;

	/** Whether the third and the fourth interaction mode may be chosen. */
	public static boolean thirdModeAllowed = true;
	public static boolean fourthModeAllowed = true;

	/** Opaque state that item pickers test against null (set at class load). */
	private static String[] flags = new String[0];

	private static final Deque<Object> dialogStack = new ArrayDeque<>();
	private static final List<ShutdownHook> shutdownHooks = new CopyOnWriteArrayList<>();
	private static final List<ShutdownHook> settingsListeners = new CopyOnWriteArrayList<>();
	private static Path rootPath = Paths.get("").toAbsolutePath();

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(AppContext::runShutdownHooks));
	}

	/** The current context, or null when no session runs. */
	public static AppContext getInstance() {
		return current;
	}

	public static AppContext getCurrent() {
		return current;
	}

	public static AppContext current() {
		return current;
	}

	public static AppContext instance() {
		return current;
	}

	public static AppContext get() {
		return current;
	}

	public static AppContext getDefault() {
		return current;
	}

	public static AppContext getActive() {
		return current;
	}

	/** The current context, if there is one. */
	public static Optional<AppContext> findInstance() {
		return Optional.ofNullable(current);
	}

	/** {@code function} applied to the current context, or {@code fallback} when there is none. */
	public static <T> T get(Function<AppContext, T> function, T fallback) {
		AppContext context = current;
		return context == null ? fallback : function.apply(context);
	}

	public static <T> T lookup(Function<AppContext, T> function, T fallback) {
		return get(function, fallback);
	}

	public static <T> T query(Function<AppContext, T> function, T fallback) {
		return get(function, fallback);
	}

	public static <T> T map(Function<AppContext, T> function, T fallback) {
		return get(function, fallback);
	}

	public static <T> T applyOrDefault(Function<AppContext, T> function, T fallback) {
		return get(function, fallback);
	}

	/** Runs {@code action} on the current context, if there is one. */
	public static void ifAvailable(Consumer<AppContext> action) {
		AppContext context = current;
		if (context != null) {
			action.accept(context);
		}
	}

	public static void withInstance(Consumer<AppContext> action) {
		ifAvailable(action);
	}

	/** Runs {@code action} on every context. */
	public static void forEachContext(Consumer<AppContext> action) {
		for (AppContext context : contexts) {
			action.accept(context);
		}
	}

	/** Whether one of the contexts passes the test. */
	public static boolean any(Predicate<AppContext> test) {
		for (AppContext context : contexts) {
			if (test.test(context)) {
				return true;
			}
		}
		return false;
	}

	public static boolean anyMatch(Predicate<AppContext> test) {
		return any(test);
	}

	/** {@code source} if it is a {@code type}, else the first component of that type registered with the current context. */
	public static <T> T find(Object source, Class<T> type) {
		if (type.isInstance(source)) {
			return type.cast(source);
		}
		AppContext context = current;
		if (context != null) {
			for (Object component : context.components) {
				if (type.isInstance(component)) {
					return type.cast(component);
				}
			}
		}
		return null;
	}

	/** The shared properties of the items of a type, kept by the current context. */
	public static PropertyStore findProperties(Item2 item, String typeName) {
		AppContext context = current;
		if (context == null) {
			return new PropertyStore();
		}
		synchronized (context.typeProperties) {
			return context.typeProperties.computeIfAbsent(typeName, k -> new PropertyStore());
		}
	}

	/** The context that dispatches key events to the key filters: the current one. */
	public static AppContext getKeyDispatcher() {
		return current;
	}

	public static AppContext getKeyManager() {
		return current;
	}

	/** The overlay manager of the current context (null without one). */
	public static OverlayManager getOverlayManager() {
		AppContext context = current;
		return context == null ? null : context.overlayManager;
	}

	/** The importer of the current context (null without one). */
	public static Importer getImporter() {
		AppContext context = current;
		return context == null ? null : context.importer;
	}

	/** The event dispatcher of the current context (null without one). */
	public static EventDispatcher getDispatcher() {
		AppContext context = current;
		return context == null ? null : context.eventDispatcher;
	}

	/** The open dialogs, the newest first. */
	public static Deque<Object> getDialogStack() {
		return dialogStack;
	}

	public static String[] getFlags() {
		return flags;
	}

	public static void setFlags(String[] value) {
		flags = value;
	}

	public static boolean isDebugMode() {
		return debugEnabled;
	}

	/** Sets the level of the application log. */
	public static void setLogLevel(Level level) {
		debugEnabled = level.isLessSpecificThan(Level.DEBUG);
		Log.setLevel(level);
		DebugFlags.update();
	}

	/** The folder the program runs from. */
	public static Path getRootPath() {
		return rootPath;
	}

	public static void setRootPath(Path path) {
		rootPath = path;
	}

	/**
	 * Runs {@code hook} with the current context when the program ends; {@code label} names it in
	 * the log.
	 */
	public static void addShutdownHook(Consumer<AppContext> hook, TextItem label) {
		shutdownHooks.add(new ShutdownHook(hook, label));
	}

	/**
	 * Runs {@code listener} with the current context now and each time the settings of a context
	 * change ({@link #notifyConfigChanged}); {@code label} names it in the log.
	 */
	public static void addListener(Consumer<AppContext> listener, TextItem label) {
		settingsListeners.add(new ShutdownHook(listener, label));
		AppContext context = current;
		if (context != null) {
			listener.accept(context);
		}
	}

	private static void runShutdownHooks() {
		for (ShutdownHook hook : shutdownHooks) {
			try {
				hook.action.accept(current);
			} catch (RuntimeException e) {
				Log.LOG.error(String.valueOf(hook.label) + System.lineSeparator() + Log.format(e));
			}
		}
		shutdownHooks.clear();
	}

	private static final class ShutdownHook {
		final Consumer<AppContext> action;
		final TextItem label;

		ShutdownHook(Consumer<AppContext> action, TextItem label) {
			this.action = action;
			this.label = label;
		}
	}

	// ---------------------------------------------------------------- pluggable subsystems

	/** Finds and opens scenes. */
	public interface Navigator {
		boolean open(Object scene, Object view, Object position, boolean select);
	}

	/** The actions of the program by group and name. */
	public interface ActionRegistry {
		Object getAction(Object group, String name);
	}

	/** Shows overlays over the views. */
	public interface OverlayManager {
		void addOverlay(FilteredOverlay overlay);

		void removeOverlay(FilteredOverlay overlay);

		FilteredOverlay getOverlay();
	}

	/** Shows short messages over the views. */
	public interface Overlay {
		void showMessage(String message, int seconds, Messages detail, Color background, Color foreground, Icon icon);
	}

	/** Imports files into the session. */
	public interface Importer {
		void importFiles(List<File> files);
	}

	/** Tells listeners when the state of the program changes. */
	public interface StateNotifier {
		void listenForAppState(Runnable listener);
	}

	/** The files the session builds. */
	public interface ItemCache extends Iterable<FileEntry2> {
		List<FileEntry2> queryItems(Object owner, boolean hidden, boolean bound);
	}

	/** The subscriptions of the session's files. */
	public interface Subscriptions {
		void updateState(FileEntry2 entry, SubscriptionState state);

		/** Reads the subscribed files again (after files were added or deleted). */
		void refresh();
	}

	/** The labels the session offers. */
	public interface LabelStore {
		List<LabelEntry> getEntries();
	}

	/** Named resources of the session. */
	public interface Registry {
		Object lookup(Object key);
	}

	// ---------------------------------------------------------------- a context

	private final List<Object> components = new CopyOnWriteArrayList<>();
	private boolean standalone = true;
	private boolean wireframe;
	private String coordinateSpaceName;
	private DocumentViewer documentViewer;
	private final List<KeyFilter> keyFilters = new CopyOnWriteArrayList<>();
	private final KeyEventDispatcher keyDispatcher = this::dispatchKey;
	private final List<Object> listeners = new CopyOnWriteArrayList<>();
	private final List<BiConsumer<ChangeType2, Object>> changeListeners = new CopyOnWriteArrayList<>();
	private final List<BiFunction<ChangeType2, Object, Object>> queryHandlers = new CopyOnWriteArrayList<>();
	private final List<Object> views = new CopyOnWriteArrayList<>();
	private final List<Object> windows = new CopyOnWriteArrayList<>();
	private final List<Object> panels = new CopyOnWriteArrayList<>();
	private final List<FileEntry2> fileEntries = new CopyOnWriteArrayList<>();
	private final Map<String, PropertyStore> typeProperties = new HashMap<>();
	private final Map<Object, Object> stored = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Deque<Renderer2> activeRenderers = new ArrayDeque<>();
	private final PropertyStore properties = new PropertyStore();
	private final PropertyStore preferences = new PropertyStore();
	private LifecycleState lifecycle;

	protected EventDispatcher eventDispatcher;
	protected JFrame frame;
	protected JDialog dialog;
	protected ProgressPanel progressPanel;
	protected Viewport2 viewport;
	protected FlyWalkView3D flyWalkView;
	protected PickHandler pickHandler;
	protected ModeFilter pickFilter;
	protected SceneTool sceneTool;
	protected SubscriptionTable subscriptionTable;
	protected ValidatingFileWatcher fileWatcher;
	protected ValidationHandler validationHandler;
	protected AppService service;
	protected SceneController sceneController;
	protected MenuModel menuModel;
	protected Navigator navigator;
	protected ActionRegistry actionRegistry;
	protected OverlayManager overlayManager;
	protected Overlay overlay;
	protected Importer importer;
	protected StateNotifier stateNotifier;
	protected Registry registry;
	protected PathKey pathKey;
	protected CursorTable cursorTable;
	protected MenuBuilder menuBuilder;
	protected LayerRegistry layers;
	private final PropertyStore tableSettings = new PropertyStore();
	private volatile Object selected;
	private volatile Item2 activeItem;
	private volatile Page page;
	private volatile boolean mapVisible;
	protected DataSet settings;
	protected Object source;
	protected ValidatingFileWatcher watcher;
	/** The files of the session: those its projects added ({@link #addFileEntry}). */
	protected ItemCache itemCache = new ItemCache() {
		@Override
		public java.util.Iterator<FileEntry2> iterator() {
			return fileEntries.iterator();
		}

		/** The files of the owner (all owners for null), the hidden ones when asked, only built ones when bound. */
		@Override
		public List<FileEntry2> queryItems(Object owner, boolean hidden, boolean bound) {
			List<FileEntry2> result = new ArrayList<>();
			for (FileEntry2 entry : fileEntries) {
				if ((owner == null || entry.getOwner() == owner) && (hidden || !entry.isHidden())
						&& (!bound || entry.getBuildResult() != null)) {
					result.add(entry);
				}
			}
			return result;
		}
	};
	protected Subscriptions subscriptions;
	protected LabelStore labelStore;
	protected Path workingDirectory;

	private volatile boolean active;
	private volatile boolean enabled = true;
	private volatile boolean locked;
	private volatile boolean busy;
	private volatile boolean resetting;
	private volatile boolean playing;
	private volatile boolean previewMode;
	private volatile boolean shown;
	private volatile boolean started;
	private String statusText = "";
	private String helpText = "";
	private double renderScale = 1.0;
	private final EventBroadcaster events = new EventBroadcaster();

	public AppContext() {
		contexts.add(this);
		current = this;
	}

	/** Makes this the current context. */
	public void activate() {
		current = this;
	}

	// ---------------------------------------------------------------- life cycle

	/** The context itself, which knows the stage of its life cycle. */
	public AppContext getLifecycle() {
		return this;
	}

	/** Whether the context has reached (or passed) the stage {@code state}. */
	public boolean hasReached(LifecycleState state) {
		LifecycleState reached = lifecycle;
		return reached != null && reached.ordinal() >= state.ordinal();
	}

	/** Prepares the context before a session runs. */
	public void initialize() {
		activate();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
		lifecycle = LifecycleState.INITIALIZED;
		Log.LOG.debug(getIdentifier());
	}

	/** Prepares the graphics toolkit (JavaFX stays up once its last window closes); false when there is none. */
	public boolean initializeToolkit() {
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		FxApp.initFx();
		return true;
	}

	public void start() {
		started = true;
		active = true;
	}

	public void stop() {
		active = false;
	}

	/** Ends the session: stops it, closes its windows and unregisters the context. */
	public void shutdown() {
		stop();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
		flush();
		for (Object window : windows) {
			if (window instanceof Window w) {
				w.dispose();
			}
		}
		windows.clear();
		contexts.remove(this);
		if (current == this) {
			current = contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
		}
	}

	/** Brings the windows of the session up to date. */
	public void flush() {
		for (Object window : windows) {
			if (window instanceof Component c) {
				c.repaint();
			}
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean isReady() {
		return started && enabled && !busy && !resetting;
	}

	public boolean isIdle() {
		return !busy;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
		events.runAll();
	}

	public boolean isResetting() {
		return resetting;
	}

	public void setResetting(boolean resetting) {
		this.resetting = resetting;
		events.runAll();
	}

	/** Whether work on the session is still running (busy or resetting). */
	public boolean hasPendingUpdates() {
		return busy || resetting;
	}

	/** The listeners run when the session becomes busy or idle. */
	public EventBroadcaster getEvents() {
		return events;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (frame != null) {
			frame.setEnabled(enabled);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Whether the project of the session is locked (read-only). */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Whether the session runs on its own (not started by another program); it does unless told otherwise. */
	public boolean isStandalone() {
		return standalone;
	}

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	public boolean isHeadless() {
		return GraphicsEnvironment.isHeadless();
	}

	/** Whether the session works offline on a list of files given at the start ({@link ResourceLoader2#getPaths()}). */
	public boolean isOffline() {
		return ResourceLoader2.getPaths() != null;
	}

	/** Whether the session shows light views only (no 3D). */
	public boolean isLightweight() {
		return isHeadless();
	}

	public boolean isAlternateMode() {
		return Feature.TOUCH_SCREEN.isEnabled();
	}

	public boolean isPrivileged() {
		return Feature.DebugMode.isEnabled();
	}

	/** Whether the session may work with UHD images (the UHD feature is on). */
	public boolean allowsUhd() {
		return Feature.UHDMode.isEnabled();
	}

	public boolean isSceneOpen() {
		return viewport != null;
	}

	/** The name of the coordinate space the session shows its documents in, or null for the documents' own. */
	public String getCoordinateSpaceName() {
		return coordinateSpaceName;
	}

	/** Shows the documents in the named coordinate space; {@code notify} redraws the views. */
	public void setCoordinateSpace(String name, boolean notify) {
		this.coordinateSpaceName = name;
		if (notify) {
			notifyConfigChanged(this);
		}
	}

	/** The viewer of the session's document, or null before one is shown. */
	public DocumentViewer getDocumentViewer() {
		return documentViewer;
	}

	public void setDocumentViewer(DocumentViewer viewer) {
		this.documentViewer = viewer;
	}

	/** Whether the views draw their surfaces as wireframes. */
	public boolean isWireframe() {
		return wireframe;
	}

	public void setWireframe(boolean wireframe) {
		this.wireframe = wireframe;
		refresh();
	}

	public boolean supportsFlyWalk() {
		return flyWalkView != null;
	}

	public boolean hasAttribute() {
		return viewport != null;
	}

	public boolean readFlag() {
		return !locked;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing, boolean notify) {
		this.playing = playing;
		if (notify) {
			refresh();
		}
	}

	public boolean isPreviewMode() {
		return previewMode;
	}

	public void setPreviewMode(boolean previewMode, boolean notify) {
		this.previewMode = previewMode;
		if (notify) {
			refresh();
		}
	}

	public void setShown(boolean shown) {
		this.shown = shown;
		if (frame != null) {
			frame.setVisible(shown);
		}
	}

	public boolean isShown() {
		return shown;
	}

	public void setRenderScale(double scale, boolean refresh) {
		this.renderScale = scale;
		if (refresh) {
			refresh();
		}
	}

	public double getRenderScale() {
		return renderScale;
	}

	public SizeLevel getQuality() {
		return SizeLevel.MEDIUM;
	}

	// ---------------------------------------------------------------- names

	public String getAppName() {
		return Messages.appName;
	}

	public String getAppVersion() {
		return BuildInfo.getDescription();
	}

	public String getDisplayName() {
		return getAppName();
	}

	public String getIdentifier() {
		return getClass().getName();
	}

	/** The tool that builds published projects, as text. */
	public String getCompiler() {
		return getAppName() + " " + getAppVersion();
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String text) {
		statusText = text == null ? "" : text;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String text) {
		helpText = text == null ? "" : text;
	}

	// ---------------------------------------------------------------- windows

	public JFrame getFrame() {
		return frame;
	}

	public void setFrame(JFrame frame) {
		this.frame = frame;
		if (frame != null) {
			registerWindow(frame);
		}
	}

	public JFrame getMainFrame() {
		return frame;
	}

	public JFrame getParentFrame() {
		return frame;
	}

	public Window getMainWindow() {
		return frame;
	}

	public Component getMainComponent() {
		return frame;
	}

	public JComponent getRootComponent() {
		return frame == null ? null : frame.getRootPane();
	}

	public JDialog getDialog() {
		return dialog;
	}

	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	/** Keeps a window of the session, closed with it. */
	public void registerWindow(Object window) {
		if (!windows.contains(window)) {
			windows.add(window);
		}
	}

	public void addPanel(Object panel) {
		panels.add(panel);
	}

	public void removePanel(Object panel) {
		panels.remove(panel);
	}

	/** Shows a dialog of the session: its form, in a window over the main frame. */
	public void showDialog(DialogPanel panel) {
		panel.show(frame);
	}

	public ProgressPanel getProgressPanel() {
		return progressPanel;
	}

	public void setProgressPanel(ProgressPanel progressPanel) {
		this.progressPanel = progressPanel;
	}

	/** The image of a mouse cursor, from the class path; null when there is none. */
	public URL loadCursor(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		return AppContext.class.getClassLoader().getResource(name.startsWith("/") ? name.substring(1) : name);
	}

	// ---------------------------------------------------------------- messages and questions

	private static int messageType(LogLevel level) {
		if (level == null) {
			return JOptionPane.PLAIN_MESSAGE;
		}
		switch (level) {
		case ERROR:
			return JOptionPane.ERROR_MESSAGE;
		case WARNING:
			return JOptionPane.WARNING_MESSAGE;
		case QUESTION:
			return JOptionPane.QUESTION_MESSAGE;
		default:
			return JOptionPane.INFORMATION_MESSAGE;
		}
	}

	private static String text(Object message) {
		return message == null ? "" : message.toString();
	}

	/** Tells the user something: in a message window, or in the log without a display. */
	public void report(Messages title, Messages message, LogLevel level, Icon icon) {
		showMessage(title, message, level, icon);
	}

	public void showMessage(Object title, Object message, LogLevel level, Icon icon) {
		Log.LOG.info(text(title) + System.lineSeparator() + text(message));
		if (isHeadless()) {
			return;
		}
		Runnable show = () -> JOptionPane.showMessageDialog(frame, text(message), text(title), messageType(level), icon);
		runOnEventThread(show);
	}

	/** Asks the user a yes/no question; without a display the answer is no. */
	public boolean checkAnswer(Messages title, Messages message, LogLevel level) {
		Log.LOG.info(text(title) + System.lineSeparator() + text(message));
		if (isHeadless()) {
			return false;
		}
		int[] answer = { JOptionPane.NO_OPTION };
		runOnEventThread(() -> answer[0] = JOptionPane.showConfirmDialog(frame, text(message), text(title),
				JOptionPane.YES_NO_OPTION, messageType(level)));
		return answer[0] == JOptionPane.YES_OPTION;
	}

	/** Shows a message of a given kind (a {@link JOptionPane} message type name) over a window. */
	public void showMessage(Window window, Messages title, Messages message, String messageType) {
		Log.LOG.info(text(title) + System.lineSeparator() + text(message));
		if (isHeadless()) {
			return;
		}
		int type = JOptionPane.INFORMATION_MESSAGE;
		if (messageType != null) {
			for (LogLevel level : LogLevel.values()) {
				if (level.name().equalsIgnoreCase(messageType)) {
					type = messageType(level);
				}
			}
		}
		int kind = type;
		runOnEventThread(() -> JOptionPane.showMessageDialog(window, text(message), text(title), kind));
	}

	/** Shows a message for {@code seconds} in the status line (and the log). */
	public void showMessage(Messages message, int seconds, Messages help, Color background, Color foreground) {
		setStatusText(text(message));
		setHelpText(text(help));
		Log.LOG.info(text(message));
		if (overlay != null) {
			overlay.showMessage(text(message), seconds, help, background, foreground, null);
		}
	}

	/** Shows a message with its title and details (the log of a job). */
	public void showMessage(Messages summary, Messages title, String details) {
		Log.LOG.info(text(title) + System.lineSeparator() + text(summary) + System.lineSeparator() + text(details));
		if (!isHeadless()) {
			runOnEventThread(() -> JOptionPane.showMessageDialog(frame, text(summary) + System.lineSeparator() + text(details),
					text(title), JOptionPane.INFORMATION_MESSAGE));
		}
	}

	/** Publishes the result of a job: its title, its status and its log. */
	public void publish(Messages title, Messages status, String log) {
		setStatusText(text(status));
		Log.LOG.info(text(title) + " " + text(status) + System.lineSeparator() + text(log));
	}

	private static void runOnEventThread(Runnable action) {
		if (SwingUtilities.isEventDispatchThread()) {
			action.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(action);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (java.lang.reflect.InvocationTargetException e) {
			Log.LOG.error(Log.format(e));
		}
	}

	// ---------------------------------------------------------------- documents and session

	/** Opens the project of the session; null when it could not be opened. */
	public Document3 openDocument(Map<String, String> params, PathResolver resolver, ProfileRegistry registry) {
		return null;
	}

	/** Opens a document in the session's views. */
	public void openDocument(Document2 document) {
		showElement(document);
	}

	/** Runs the session, which its launcher has initialized, with the opened project. */
	public ExitCode runSession(PathResolver resolver, Document3 document, Map<String, String> params) {
		start();
		return ExitCode.SUCCESS;
	}

	/**
	 * Opens a path in the session (a second start hands its file over): a folder as the project of the
	 * session, a file into the inputs of the workspace (as the project panel adds them).
	 */
	public boolean openPath(Path path) {
		if (path == null || !path.toFile().exists()) {
			return false;
		}
		if (path.toFile().isDirectory()) {
			AppContext3.getInstance().load(Installation.openInstallation(path, true), ProgressTask.create(), 0, true);
			return true;
		}
		filter.Workspace.getInstance().addFiles(List.of(path.toFile()));
		return true;
	}

	public boolean canOpen(SceneDocument document) {
		return document != null;
	}

	/** Reloads the project of the session. */
	public void reload() {
		refreshAll();
	}

	public boolean handleBuild(BuildResult result, Document3 document) {
		return result != null;
	}

	// ---------------------------------------------------------------- events

	public EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public EventDispatcher eventDispatcher() {
		return eventDispatcher;
	}

	public EventDispatcher dispatcher() {
		return eventDispatcher;
	}

	public void setEventDispatcher(EventDispatcher dispatcher) {
		this.eventDispatcher = dispatcher;
	}

	/** Sends a change to the change listeners of the session. */
	public void fire(ChangeType2 type, Object data) {
		Log.LOG.debug(String.valueOf(type));
		for (BiConsumer<ChangeType2, Object> listener : changeListeners) {
			listener.accept(type, data);
		}
	}

	/**
	 * Asks the query handlers of the session about a change before it is made.
	 *
	 * @return the first answer given; null when no handler answers
	 */
	public Object query(ChangeType2 type, Object data) {
		for (BiFunction<ChangeType2, Object, Object> handler : queryHandlers) {
			Object answer = handler.apply(type, data);
			if (answer != null) {
				return answer;
			}
		}
		return null;
	}

	public void addQueryHandler(BiFunction<ChangeType2, Object, Object> handler) {
		queryHandlers.add(handler);
	}

	public void removeQueryHandler(BiFunction<ChangeType2, Object, Object> handler) {
		queryHandlers.remove(handler);
	}

	public void addChangeListener(BiConsumer<ChangeType2, Object> listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(BiConsumer<ChangeType2, Object> listener) {
		changeListeners.remove(listener);
	}

	public void fireEvent(ChangeType2 type, Object data) {
		fire(type, data);
	}

	/** A change of the model (such as new graphics settings): the session takes its settings again and redraws. */
	public void fireEvent(ChangeType type, Object data) {
		Log.LOG.debug(String.valueOf(type));
		notifyConfigChanged(data);
	}

	public void fireChange(ChangeType2 type, Object data) {
		fire(type, data);
	}

	public void dispatch(ChangeType2 type, Object data) {
		fire(type, data);
	}

	/** Sends a change to the change listeners later, on the event thread. */
	public void postEvent(ChangeType2 type, Object data) {
		SwingUtilities.invokeLater(() -> fire(type, data));
	}

	/** Tells the settings listeners that the settings changed. */
	public void notifyConfigChanged(Object source) {
		for (ShutdownHook listener : settingsListeners) {
			listener.action.accept(this);
		}
		refresh();
	}

	// ---------------------------------------------------------------- registered parts

	/** Registers a component of the session (dialogs, overlays, tools...). */
	public void register(Object component) {
		if (component != null && !components.contains(component)) {
			components.add(component);
		}
	}

	public void unregister(Object component) {
		components.remove(component);
	}

	public void add(Object component) {
		register(component);
	}

	public void remove(Object component) {
		unregister(component);
	}

	public void addRenderer(Object renderer) {
		register(renderer);
	}

	public void addPayloadListener(Object listener) {
		listeners.add(listener);
	}

	public void addListener(ContextListener listener) {
		listeners.add(listener);
	}

	public void addListener(FlyWalkView3D view) {
		listeners.add(view);
	}

	/** Registers a listener of the data of the session (a dialog that shows it). */
	public void addListener(DataListener2 listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(DataListener2 listener) {
		listeners.remove(listener);
	}

	public void addKeyFilter(KeyFilter filter) {
		if (filter != null && !keyFilters.contains(filter)) {
			keyFilters.add(filter);
		}
	}

	public void removeKeyFilter(KeyFilter filter) {
		keyFilters.remove(filter);
	}

	/**
	 * Hands a key event of the application to the active key filters of the current context, the last
	 * added first, until one matches it; the event goes on to its component all the same.
	 */
	private boolean dispatchKey(KeyEvent event) {
		if (current == this) {
			for (KeyFilter filter : getKeyFilters()) {
				if (filter.isActive2() && filter.matchesKey(event)) {
					break;
				}
			}
		}
		return false;
	}

	/** The key filters, the last added first. */
	public List<KeyFilter> getKeyFilters() {
		List<KeyFilter> list = new ArrayList<>(keyFilters);
		Collections.reverse(list);
		return list;
	}

	/** Adds a view (a scene view, a viewport...) to the session. */
	public void addView(Object view) {
		if (view != null && !views.contains(view)) {
			views.add(view);
		}
	}

	/** The tree of the session's map layers; a session without map layers has an empty tree. */
	public SceneNode getSceneNode() {
		return new SceneNode();
	}

	/** Takes a view out of the session. */
	public void removeView(Object view) {
		views.remove(view);
		if (flyWalkView == view) {
			flyWalkView = null;
		}
		if (viewport == view) {
			viewport = null;
		}
	}

	public void addSceneViewer(SceneViewer viewer) {
		views.add(viewer);
	}

	public void addFlyWalkView(FlyWalkView3D view) {
		this.flyWalkView = view;
		views.add(view);
	}

	/** Runs {@code action} on every view of the session ({@code all}: also the hidden ones). */
	public void forEachView(Consumer<Object> action, boolean all) {
		for (Object view : views) {
			if (all || !(view instanceof Component c) || c.isShowing()) {
				action.accept(view);
			}
		}
	}

	public void addFileEntry(FileEntry2 entry) {
		fileEntries.add(entry);
	}

	public List<FileEntry2> getFileEntries() {
		return fileEntries;
	}

	/** Keeps a value of the session (under itself as key). */
	public void store(Object data) {
		if (data != null) {
			stored.put(data, data);
		}
	}

	/** Makes the renderer the active one; true when it was not active. */
	public boolean activate(Renderer2 renderer) {
		synchronized (activeRenderers) {
			if (activeRenderers.contains(renderer)) {
				return false;
			}
			activeRenderers.push(renderer);
			return true;
		}
	}

	public boolean deactivate(Renderer2 renderer) {
		synchronized (activeRenderers) {
			return activeRenderers.remove(renderer);
		}
	}

	public boolean isActive(Renderer2 renderer) {
		synchronized (activeRenderers) {
			return activeRenderers.contains(renderer);
		}
	}

	// ---------------------------------------------------------------- views

	public Viewport2 getViewport() {
		return viewport;
	}

	public void setViewport(Viewport2 viewport) {
		this.viewport = viewport;
	}

	/**
	 * Shows the session's view of that kind: with {@code show3D}, its 3D viewport of the mode, else
	 * its map (2D) viewport. The view found becomes the active viewport.
	 *
	 * @return whether the session has such a view
	 */
	public boolean setViewMode(boolean show3D, ViewMode mode) {
		for (Object view : views) {
			if (view instanceof Viewport2 v && v.isView3D() == show3D && (!show3D || v.getViewMode() == mode)) {
				setViewport(v);
				fire(ChangeType2.UPDATE_3DVIEW, v);
				refresh();
				return true;
			}
		}
		return false;
	}

	public FlyWalkView3D getFlyWalkView() {
		return flyWalkView;
	}

	public FlyWalkView3D getFlyView() {
		return flyWalkView;
	}

	/** Shows (selects) a document in the session's views. */
	public void showElement(Document2 document) {
		fire(ChangeType2.PROPAGATE_ITEM_SELECTION_CHANGE, document);
	}

	/**
	 * Shows (selects) an element in the views and moves the 3D views to the centre of its bounds;
	 * {@code view} is the view to use, or null for all.
	 */
	public void show(Object element, Object view, boolean focus, boolean hideNames) {
		fire(ChangeType2.PROPAGATE_ITEM_SELECTION_CHANGE, element);
		BoundingBox2 box = element instanceof Item2 item ? item.getBounds() : null;
		if (BoundingBox2.isValid(box)) {
			forEachView(shown -> {
				if ((view == null || shown == view) && shown instanceof FlyWalkView3D fly) {
					fly.moveTo(new geometry.MutablePoint3d(box.getCenter()), null, false);
				}
			}, true);
		}
		if (focus) {
			refresh();
		}
	}

	/**
	 * Shows an element in a point-of-view window: the view looks at {@code position} (a point),
	 * else at the centre of the element's bounds.
	 */
	public void showInView(Object element, FlyWalkView3D view, Object position) {
		if (view != null) {
			addFlyWalkView(view);
		}
		fire(ChangeType2.SHOW_POV_WINDOW, element);
		BoundingBox2 box = element instanceof Item2 item ? item.getBounds() : null;
		if (view != null && (position instanceof geometry.MutablePoint3d || BoundingBox2.isValid(box))) {
			view.moveTo(position instanceof geometry.MutablePoint3d point ? point : new geometry.MutablePoint3d(box.getCenter()), null, true);
		}
	}

	/** Activates the view in a container. */
	public void activateView(Object container) {
		register(container);
		refresh();
	}

	/** Applies an attribute of a view to the session. */
	public void applyAttribute(Attribute attribute, boolean refresh, boolean notify) {
		if (notify) {
			fire(ChangeType2.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL, attribute);
		}
		if (refresh) {
			refresh();
		}
	}

	/** Shows the clouds of the session's views again (their filters may have changed) and repaints the session's windows. */
	public void refresh() {
		forEachView(view -> {
			if (view instanceof Viewport2 v && v.getCanvas().getViewManager().getGridManager() != null) {
				v.getCanvas().getViewManager().getGridManager().refresh(true);
			}
		}, true);
		if (frame != null) {
			frame.repaint();
		}
	}

	public void refresh(Object source) {
		refresh();
	}

	public void refreshAll() {
		for (Object window : windows) {
			if (window instanceof Component c) {
				c.repaint();
			}
		}
		refresh();
	}

	public void update() {
		refresh();
	}

	public void repaintViews() {
		refreshAll();
	}

	/** Sends a change to the change listeners of the session. */
	public void notifyChange(ChangeType2 type, Object data) {
		fire(type, data);
	}

	/** Runs the action of an entry on an attribute: shows the entry and applies the attribute. */
	public void performAction(Document2 entry, Attribute attribute, Object data) {
		if (entry != null) {
			showElement(entry);
		}
		if (attribute != null) {
			applyAttribute(attribute, true, true);
		}
	}

	public void handleEscape() {
		if (!dialogStack.isEmpty() && dialogStack.peek() instanceof Window w) {
			w.setVisible(false);
		}
	}

	public void onKeyPressed() {
		setStatusText("");
	}

	public void fieldFocusGained() {
		setHelpText(statusText);
	}

	public void fieldFocusLost() {
		setHelpText("");
	}

	/** Shows the log of the running jobs. */
	public void handleReporterAction() {
		if (progressPanel != null) {
			progressPanel.setVisible(true);
		}
	}

	// ---------------------------------------------------------------- settings

	/** The user preferences of the session. */
	public PropertyStore getPreferences() {
		return preferences;
	}

	/** The properties of the session. */
	public PropertyStore getProperties() {
		return properties;
	}

	/** The size of the points of point clouds, in pixels. */
	public float getPointSize() {
		return (float) properties.getDouble("pointSize", 2.0);
	}

	public double getDefaultScale() {
		return properties.getDouble("defaultScale", 1.0);
	}

	public double getBaseDistance() {
		return Settings2.getSizeLarge();
	}

	public Path getWorkingDirectory() {
		return workingDirectory != null ? workingDirectory : rootPath;
	}

	public void setWorkingDirectory(Path folder) {
		this.workingDirectory = folder;
	}

	public PathKey getPathKey() {
		return pathKey;
	}

	public void setPathKey(PathKey pathKey) {
		this.pathKey = pathKey;
	}

	public String[] getFieldNames() {
		return properties.sortedKeys().toArray(new String[0]);
	}

	public MenuModel getMenuModel() {
		return menuModel;
	}

	public void setMenuModel(MenuModel menuModel) {
		this.menuModel = menuModel;
	}

	/** The menu entries the session offers: one for each item of the session's document. */
	public List<ObfuscationConfig> getMenuSource() {
		List<ObfuscationConfig> list = new ArrayList<>();
		Document3 document = SelectionManager.getCurrentContext();
		if (document != null) {
			for (Item2 item : document.getDataSet().getRoot().getLeafItems()) {
				list.add(new ObfuscationConfig(item));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- subsystems

	public PickHandler getPickHandler() {
		return pickHandler;
	}

	public void setPickHandler(PickHandler pickHandler) {
		this.pickHandler = pickHandler;
	}

	public ModeFilter getPickFilter() {
		return pickFilter;
	}

	public void setPickFilter(ModeFilter pickFilter) {
		this.pickFilter = pickFilter;
	}

	public SceneTool getSceneTool() {
		return sceneTool;
	}

	public void setSceneTool(SceneTool sceneTool) {
		this.sceneTool = sceneTool;
	}

	public SceneController getSceneController() {
		return sceneController;
	}

	public void setSceneController(SceneController sceneController) {
		this.sceneController = sceneController;
	}

	public boolean hasSubscriptions() {
		return subscriptionTable != null;
	}

	public SubscriptionTable getSubscriptionTable() {
		return subscriptionTable;
	}

	public SubscriptionTable backOffice() {
		return subscriptionTable;
	}

	public void setSubscriptionTable(SubscriptionTable table) {
		this.subscriptionTable = table;
	}

	public ValidatingFileWatcher getFileWatcher() {
		return fileWatcher;
	}

	public void setFileWatcher(ValidatingFileWatcher watcher) {
		this.fileWatcher = watcher;
	}

	public ValidationHandler getValidationHandler() {
		return validationHandler;
	}

	public void setValidationHandler(ValidationHandler handler) {
		this.validationHandler = handler;
	}

	public AppService getService() {
		return service;
	}

	public void setService(AppService service) {
		this.service = service;
	}

	public Navigator getNavigator() {
		return navigator;
	}

	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}

	public ActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	public void setActionRegistry(ActionRegistry registry) {
		this.actionRegistry = registry;
	}

	public Overlay getOverlay() {
		return overlay;
	}

	public void setOverlay(Overlay overlay) {
		this.overlay = overlay;
	}

	public void setOverlayManager(OverlayManager manager) {
		this.overlayManager = manager;
	}

	public void setImporter(Importer importer) {
		this.importer = importer;
	}

	public StateNotifier getStateNotifier() {
		return stateNotifier;
	}

	public void setStateNotifier(StateNotifier notifier) {
		this.stateNotifier = notifier;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

	/** The mouse cursors of the session. */
	public CursorTable getCursorTable() {
		return cursorTable;
	}

	public void setCursorTable(CursorTable table) {
		this.cursorTable = table;
	}

	/** The limits of the primary and secondary values of the session's scales. */
	public void setMaxPrimary(double value, boolean notify) {
		setLimit("maxPrimary", value, notify);
	}

	public void setMinPrimary(double value, boolean notify) {
		setLimit("minPrimary", value, notify);
	}

	public void setMaxSecondary(double value, boolean notify) {
		setLimit("maxSecondary", value, notify);
	}

	public void setMinSecondary(double value, boolean notify) {
		setLimit("minSecondary", value, notify);
	}

	private void setLimit(String name, double value, boolean notify) {
		properties.put(name, Double.valueOf(value));
		if (notify) {
			notifyConfigChanged(this);
		}
	}

	/** The menu builder of the session's views. */
	public MenuBuilder getMenuBuilder() {
		return menuBuilder;
	}

	public void setMenuBuilder(MenuBuilder builder) {
		this.menuBuilder = builder;
	}

	/** The layers of the session. */
	public LayerRegistry getLayers() {
		return layers;
	}

	public void setLayers(LayerRegistry layers) {
		this.layers = layers;
	}

	/** The settings of the session's tables. */
	public PropertyStore getTableSettings() {
		return tableSettings;
	}

	/** The item that is selected in the session, or null. */
	public Object getSelected() {
		return selected;
	}

	public void setSelected(Object item) {
		this.selected = item;
		fire(ChangeType2.PROPAGATE_ITEM_SELECTION_CHANGE, item);
	}

	/** The item being worked on. */
	public Item2 getActiveItem() {
		return activeItem;
	}

	public void setActiveItem(Item2 item) {
		this.activeItem = item;
	}

	/** The page (tab) of the session shown. */
	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
		refresh();
	}

	/** The project of new items: the path key of the session. */
	public PathKey getProject() {
		return pathKey;
	}

	/** Whether the map is shown. */
	public boolean isMapVisible() {
		return mapVisible;
	}

	public void setMapVisible(boolean visible) {
		this.mapVisible = visible;
	}

	/** Shows a status text for {@code seconds} (0: until the next one), with its help text. */
	public void showStatus(Messages message, int seconds, Messages help) {
		setStatusText(text(message));
		setHelpText(text(help));
	}

	/** Forgets the state of the session: the selection, the active item, the status. */
	public void reset() {
		selected = null;
		activeItem = null;
		setStatusText("");
		setHelpText("");
	}

	/** Records a change of an item (for undo and the listeners). */
	public void recordChange(ChangeType2 type, Item2 item) {
		fire(type, item);
	}

	/** Removes items and adds children in one change; the number of items changed. */
	public int applyBatch(List<Item2> removals, List<Item3> children) {
		if (!removals.isEmpty()) {
			fire(ChangeType2.DELETE_ITEMS, removals);
		}
		for (Item3 child : children) {
			fire(ChangeType2.CREATE_ITEM, child);
		}
		return removals.size() + children.size();
	}

	/** Removes an item from the session's views. */
	public void removeItem(Item3 item) {
		unregister(item);
		fire(ChangeType2.DELETE_ITEMS, item);
	}

	public void detach(Item2 item) {
		unregister(item);
	}

	/** Shows or hides an item in the views; {@code notify} tells the listeners. */
	public void setItemState(Item3 item, boolean visible, boolean notify) {
		if (visible) {
			register(item);
		} else {
			unregister(item);
		}
		if (notify) {
			fire(ChangeType2.PROPAGATE_ITEM_SELECTION_CHANGE, item);
		}
	}

	/** Runs the pending work of a file of the session. */
	public void process(FileEntry2 entry) {
		addFileEntry(entry);
		fire(ChangeType2.LOAD_TRANSIENT_DATA_READY, entry);
	}

	public void addTracker(Object tracker) {
		register(tracker);
	}

	public void addPoi(Object point) {
		register(point);
		refresh();
	}

	public void addDialog(Object dialog) {
		dialogStack.push(dialog);
	}

	public void removeDialog(Object dialog) {
		dialogStack.remove(dialog);
	}

	/** Draws a document in the views. */
	public void render(Document2 document, Object view, boolean select, boolean refresh) {
		if (select) {
			showElement(document);
		}
		if (refresh) {
			refresh();
		}
	}

	/** Shows an item in a point-of-view window. */
	public void attachObject(Item3 item, FlyWalkView3D view, Object position) {
		showInView(item, view, position);
	}

	/** The viewports of the session that show the given mode. */
	public List<Viewport2> getViews(ViewMode mode) {
		List<Viewport2> list = new ArrayList<>();
		for (Object view : views) {
			if (view instanceof Viewport2 v && v.getViewMode() == mode) {
				list.add(v);
			}
		}
		return list;
	}

	/** The data set (project settings) of the session. */
	public DataSet getSettings() {
		return settings;
	}

	public void setSettings(DataSet settings) {
		this.settings = settings;
	}

	/** The object that picks made in the session come from. */
	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	public ValidatingFileWatcher getWatcher() {
		return watcher;
	}

	public void setWatcher(ValidatingFileWatcher watcher) {
		this.watcher = watcher;
	}

	public ItemCache getItemCache() {
		return itemCache;
	}

	public void setItemCache(ItemCache cache) {
		this.itemCache = cache;
	}

	public Subscriptions getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(Subscriptions subscriptions) {
		this.subscriptions = subscriptions;
	}

	public LabelStore getLabelStore() {
		return labelStore;
	}

	public void setLabelStore(LabelStore store) {
		this.labelStore = store;
	}

	/** Gives a database connection back (closes it). */
	public void release(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException e) {
			Log.LOG.error(Log.format(e));
		}
	}
}
