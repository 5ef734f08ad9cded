package unnamed;

import app.image.FilterType;

import filter.Workspace;

import geometry.MutablePoint2d;
import geometry.MutablePoint2i;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.vecmath.Point3d;

/**
 * A view of the 3D scene: a panel that shows the {@link GameHost} canvas of the view, with an
 * optional header, tool bar and status line. It keeps the display options of the view (grid, axes,
 * compass, rulers, lighting...), its camera preset and navigation tool, its pick mode, the overlays
 * drawn over the rendered frame, and the listeners told about its events. The subclasses are the
 * kinds of views: fly/walk 3D view, top view, panorama view and the joint viewer.
 */
public abstract class Viewport2 extends JPanel implements Renderer2, ViewContext, SceneComponent, ViewListener {

	private static final long serialVersionUID = 1L;

	/** Debug switches of the views (off). */
	public static boolean DEBUG = false;
	public static boolean debug = false;
	public static boolean debugEnabled = false;
	/** Whether the views run in the reduced display mode. */
	public static boolean modeEnabled = false;

	/** Name of the measurement being edited, or null. */
	private static String measurementName;
	/** Marker of the views' state; set at class load. */
	private static String marker;
	/** Last mouse position reported by a view or a widget. */
	private static final Point mouseLocation = new Point();
	/** The views created so far. */
	private static final Set<Viewport2> instances = Collections.newSetFromMap(new WeakHashMap<>());

	static {
		if (getMarker() == null) {
			setMarker("");
		}
		if (getMeasurementName() == null) {
			setMeasurementName("");
		}
	}

	/** The cursor of the 3D view: the point it targets. */
	public static class SceneCursor {
		public final CursorTarget target = new CursorTarget();
	}

	/** A point of the scene that may be unset. */
	public static class CursorTarget {
		private final MutablePoint3d point = new MutablePoint3d();
		private boolean set;

		public MutablePoint3d getPoint() {
			return new MutablePoint3d(point);
		}

		public boolean isSet() {
			return set;
		}

		public void set(MutablePoint3d p) {
			if (p == null) {
				set = false;
			} else {
				point.set(p);
				set = true;
			}
		}

		public void clear() {
			set = false;
		}
	}

	protected AppContext app;
	protected GameHost canvas;
	protected PickMode pickMode = PickMode.AUTOMATIC;
	protected PickMode defaultPickMode = PickMode.AUTOMATIC;
	protected ViewAction cameraAction = ViewAction.CHANGE_CAMERA_POSITION;
	protected boolean autoRotate;
	protected boolean cursorEnabled;
	protected final SceneCursor cursor = new SceneCursor();
	protected String viewId;
	/** Whether the mouse is over one of the widgets of the view. */
	public boolean hovered;
	/** The cursors of the session. */
	public CursorTable cursorCatalog;

