package unnamed;

import geometry.MutablePoint3d;
import geometry.Point3;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.TransformGroup;
import org.w3c.dom.Element;

/**
 * The point of view (panorama) view: it shows the scene from a station (its locator attribute), through
 * the images taken there. The panels that show it are attached to it; the other views draw its camera
 * ({@link #buildCameraGraph()}).
 */
public class PanoramaView extends Viewport2 {

	private static final long serialVersionUID = 1L;

	/** The panorama view that was activated last. */
	private static PanoramaView active;

	private final List<DocumentPanel> panels = new CopyOnWriteArrayList<>();
	private SceneView.Viewpoint viewpoint;
	private Attribute locator;
	private boolean animated;
	private boolean locked;
	private boolean open;
	private boolean renderingDone;
	private boolean colorView;
	private DisplayMode2 displayMode = DisplayMode2.DEFAULT_MIPMAP;
	private final Deque<Attribute> backHistory = new ArrayDeque<>();
	private final Deque<Attribute> forwardHistory = new ArrayDeque<>();

	public PanoramaView(AppContext app, boolean detached) {
		super(app, detached, true, ViewMode.POV);
		getCanvas().setProjection(Projection.PERSPECTIVE);
		setInputHandler(new CameraTools(this));
	}

	/** The panorama view that was activated last, or null. */
	public static PanoramaView findActive() {
		return active;
	}

	/** The cursors the view shows. */
	public static CursorTable getScene(PanoramaView view) {
		return view != null ? view.cursorCatalog : null;
	}

	@Override
	public void setActiveView(boolean activeView) {
		super.setActiveView(activeView);
		if (activeView) {
			active = this;
		} else if (active == this) {
			active = null;
		}
	}

	// ---------------------------------------------------------------- panels

	public void attachPanel(DocumentPanel panel) {
		if (panel != null && !panels.contains(panel)) {
			panels.add(panel);
			open = true;
		}
	}

	public void detachPanel(DocumentPanel panel) {
		panels.remove(panel);
		open = !panels.isEmpty();
	}

	public List<DocumentPanel> getPanels() {
		return panels;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
		handleEvent(open ? EventType4.EVT_TYPE_OPEN : EventType4.EVT_TYPE_CLOSE);
	}

	/** Called when the panel of the view closes: the view leaves its station and forgets its history. */
	public void onDispose() {
		backHistory.clear();
		forwardHistory.clear();
		locator = null;
		viewpoint = null;
		renderingDone = false;
		handleEvent(EventType4.EVT_TYPE_HISTORY_CHANGE);
	}

	// ---------------------------------------------------------------- station and view

	/** The station the view is placed at, or null. */
	public Attribute getLocator() {
		return locator;
	}

	/**
	 * Moves the view to the given station, with its current kind of image and field of view; the station
	 * it leaves goes to the back history and the forward history is cleared.
	 */
	public void setLocator(Attribute locator) {
		if (this.locator != null && locator != null && this.locator != locator) {
			backHistory.push(this.locator);
			forwardHistory.clear();
			handleEvent(EventType4.EVT_TYPE_HISTORY_CHANGE);
		}
		setLocator(locator, getDisplayModeOrDefault(), getFieldOfView());
	}

	/** Goes back to the station shown before the current one. */
	public void moveBack() {
		if (backHistory.isEmpty()) {
			return;
		}
		if (locator != null) {
			forwardHistory.push(locator);
		}
		setLocator(backHistory.pop(), getDisplayModeOrDefault(), getFieldOfView());
		handleEvent(EventType4.EVT_TYPE_HISTORY_CHANGE);
	}

	/** Goes forward again to the station left by {@link #moveBack()}. */
	public void moveForward() {
		if (forwardHistory.isEmpty()) {
			return;
		}
		if (locator != null) {
			backHistory.push(locator);
		}
		setLocator(forwardHistory.pop(), getDisplayModeOrDefault(), getFieldOfView());
		handleEvent(EventType4.EVT_TYPE_HISTORY_CHANGE);
	}

	/** The names of the stations {@link #moveBack()} goes to, the next one first. */
	public String[] getBackHistory() {
		return historyNames(backHistory);
	}

	/** The names of the stations {@link #moveForward()} goes to, the next one first. */
	public String[] getForwardHistory() {
		return historyNames(forwardHistory);
	}

	private static String[] historyNames(Deque<Attribute> history) {
		return history.stream().map(Attribute::getName).toArray(String[]::new);
	}

	/** The kind of image the view shows, or null when it is not placed at a station. */
	public DisplayMode2 getDisplayMode() {
		return viewpoint != null ? viewpoint.viewType() : null;
	}

	/** Shows the station with the given kind of image. */
	public void setDisplayMode(DisplayMode2 mode) {
		if (mode == null) {
			return;
		}
		displayMode = mode;
		if (locator != null) {
			setLocator(locator, mode, getFieldOfView());
		}
	}

	private DisplayMode2 getDisplayModeOrDefault() {
		DisplayMode2 mode = getDisplayMode();
		return mode != null ? mode : displayMode;
	}

	private Double getFieldOfView() {
		return viewpoint != null ? viewpoint.fov() : Double.valueOf(getCanvas().getFieldOfView());
	}

	/** Places the view at the given station, looking along its current direction: the view is locked to it. */
	public void setLocator(Attribute locator, DisplayMode2 viewType, Double fov) {
		this.locator = locator;
		if (locator != null) {
			this.viewpoint = new SceneView.Viewpoint(this, locator, fov, viewType);
			setLocked(true);
			setAttribute(locator);
		} else {
			this.viewpoint = null;
		}
		renderingDone = false;
		scheduleViewUpdate();
	}

	/** The view from the station, or null when the view is not placed. */
	public SceneView.Viewpoint getViewpoint() {
		return viewpoint;
	}

	@Override
	public String getLabel() {
		String label = super.getLabel();
		if ((label == null || label.isEmpty()) && locator != null) {
			return locator.getName();
		}
		return label;
	}

	/** Whether the view is placed at a station with a usable view. */
	public boolean hasValidView() {
		return locator != null && viewpoint != null;
	}

	/** Whether the camera can move away from the station (the view is not locked to it). */
	public boolean canNavigate() {
		return !locked && hasValidView();
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Switches the locator mode: moves the view to the given position, or back to its station when null. */
	public void switchLocatorMode(Point3 position) {
		if (position != null) {
			locked = false;
			MutablePoint3d center = getCanvas().getCenter(null);
			getCanvas().setCamera(position, null, center, null, true, true);
		} else if (viewpoint != null) {
			locked = true;
			MutablePoint3d station = viewpoint.holder();
			MutablePoint3d center = getCanvas().getCenter(null);
			getCanvas().setCamera(station, null, center, null, true, true);
		}
		handleEvent(EventType4.EVT_TYPE_ORIENT_CHANGE);
	}

	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
		getCanvas().setAnimating(animated);
	}

	public boolean isColorView() {
		return colorView;
	}

	public void setColorView(boolean colorView) {
		this.colorView = colorView;
		refreshRenderer();
	}

	public boolean isRenderingDone() {
		return renderingDone;
	}

	/** The point cloud display of the view. */
	public View3D getColormap() {
		return getCanvas().getViewManager().getGridManager();
	}

	/** Redraws the images of the view. */
	public void refreshRenderer() {
		renderingDone = false;
		// the scene of a view being made asks for this before the view has its canvas: it is drawn once it is set
		if (getCanvas() != null) {
			getCanvas().refreshView(true);
		}
		renderingDone = true;
		handleEvent(EventType4.EVT_TYPE_IMAGE_OK);
	}

	/**
	 * The camera of this view as drawn in the other views (a small marker at the eye), or null when the
	 * view is not placed at a station.
	 */
	public BranchGroup buildCameraGraph() {
		if (!hasValidView()) {
			return null;
		}
		BranchGroup group = new BranchGroup();
		group.setCapability(BranchGroup.ALLOW_DETACH);
		TransformGroup placement = new TransformGroup(new org.jogamp.java3d.Transform3D(getCanvas().getViewMatrix()));
		org.jogamp.java3d.Appearance appearance = new org.jogamp.java3d.Appearance();
		appearance.setColoringAttributes(new org.jogamp.java3d.ColoringAttributes(1f, 1f, 0f,
				org.jogamp.java3d.ColoringAttributes.SHADE_FLAT));
		org.jogamp.java3d.utils.geometry.Sphere marker = new org.jogamp.java3d.utils.geometry.Sphere(0.1f, appearance);
		placement.addChild(marker);
		placement.setUserData(this);
		group.addChild(placement);
		return group;
	}

	@Override
	public BranchGroup buildBranchGroup(Viewport2 host, BranchGroup container) {
		return host != this && isCompatibleWith(host) ? buildCameraGraph() : null;
	}

	/** Restores the view stored in the given element (camera position and direction). */
	public void loadFromXml(Element element, ProgressTask task) {
		if (element == null) {
			return;
		}
		String position = XmlUtil.readValue(element, "position");
		String target = XmlUtil.readValue(element, "target");
		MutablePoint3d eye = parsePoint(position);
		MutablePoint3d center = parsePoint(target);
		if (eye != null && center != null) {
			getCanvas().setCamera(eye, null, center, null, false, false);
		}
		open = true;
	}

	private static MutablePoint3d parsePoint(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.trim().split("\\s+");
		if (parts.length < 3) {
			return null;
		}
		try {
			return new MutablePoint3d(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
					Double.parseDouble(parts[2]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected java.util.List<Tool> getActions() {
		return java.util.List.of(Tool.ZOOM, Tool.RESET_VIEW);
	}
}