	private final ViewMode viewMode;
	private final boolean detached;
	private final boolean view3D;
	private final List<DataListener> listeners = new CopyOnWriteArrayList<>();
	private final List<Renderer2> overlays = new CopyOnWriteArrayList<>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});
	private final Map<ImageLayout, DisplayMode2> images = new EnumMap<>(ImageLayout.class);
	private final PointAttributes pointAttributes = new PointAttributes();

	private BaseInputHandler inputHandler;
	private CameraPreset cameraPreset = CameraPreset.FLY;
	private final Map<Preset, Boolean> presets = new EnumMap<>(Preset.class);
	private Document3 document;
	private SceneNode2 selection;
	private Attribute attribute;
	private Attribute activeTarget;
	private MapControlPanel mapPanel;
	private List<?> values = new ArrayList<>();
	private final JLabel header = new JLabel();
	private final JLabel status = new JLabel();
	private JToolBar toolBar;

	private String label = "";
	private String title = "";
	private String caption = "";
	private String viewName = "";
	private String description;
	private String configName;
	private String iconName;
	private String projectName = "";
	private String projectDescription = "";
	private int viewIndex = -1;
	private Integer detail;
	private int zoomLevel;
	private int zoomLevelMax;
	private CursorStyle cursorStyle = CursorStyle.DEFAULT;

	private boolean activeView;
	private boolean standalone = true;
	private boolean depthAdjust;
	private boolean showAxes;
	private boolean showGrid;
	private boolean showCompass;
	private boolean showToolbar = true;
	private ToolbarPlacement toolbarPlacement = ToolbarPlacement.TOP;
	private DockSide dockSide = DockSide.TOP;
	private ViewAlignment alignment = ViewAlignment.CENTER;
	private boolean showRulers;
	private boolean showFrame = true;
	private boolean showOverlay = true;
	private boolean showBorder;
	private boolean showGridLines;
	private boolean showHeader;
	private boolean showStatusBar;
	private boolean showInfo;
	private boolean showLegend;
	private boolean lightingEnabled = true;
	private boolean shadowsEnabled;
	private boolean measureEnabled;
	private boolean navigationEnabled = true;
	private boolean editable = true;
	private boolean autoFit;
	private boolean autoFocus = true;
	private boolean hidden;
	private boolean documentScene;
	private boolean subdivisionLabels;
	private boolean subdivisionValues;
	private boolean centered;
	private boolean sectionA;
	private boolean sectionB;
	private boolean dirty;
	private boolean redrawPending;
	private boolean refreshing;
	private boolean blocked;
	private boolean disposed;
	private NavigationWidget navigationWidget;
	private volatile boolean mouseOver;

	/**
	 * @param app      the session of the view (may be null)
	 * @param detached whether the view lives in its own window
	 * @param view3D   whether the view shows the scene in 3D
	 * @param viewMode the kind of view
	 */
	protected Viewport2(AppContext app, boolean detached, boolean view3D, ViewMode viewMode) {
		super(new BorderLayout());
		this.app = app;
		this.detached = detached;
		this.view3D = view3D;
		this.viewMode = viewMode;
		this.canvas = new GameHost(this);
		if (app != null) {
			this.cursorCatalog = app.getCursorTable();
		}
		header.setVisible(false);
		status.setVisible(false);
		installListeners();
		new DropTarget(canvas, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
			@Override
			public void drop(DropTargetDropEvent dtde) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				dtde.dropComplete(handleDrop(dtde));
			}
		});
		synchronized (instances) {
			instances.add(this);
		}
	}

	// ---------------------------------------------------------------- static state

	public static String getMarker() {
		return marker;
	}

	public static void setMarker(String value) {
		marker = value;
	}

	/** Same value as {@link #getMarker()}. */
	public static String getTitle() {
		return marker;
	}

	/** Same value as {@link #getMarker()}. */
	public static String getState() {
		return marker;
	}

	/** Same value as {@link #getMarker()}. */
	public static String getTag() {
		return marker;
	}

	/** Same value as {@link #getMarker()}. */
	public static String getToken() {
		return marker;
	}

	/** Same value as {@link #getMarker()}. */
	public static String currentTag() {
		return marker;
	}

	public static String getMeasurementName() {
		return measurementName;
	}

	public static void setMeasurementName(String name) {
		measurementName = name;
	}

	public static void setMouseLocation(int x, int y) {
		synchronized (mouseLocation) {
			mouseLocation.setLocation(x, y);
		}
	}

	public static Point getMouseLocation() {
		synchronized (mouseLocation) {
			return new Point(mouseLocation);
		}
	}

	/** Whether the given screen point lies on one of the shown views. */
	public static boolean containsScreenPoint(int x, int y) {
		List<Viewport2> views;
		synchronized (instances) {
			views = new ArrayList<>(instances);
		}
		for (Viewport2 view : views) {
			if (!view.isShowing()) {
				continue;
			}
			Point origin = view.getLocationOnScreen();
			Rectangle bounds = new Rectangle(origin.x, origin.y, view.getWidth(), view.getHeight());
			if (bounds.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/** The display mode of the given name, or the default one when the name is unknown. */
	public static SiteDisplayMode parseDisplayMode(String name) {
		if (name != null) {
			for (SiteDisplayMode mode : SiteDisplayMode.values()) {
				if (mode.name().equalsIgnoreCase(name.trim()) || mode.toString().equals(name)) {
					return mode;
				}
			}
		}
		return SiteDisplayMode.DEFAULT;
	}

	// ---------------------------------------------------------------- input

	private void installListeners() {
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				canvas.requestFocusInWindow();
				dispatchMouse(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				dispatchMouse(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				dispatchMouse(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				dispatchMouse(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				dispatchMouse(e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				dispatchMouse(e);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				mouseOver = true;
				if (autoFocus) {
					canvas.requestFocusInWindow();
				}
				handleEvent(EventType4.EVT_TYPE_MOUSE_ENTER);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				mouseOver = false;
				handleEvent(EventType4.EVT_TYPE_MOUSE_LEAVE);
			}
		};
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
		canvas.addMouseWheelListener(mouse);
		canvas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (inputHandler != null && navigationEnabled && inputHandler.processKey(e)) {
					e.consume();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (inputHandler != null) {
					inputHandler.processKeyReleased(e);
				}
			}
		});
	}

	private void dispatchMouse(MouseEvent e) {
		setMouseLocation(e.getX(), e.getY());
		ClickEvent event = new ClickEvent(e, this, null);
		for (Renderer2 overlay : overlays) {
			if (overlay instanceof KeyFilter filter && overlay.isVisibleIn(this) && filter.accepts(event)) {
				e.consume();
				canvas.redraw();
				return;
			}
		}
		if (inputHandler != null && navigationEnabled && inputHandler.processMouse(event)) {
			e.consume();
		}
		if (e.getID() == MouseEvent.MOUSE_CLICKED && SwingUtilities.isLeftMouseButton(e)) {
			// a click picks the item under the pointer (none on empty space)
			PickState pick = canvas.getViewManager().pickItem(new PickRequest(canvas.pickAt(e.getX(), e.getY()),
					canvas.pickAt(e.getX(), e.getY(), null), 0));
			SelectionManager.getInstance().setPickSelection(this, pick, PickPolicy.MOUSE_CLICK);
		}
		if (e.getID() == MouseEvent.MOUSE_MOVED) {
			// a move picks the item under the pointer as the hovered one
			PickState pick = canvas.getViewManager().pickItem(new PickRequest(canvas.pickAt(e.getX(), e.getY()),
					canvas.pickAt(e.getX(), e.getY(), null), 0));
			SelectionManager.getInstance().setPickSelection(this, pick, PickPolicy.MOUSE_HOVER);
		}
		if (e.getID() == MouseEvent.MOUSE_MOVED || e.getID() == MouseEvent.MOUSE_DRAGGED) {
			handleEvent(EventType4.EVT_TYPE_MOUSEPOS_CHANGE);
		}
	}

	/**
	 * Off the event thread (the renderer drawing the overlays while it holds the AWT lock) the view answers from its
	 * canvas' last mouse event: AWT would wait there on the tree lock, which the event thread may hold while it waits
	 * on the AWT lock.
	 */
	@Override
	public Point getMousePosition() {
		if (SwingUtilities.isEventDispatchThread()) {
			return super.getMousePosition();
		}
		Point p = (Point) canvas.getCursorPoint();
		return mouseOver ? new Point(p.x + canvas.getX(), p.y + canvas.getY()) : null;
	}

	/** Installs the input handler that navigates the view (null: none). */
	public void setInputHandler(BaseInputHandler handler) {
		if (inputHandler != null) {
			inputHandler.onExit();
		}
		inputHandler = handler;
		if (handler != null) {
			handler.onEnter();
		}
	}

	public BaseInputHandler getInputHandler() {
		return inputHandler;
	}

	/** Handles a drop on the view; the default accepts nothing. */
	protected boolean handleDrop(DropTargetDropEvent dtde) {
		return false;
	}

	// ---------------------------------------------------------------- events and listeners

	public void addDataListener(DataListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addListener(DataListener listener) {
		addDataListener(listener);
	}

	public void removeListener(DataListener listener) {
		listeners.remove(listener);
	}

	/** Whether the view handles events of the given type now: a shown, enabled view does. */
	protected boolean canHandle(ViewEventType type) {
		return !disposed && isViewEnabled();
	}

	/** Tells the listeners and the overlays about an event of the view. */
	public void handleEvent(EventType4 type) {
		if (!canHandle(ViewEventType.valueOf(type))) {
			return;
		}
		DataEvent event = new DataEvent(this, type);
		for (DataListener listener : listeners) {
			listener.onEvent(event);
		}
		boolean repaint = false;
		for (Renderer2 overlay : overlays) {
			repaint |= overlay.accepts(event);
		}
		if (repaint) {
			canvas.redraw();
		}
	}

	/** Handles a change of the model; the default redraws the view. */
	public void handleEvent(Binding event) {
		scheduleViewUpdate();
	}

	/** Shows the given items of a document as selected. */
	public void onSelectionUpdate(Set<Item2> selection, Document3 document, boolean additive) {
		canvas.setSelection(selection, document, additive);
		canvas.finish();
	}

	/** Same as {@link #onSelectionUpdate(Set, Document3, boolean)}. */
	public void applySelection(Set<Item2> selection, Document3 document, boolean additive) {
		onSelectionUpdate(selection, document, additive);
	}

	/** Same as {@link #onSelectionUpdate(Set, Document3, boolean)}. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void showItems(Set selection, Document3 document, boolean additive) {
		onSelectionUpdate(selection, document, additive);
	}

	/** Limits what the view shows to the given bounds. */
	public void applyFilter(Bounds2 bounds) {
		canvas.getViewManager().setSelectionSource(bounds);
		scheduleViewUpdate();
	}

	/** Schedules a redraw of the view on the event thread. */
	protected void scheduleViewUpdate() {
		redrawPending = true;
		SwingUtilities.invokeLater(() -> {
			if (redrawPending) {
				redrawPending = false;
				updateView();
			}
		});
	}

	/** Redraws the view now. */
	public void updateView() {
		canvas.refreshView(false);
		repaint();
	}

	public void refresh() {
		canvas.refreshView(true);
		repaint();
	}

	/** The settings of a view of the session changed: the view is drawn again with them. */
	@Override
	public void viewChanged(ViewSettings settings) {
		refresh();
	}

	// ---------------------------------------------------------------- overlays

	public void addOverlay(Renderer2 overlay) {
		if (overlay != null && !overlays.contains(overlay)) {
			overlays.add(overlay);
			canvas.redraw();
		}
	}

	public void removeOverlay(Renderer2 overlay) {
		if (overlays.remove(overlay)) {
			canvas.redraw();
		}
	}

	public List<Renderer2> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	/** Draws the overlays of the view that are visible in it, then the input handler's own. */
	@Override
	public boolean render(Graphics2D g, ViewMode mode, Viewport2 scene) {
		if (!showOverlay) {
			return false;
		}
		boolean drawn = false;
		for (Renderer2 overlay : overlays) {
			if (overlay.isVisibleIn(this)) {
				drawn |= overlay.render(g, mode, this);
			}
		}
		if (inputHandler != null) {
			drawn |= inputHandler.drawTool(g, mode, this);
		}
		return drawn;
	}

	@Override
	public boolean isVisibleIn(Viewport2 scene) {
		return scene == this;
	}

	// ---------------------------------------------------------------- scene graph

	/** The canvas of the view. */
	public GameHost getCanvas() {
		return canvas;
	}

	/** Same as {@link #getCanvas()}. */
	public GameHost getHost() {
		return canvas;
	}

	/** Same as {@link #getCanvas()}. */
	public GameHost getRenderer() {
		return canvas;
	}

	/** Same as {@link #getCanvas()}. */
	public GameHost getViewer() {
		return canvas;
	}

	/** Same as {@link #getCanvas()}: the camera of the view. */
	public GameHost getCamera() {
		return canvas;
	}

	/** Same as {@link #getCanvas()}: the camera of the view. */
	public GameHost getNavigator() {
		return canvas;
	}

	/** Same as {@link #getCanvas()}: the camera that casts the pick rays of the view. */
	public GameHost getRayCaster() {
		return canvas;
	}

	/** The model view manager of the canvas. */
	public ModelViewManager getSceneGraph() {
		return canvas.getViewManager();
	}

	/** The render context of the view: its canvas (whose renderer is the model view manager). */
	public GameHost getRenderContext() {
		return canvas;
	}

	/** The camera of the view as a {@link Viewport}, in world coordinates. */
	public Viewport getViewport() {
		return new Viewport(canvas, null);
	}

	/** The workspace of the point clouds shown. */
	public Workspace getWorkspace() {
		return Workspace.getInstance();
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public Map<ImageLayout, DisplayMode2> getImages() {
		return images;
	}

	public PointAttributes getPointAttributes() {
		return pointAttributes;
	}

	/**
	 * The scene graph that shows this view inside the {@code host} view, or null when nothing of this view
	 * is shown there; the default shows nothing.
	 */
	public BranchGroup buildBranchGroup(Viewport2 host, BranchGroup container) {
		return null;
	}

	/** Same as {@link #buildBranchGroup(Viewport2, BranchGroup)}. */
	public BranchGroup buildGroup(Viewport2 host, BranchGroup container) {
		return buildBranchGroup(host, container);
	}

	/** Whether this view may show something of the given view: only views of another kind. */
	public boolean isCompatibleWith(Viewport2 v) {
		return v != null && v != this && v.getViewMode() != getViewMode();
	}

	/** Whether this view shows the given view (it is compatible and both are shown). */
	public boolean isLinkedTo(Viewport2 v) {
		return isCompatibleWith(v) && isDisplayed() && v.isDisplayed();
	}

	/** Draws a 2D item of a map into the view's overlay group; returns the item drawn. */
	public Item3 drawItem(Item3 item, boolean world, double unitFactor, Point3d position, boolean filled,
			boolean stroked) {
		if (item == null) {
			return null;
		}
		scheduleViewUpdate();
		return item;
	}

	// ---------------------------------------------------------------- camera

	public ViewMode getViewMode() {
		return viewMode;
	}

	public boolean isView3D() {
		return view3D;
	}

	public boolean isDetached() {
		return detached;
	}

	public Projection getProjection() {
		return canvas.getProjection();
	}

	public void setProjection(Projection projection) {
		canvas.setProjection(projection);
		handleEvent(EventType4.EVT_TYPE_FOV_CHANGE);
		updateView();
	}

	/** Whether the camera orbits a target (fly mode with a set focus) rather than moving freely. */
	public boolean isOrbiting() {
		return cameraPreset == CameraPreset.BIRDS_EYE;
	}

	public Vector3Double getUpVector() {
		return new Vector3Double(0, 1, 0);
	}

	public CameraPreset getCameraPreset() {
		return cameraPreset;
	}

	/** Whether the images of the given kind (scans, photographs or both) are shown in the view. */
	public boolean isPresetEnabled(Preset preset) {
		return preset != null && presets.getOrDefault(preset, Boolean.TRUE);
	}

	/**
	 * Shows or hides the images of the given kind in the view; the view is redrawn when {@code refresh}
	 * is set.
	 */
	public void applyPreset(Preset preset, boolean enabled, boolean refresh) {
		if (preset == null) {
			return;
		}
		presets.put(preset, enabled);
		if (refresh) {
			updateView();
		}
	}

	/** Same as {@link #applyPreset(Preset, boolean, boolean)}. */
	public void setPreset(Preset preset, boolean enabled, boolean refresh) {
		applyPreset(preset, enabled, refresh);
	}

	/** Same as {@link #applyPreset(Preset, boolean, boolean)}. */
	public void setPresetEnabled(Preset preset, boolean enabled, boolean refresh) {
		applyPreset(preset, enabled, refresh);
	}

	/** Same as {@link #applyPreset(Preset, boolean, boolean)}. */
	public void setPresetState(Preset preset, boolean enabled, boolean refresh) {
		applyPreset(preset, enabled, refresh);
	}

	/** Sets the camera preset of the view and installs its navigation tool. */
	public void setCameraPreset(CameraPreset preset) {
		applyNavigation(preset);
	}

	/** Installs the navigation tool of the given camera preset. */
	protected void applyNavigation(CameraPreset preset) {
		if (preset == null) {
			return;
		}
		this.cameraPreset = preset;
		canvas.setUpVector(getUpVector());
		switch (preset) {
		case WALK:
			setInputHandler(new PickPivotRotateMouseTool(this, false));
			break;
		case FLY:
			setInputHandler(new PivotRotateMouseTool(this, false));
			break;
		case BIRDS_EYE:
		default:
			setInputHandler(new NavigationKeyHandler(this));
			break;
		}
	}

	public ViewAction getCameraAction() {
		return cameraAction;
	}

	public void setCameraAction(ViewAction action) {
		this.cameraAction = action;
	}

	/** Same as {@link #setCameraAction(ViewAction)}. */
	public void setAction(ViewAction action) {
		setCameraAction(action);
	}

	/** Zoom factor of the view. */
	public double getScale() {
		return canvas.getScale();
	}

	public void setScale(double scale) {
		canvas.setScale(scale);
		handleEvent(EventType4.EVT_TYPE_FOV_CHANGE);
	}

	/** Zooms by {@code scale} about the given pixel (about the center of the view when null). */
	public void zoomAt(MutablePoint2i center, double scale, boolean animate) {
		if (scale <= 0) {
			return;
		}
		if (center != null) {
			MutablePoint3d target = canvas.toWorld(center.x, center.y, null);
			MutablePoint3d current = canvas.getCenter(null);
			double ratio = canvas.getScale() / scale;
			canvas.setCenter(current.x + (target.x - current.x) * (1 - ratio), current.y + (target.y - current.y) * (1 - ratio),
					current.z + (target.z - current.z) * (1 - ratio), null);
		}
		canvas.setAnimating(animate);
		setScale(scale);
	}

	/** World point under the given pixel. */
	public MutablePoint3d toWorld(MutablePoint2d point) {
		return point == null ? null : canvas.toWorld((int) point.x, (int) point.y, null);
	}

	/** Moves the camera to look at the given location (from the document's eye when given). */
	protected void moveTo(MutablePoint3d location, Document2 document, boolean look) {
		if (location == null) {
			return;
		}
		MutablePoint3d eye = canvas.getEyePosition((Object) null);
		MutablePoint3d center = canvas.getCenter(null);
		MutablePoint3d newEye = new MutablePoint3d(location.x + eye.x - center.x, location.y + eye.y - center.y,
				location.z + eye.z - center.z);
		canvas.setCamera(newEye, null, location, null, false, true);
		handleEvent(EventType4.EVT_TYPE_ORIENT_CHANGE);
	}

	/**
	 * Turns the camera to look in the given direction from where it stands: along a world axis, or by 45
	 * degrees about the up axis for the relative directions.
	 */
	public void move(Direction direction) {
		if (direction == null) {
			return;
		}
		MutablePoint3d eye = canvas.getEyePosition((Object) null);
		double distance = canvas.getFocalDistance();
		Vector3Double view = new Vector3Double();
		canvas.getCamera(view, null, null, null);
		if (direction.isRelative()) {
			double angle = direction.getTurnAngle();
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			view = new Vector3Double(view.x * cos + view.z * sin, view.y, -view.x * sin + view.z * cos);
		} else {
			view = direction.vector();
		}
		MutablePoint3d target = new MutablePoint3d(eye.x + view.x * distance, eye.y + view.y * distance,
				eye.z + view.z * distance);
		canvas.setCamera(eye, null, target, null, false, true);
		handleEvent(EventType4.EVT_TYPE_ORIENT_CHANGE);
	}

	/** Moves the camera back to show the whole scene. */
	public void resetView() {
		BoundingBox2 bounds = canvas.getViewManager().getBounds(true, true);
		if (BoundingBox2.isValid(bounds)) {
			canvas.fitView(bounds, null, false);
		} else {
			canvas.setCamera(new MutablePoint3d(10, 10, 10), null, new MutablePoint3d(), null, false, true);
		}
		handleEvent(EventType4.EVT_TYPE_ORIENT_CHANGE);
	}

	public void setZoomLevel(int level, int maximum) {
		this.zoomLevel = level;
		this.zoomLevelMax = Math.max(level, maximum);
		if (zoomLevelMax > 0) {
			setScale(Math.pow(2, zoomLevel - zoomLevelMax / 2.0));
		}
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	// ---------------------------------------------------------------- picking

	public PickMode getPickMode() {
		return pickMode;
	}

	public void setPickMode(PickMode pickMode) {
		this.pickMode = pickMode;
	}

	/**
	 * Picks at the pixel: the nearest scene point hit, as a pick state of this view, or null when nothing
	 * is hit. The 3D cursor follows the picks when it is enabled.
	 */
	public PickState pickAt(int x, int y, ModeFilter filter, boolean multi, boolean haltOthers, int actionType,
			boolean notify) {
		MutablePoint3d point = canvas.pickPoint(x, y);
		if (point == null) {
			return null;
		}
		if (cursorEnabled) {
			cursor.target.set(point);
		}
		PickState state = new PickState(new Node2(point));
		state.source = this;
		if (notify) {
			handleEvent(EventType4.EVT_TYPE_PICK);
		}
		return state;
	}

	/** Same as {@link #pickAt(int, int, ModeFilter, boolean, boolean, int, boolean)}. */
	public PickState pick(int x, int y, ModeFilter filter, boolean multi, boolean haltOthers, int actionType,
			boolean notify) {
		return pickAt(x, y, filter, multi, haltOthers, actionType, notify);
	}

	/** Picks at the pixel, keeping only the points of the given filter type. */
	public PickState pick(int x, int y, FilterType type, boolean multi, boolean haltOthers, int actionType,
			boolean notify) {
		return pickAt(x, y, m -> m == type, multi, haltOthers, actionType, notify);
	}

	/** The menu entries for a click in the view, or null when the view has none. */
	public List<MenuEntry> pick(ClickContext context) {
		return null;
	}

	public RenderMode getDefaultTool() {
		return RenderMode.TRANSLATE;
	}

	/** The transform tool a click starts, or null. */
	protected RenderMode resolveTool(ClickEvent event) {
		return event == null ? null : getDefaultTool();
	}

	public SceneNode2 getSelection() {
		return selection;
	}

	public void setSelection(SceneNode2 selection) {
		this.selection = selection;
	}

	public SceneCursor getCursor3D() {
		return cursor;
	}

	public void setCursorEnabled(boolean enabled) {
		this.cursorEnabled = enabled;
		if (!enabled) {
			cursor.target.clear();
		}
	}

	public void setCursorStyle(CursorStyle style) {
		this.cursorStyle = style != null ? style : CursorStyle.DEFAULT;
		canvas.setCursor(java.awt.Cursor.getDefaultCursor());
	}

	public CursorStyle getCursorStyle() {
		return cursorStyle;
	}

	// ---------------------------------------------------------------- session, document, attributes

	public AppContext getApp() {
		return app;
	}

	public AppContext getAppContext() {
		return app;
	}

	/** The session that receives the changes made in the view. */
	public AppContext getChangeDispatcher() {
		return app;
	}

	public Document3 getDocument() {
		return document;
	}

	public void setDocument(Document3 document) {
		this.document = document;
		scheduleViewUpdate();
	}

	public void setContext(Document3 document) {
		setDocument(document);
	}

	/** Shows the scene of the given context (its document when it has one). */
	public void setContext(SceneContext context) {
		scheduleViewUpdate();
	}

	@Override
	public Attribute getAttribute() {
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	/** The camera attribute of the view (its attribute). */
	public Attribute getCameraAttribute() {
		return attribute;
	}

	public Attribute getActiveTarget() {
		return activeTarget;
	}

	public void setActiveTarget(Attribute target) {
		this.activeTarget = target;
	}

	/** The annotation values (measured points) shown by the view. */
	public List<?> getValues() {
		return values;
	}

	/** Sets the annotation values shown by the view ({@code refresh}: redraw it). */
	public void setValues(List<?> values, boolean refresh) {
		this.values = values != null ? new ArrayList<>(values) : new ArrayList<>();
		if (refresh) {
			scheduleViewUpdate();
		}
	}

	public MapControlPanel getMapPanel() {
		return mapPanel;
	}

	public void setMapPanel(MapControlPanel panel) {
		this.mapPanel = panel;
	}

	// ---------------------------------------------------------------- names

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label != null ? label : "";
		header.setText(this.label);
	}

	public void setTitle(String title) {
		this.title = title != null ? title : "";
		setName(this.title);
	}

	public String getViewTitle() {
		return title;
	}

	public void setCaption(String caption) {
		this.caption = caption != null ? caption : "";
		header.setText(this.caption);
	}

	public String getCaption() {
		return caption;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String name) {
		this.viewName = name != null ? name : "";
	}

	/** Type of the view, for its stored state. */
	public String getTypeName() {
		return getClass().getSimpleName();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The parts of the title of the view: its name, and its label when a document is open. */
	public List<String> getTitleParts(boolean withDocument) {
		List<String> parts = new ArrayList<>();
		parts.add(getViewName());
		if (withDocument && label != null && !label.isEmpty()) {
			parts.add(label);
		}
		return parts;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String name) {
		this.configName = name;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String name) {
		this.iconName = name;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String id) {
		this.viewId = id;
	}

	public int getViewIndex() {
		return viewIndex;
	}

	public void setViewIndex(int index) {
		this.viewIndex = index;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String name) {
		this.projectName = name != null ? name : "";
	}

	public String getProjectDescription() {
		return projectDescription;
	}

	public void setProjectDescription(String text) {
		this.projectDescription = text != null ? text : "";
	}

	// ---------------------------------------------------------------- display options

	/** Whether the view is the active view of its window. */
	public boolean isActiveView() {
		return activeView;
	}

	public void setActiveView(boolean active) {
		this.activeView = active;
		canvas.setRendering(active && !hidden);
	}

	/** Same as {@link #setActiveView(boolean)}. */
	public void setActive(boolean active) {
		setActiveView(active);
	}

	/** Whether the view may be used; a view is enabled unless it is disposed. */
	public boolean isViewEnabled() {
		return !disposed;
	}

	public boolean isDisplayed() {
		return !hidden && !disposed && isShowing();
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		canvas.setRendering(activeView && !hidden);
	}

	public boolean isStandalone() {
		return standalone;
	}

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	public boolean isDepthAdjust() {
		return depthAdjust;
	}

	public void setDepthAdjust(Boolean adjust) {
		this.depthAdjust = adjust != null && adjust;
	}

	public boolean hasOption(String option) {
		return false;
	}

	/** Sets the display mode of the view by name ({@code store}: remember it for the next views). */
	public void setDisplayMode(String mode, boolean store) {
		SiteDisplayMode displayMode = parseDisplayMode(mode);
		if (store && app != null && app.getProperties() != null) {
			app.getProperties().put(getTypeName(), displayMode.name());
		}
		scheduleViewUpdate();
	}

	public void setShowAxes(boolean show) {
		this.showAxes = show;
		scheduleViewUpdate();
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setShowGrid(boolean show) {
		this.showGrid = show;
		scheduleViewUpdate();
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setGridVisible(boolean visible) {
		setShowGrid(visible);
	}

	public void setShowCompass(boolean show) {
		this.showCompass = show;
		scheduleViewUpdate();
	}

	public boolean isShowCompass() {
		return showCompass;
	}

	public void setShowToolbar(boolean show) {
		this.showToolbar = show;
		if (toolBar != null) {
			toolBar.setVisible(show);
		}
	}

	public void setToolbarVisible(boolean visible) {
		setShowToolbar(visible);
	}

	/** Where the view shows its toolbar; the toolbar is placed there again. */
	public void setToolbarPlacement(ToolbarPlacement placement) {
		this.toolbarPlacement = placement;
		setToolBar(toolBar);
	}

	public ToolbarPlacement getToolbarPlacement() {
		return toolbarPlacement;
	}

	/** The layout position of the toolbar for its placement. */
	private String toolbarConstraint() {
		switch (toolbarPlacement) {
			case TOP:
			default:
				return BorderLayout.NORTH;
		}
	}

	/** The side of its window the view is docked to. */
	public void setDockSide(DockSide side) {
		this.dockSide = side;
	}

	public DockSide getDockSide() {
		return dockSide;
	}

	/** How the view aligns its content. */
	public void setAlignment(ViewAlignment alignment) {
		this.alignment = alignment;
		scheduleViewUpdate();
	}

	public ViewAlignment getAlignment() {
		return alignment;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	public void setToolBar(JToolBar toolBar) {
		if (this.toolBar != null) {
			remove(this.toolBar);
		}
		this.toolBar = toolBar;
		if (toolBar != null) {
			toolBar.setVisible(showToolbar);
			add(toolBar, toolbarConstraint());
		}
		revalidate();
	}

	public void setShowRulers(boolean show) {
		this.showRulers = show;
		scheduleViewUpdate();
	}

	public void setRulerVisible(boolean visible) {
		setShowRulers(visible);
	}

	public boolean isShowRulers() {
		return showRulers;
	}

	public void setShowFrame(boolean show) {
		this.showFrame = show;
		scheduleViewUpdate();
	}

	public void setShowOverlay(boolean show) {
		this.showOverlay = show;
		canvas.setOverlayVisible(show);
	}

	public void setShowBorder(boolean show) {
		this.showBorder = show;
		setBorder(show ? javax.swing.BorderFactory.createEtchedBorder() : null);
	}

	public void setShowGridLines(boolean show) {
		this.showGridLines = show;
		scheduleViewUpdate();
	}

	public void setShowHeader(boolean show) {
		this.showHeader = show;
		header.setVisible(show);
		if (show && header.getParent() == null) {
			add(header, BorderLayout.NORTH);
		}
		revalidate();
	}

	public void setHeaderVisible(boolean visible) {
		setShowHeader(visible);
	}

	/** The header line of the view. */
	public JComponent getHeaderComponent() {
		return header;
	}

	public void setShowStatusBar(boolean show) {
		this.showStatusBar = show;
		status.setVisible(show);
		if (show && status.getParent() == null) {
			add(status, BorderLayout.SOUTH);
		}
		revalidate();
	}

	public void setStatusVisible(boolean visible) {
		setShowStatusBar(visible);
	}

	public void setInfoVisible(boolean visible) {
		this.showInfo = visible;
		scheduleViewUpdate();
	}

	public void setLegendVisible(boolean visible) {
		this.showLegend = visible;
		scheduleViewUpdate();
	}

	public void setLightingEnabled(boolean enabled) {
		this.lightingEnabled = enabled;
		canvas.setLightingEnabled(enabled);
	}

	public boolean isLightingEnabled() {
		return lightingEnabled;
	}

	public void setShadowsEnabled(boolean enabled) {
		this.shadowsEnabled = enabled;
		scheduleViewUpdate();
	}

	public void setMeasureEnabled(boolean enabled) {
		this.measureEnabled = enabled;
	}

	public boolean isMeasureEnabled() {
		return measureEnabled;
	}

	public void setNavigationEnabled(boolean enabled) {
		this.navigationEnabled = enabled;
		canvas.setNavigationEnabled(enabled);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
		if (autoFit) {
			resetView();
		}
	}

	public void setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
	}

	public void setDocumentScene(boolean documentScene) {
		this.documentScene = documentScene;
	}

	public boolean isDocumentScene() {
		return documentScene;
	}

	/** Shows the labels and the values of the subdivisions of the rulers. */
	public void setSubdivisionLabels(boolean labels, boolean values) {
		this.subdivisionLabels = labels;
		this.subdivisionValues = values;
		scheduleViewUpdate();
	}

	public Boolean getSmoothing() {
		return canvas.isAntialias();
	}

	public void setSmoothing(boolean smoothing) {
		canvas.setAntialias(smoothing);
	}

	public boolean isCentered() {
		return centered;
	}

	/** Keeps the camera centered on the selection ({@code refresh}: update the view now). */
	public void setCentered(boolean centered, boolean refresh) {
		this.centered = centered;
		if (refresh) {
			updateView();
		}
	}

	public void toggleSectionA() {
		sectionA = !sectionA;
		scheduleViewUpdate();
	}

	public void toggleSectionB() {
		sectionB = !sectionB;
		scheduleViewUpdate();
	}

	public boolean isSectionA() {
		return sectionA;
	}

	public boolean isSectionB() {
		return sectionB;
	}

	public void setDetail(Integer detail) {
		this.detail = detail;
		scheduleViewUpdate();
	}

	public Integer getDetail() {
		return detail;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		if (dirty) {
			scheduleViewUpdate();
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setRedrawPending(boolean pending) {
		this.redrawPending = pending;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		if (!refreshing) {
			scheduleViewUpdate();
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRendering(boolean rendering) {
		canvas.setRendering(rendering);
	}

	/** Whether the view is busy with a task that blocks other tasks. */
	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isHovered() {
		return hovered;
	}

	/** The tools shown by the navigation widget of the view. */
	protected List<Tool> getActions() {
		return Collections.emptyList();
	}

	/** The navigation widget of the view, made from its tools when a view of a session is first shown (else null). */
	public NavigationWidget getNavigationWidget() {
		return navigationWidget;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (navigationWidget == null && app != null && !getActions().isEmpty()) {
			navigationWidget = NavigationWidget.create(this, getActions(), Anchor.CENTER);
			navigationWidget.setSelected(true);
			addOverlay(navigationWidget);
		}
	}

	// ---------------------------------------------------------------- life cycle

	/** Stops drawing the view. */
	public void stopRendering() {
		canvas.setRendering(false);
	}

	/** Releases the view: stops drawing and forgets listeners and overlays. */
	public void dispose() {
		disposed = true;
		stopRendering();
		listeners.clear();
		overlays.clear();
		setInputHandler(null);
		executor.shutdownNow();
		synchronized (instances) {
			instances.remove(this);
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	/** The component the view shows its scene in. */
	public Component getViewComponent() {
		return canvas;
	}
}
