package unnamed;

import geometry.Color3Float;
import geometry.LocalPoint;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint2i;
import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Tuple3Base;
import geometry.Tuple3Distance;
import geometry.Vector2Double;
import geometry.Vector3Double;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.java3d.GraphicsConfigTemplate3D;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.View;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.picking.PickIntersection;
import org.jogamp.java3d.utils.picking.PickResult;
import org.jogamp.java3d.utils.picking.PickTool;
import org.jogamp.java3d.utils.universe.SimpleUniverse;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

/**
 * The canvas that hosts the 3D universe of one view: it owns the Java3D universe (view platform,
 * lights, background and scene root), the camera of the view (eye, target, up vector, field of
 * view, projection and clip distances), the model view manager that renders the documents, and
 * the render filters that are told about each frame. It converts between screen pixels and
 * world coordinates and answers the pick queries of the view.
 */
public class GameHost extends ConfigurableCanvas3D implements SceneContext {

	private static final long serialVersionUID = 1L;

	/** World up axis of the scenes. */
	private static final Vector3Double WORLD_UP = new Vector3Double(0, 1, 0);

	private static final double DEFAULT_FOV = Math.PI / 4.0;
	private static final double DEFAULT_NEAR = 0.1;
	private static final double DEFAULT_FAR = 10000.0;
	private static final double DEFAULT_SNAP_RADIUS = 8.0;
	private static final double PRECISE_PICK_RADIUS = 2.0;

	/** Appearances shared by all canvases. */
	private static AppearanceFactory appearances;

	private static int nextId = 1;

	private final int id;
	private final Viewport2 owner;
	private final SimpleUniverse universe;
	private final BranchGroup rootGroup;
	private final TransformGroup sceneRoot;
	private final Background background;
	private final AmbientLight ambientLight;
	private final DirectionalLight directionalLight;
	private final ModelViewManager viewManager;
	private final ViewSettings viewSettings;
	private final List<ObjectFilter> filters = new CopyOnWriteArrayList<>();
	private PickCanvas pickCanvas;

	// camera
	private final MutablePoint3d eye = new MutablePoint3d(0, 0, 10);
	private final MutablePoint3d center = new MutablePoint3d(0, 0, 0);
	private final Vector3Double up = new Vector3Double(0, 1, 0);
	private double fieldOfView = DEFAULT_FOV;
	private double nearPlane = DEFAULT_NEAR;
	private double farPlane = DEFAULT_FAR;
	private double focalDistance = 10.0;
	private double viewDistance = 10.0;
	private double moveSpeed = 1.0;
	private double rotateSpeed = 1.0;
	private double screenScale = 1.0;
	private Projection projection = Projection.PERSPECTIVE;
	private final MutablePoint3d focus = new MutablePoint3d();
	private boolean focusSet;

	// state
	private boolean navigationEnabled;
	private boolean animating;
	private boolean followMode;
	private boolean overlayVisible = true;
	private boolean pickingEnabled = true;
	private boolean viewLocked;
	private boolean renderVisible = true;
	private boolean rendering = true;
	private boolean autoRedraw = true;
	private boolean doubleBuffered = true;
	private boolean inverted;
	private boolean antialias;
	private boolean initialized;
	private boolean ready;
	private int state;
	private RenderStyle2 renderStyle;
	private String activeTool;
	private Color foreground = Color.WHITE;
	private Color backgroundColor = Color.BLACK;
	private final Point cursorPoint = new Point();

	public GameHost(Viewport2 owner) {
		this(owner, preferredConfiguration());
	}

	public GameHost(Viewport2 owner, GraphicsConfiguration configuration) {
		super(configuration);
		this.owner = owner;
		synchronized (GameHost.class) {
			this.id = nextId++;
		}
		universe = new SimpleUniverse(this);
		BoundingSphere bounds = new BoundingSphere(new Point3d(), Double.MAX_VALUE);

		rootGroup = new BranchGroup();
		rootGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		rootGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		rootGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);

		sceneRoot = new TransformGroup();
		sceneRoot.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		sceneRoot.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		sceneRoot.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		sceneRoot.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		sceneRoot.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		rootGroup.addChild(sceneRoot);

		background = new Background(new Color3f(0f, 0f, 0f));
		background.setCapability(Background.ALLOW_COLOR_WRITE);
		background.setApplicationBounds(bounds);
		rootGroup.addChild(background);

		ambientLight = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
		ambientLight.setCapability(AmbientLight.ALLOW_STATE_WRITE);
		ambientLight.setInfluencingBounds(bounds);
		rootGroup.addChild(ambientLight);
		directionalLight = new DirectionalLight(new Color3f(0.8f, 0.8f, 0.8f), new Vector3f(-0.5f, -1f, -0.7f));
		directionalLight.setCapability(DirectionalLight.ALLOW_STATE_WRITE);
		directionalLight.setInfluencingBounds(bounds);
		rootGroup.addChild(directionalLight);

		viewManager = new ModelViewManager(this);
		sceneRoot.addChild(viewManager.getRootGroup());
		viewSettings = new ViewSettings(null, null, null, false);


		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				cursorPoint.setLocation(e.getPoint());
				if (owner != null) {
					Viewport2.setMouseLocation(e.getX(), e.getY());
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				cursorPoint.setLocation(e.getPoint());
			}
		});
		applyCamera();
	}

	/** The scene goes live with the canvas, so the views can build their nodes under its root first. */
	@Override
	public void addNotify() {
		super.addNotify();
		if (!rootGroup.isLive()) {
			universe.addBranchGraph(rootGroup);
		}
	}

	private static GraphicsConfiguration preferredConfiguration() {
		GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getBestConfiguration(template);
	}

	// ---------------------------------------------------------------- appearances (shared)

	private static synchronized AppearanceFactory appearances() {
		if (appearances == null) {
			appearances = new AppearanceFactory();
		}
		return appearances;
	}

	/** The appearance for an item of the given state, name, style and color, as seen in {@code host}. */
	public static Appearance createAppearance(Colors state, String name, String style, boolean legacy, String shape,
			Color color, GameHost host, boolean visible) {
		return appearances().getAppearance(state, name, style, legacy, shape, color, host, visible);
	}

	/** Same as {@link #createAppearance}. */
	public static Appearance getAppearance(Colors state, String name, String style, boolean legacy, String shape,
			Color color, GameHost host, boolean visible) {
		return createAppearance(state, name, style, legacy, shape, color, host, visible);
	}

	/** Same as {@link #createAppearance}. */
	public static Appearance buildAppearance(Colors state, String name, String style, boolean legacy, String shape,
			Color color, GameHost host, boolean visible) {
		return createAppearance(state, name, style, legacy, shape, color, host, visible);
	}

	/** The color vector of an item in the given state, as seen in {@code host}. */
	public static Color3Float getStateValue(Colors state, boolean legacy, String name, Color color, GameHost host) {
		return AppearanceFactory.getVectorForState(state, legacy, name, color, host);
	}

	/** Same as {@link #getStateValue}. */
	public static Color3Float lookupStyle(Colors state, boolean legacy, String name, Color color, GameHost host) {
		return getStateValue(state, legacy, name, color, host);
	}

	/** Same as {@link #getStateValue}. */
	public static Color3Float resolveAppearance(Colors state, boolean legacy, String name, Color color, GameHost host) {
		return getStateValue(state, legacy, name, color, host);
	}

	/** The appearance of an item in the given state (see {@link #createAppearance}). */
	public static Appearance resolveAppearance(Colors state, String name, String style, boolean legacy, String shape,
			Color color, GameHost host, boolean visible) {
		return createAppearance(state, name, style, legacy, shape, color, host, visible);
	}

	/** The selection color vector of a named item in the given state. */
	public static Color3Float getSelectionColor(Colors state, String name, Color color, Appearance appearance,
			GameHost host) {
		return AppearanceFactory.getSelectionVector(state, name, color, appearance);
	}

	/** The selection color of a named item in the given state, for 2D painting. */
	public static Color resolveColor(Colors state, String name, Color color, Appearance appearance, GameHost host) {
		return AppearanceFactory.getSelectionColor(state, name, color, appearance);
	}

	/**
	 * The selection color of an item given by its appearance name (used when {@code name} is empty),
	 * for 2D painting.
	 */
	public static Color resolveColor(Colors state, String name, String appearanceName, Appearance appearance,
			GameHost host) {
		String key = (name == null || name.isEmpty()) ? appearanceName : name;
		return AppearanceFactory.getSelectionColor(state, key, null, appearance);
	}

	/** Same as {@link #resolveColor(Colors, String, Color, Appearance, GameHost)}. */
	public static Color colorFor(Colors state, String name, Color color, Appearance appearance, GameHost host) {
		return resolveColor(state, name, color, appearance, host);
	}

	// ---------------------------------------------------------------- camera matrices (static)

	/**
	 * Orbits the camera-to-world matrix {@code view} about {@code pivot}: {@code move.x} turns about
	 * the world up axis, {@code move.y} tilts about the camera's right axis (radians).
	 */
	public static Matrix4Double translateAbout(Matrix4Double view, Vector2Double move, MutablePoint3d pivot) {
		if (view == null || move == null) {
			return view;
		}
		Point3d p = pivot != null ? new Point3d(pivot) : new Point3d(view.m03, view.m13, view.m23);
		Vector3d right = new Vector3d(view.m00, view.m10, view.m20);
		if (right.lengthSquared() == 0) {
			right.set(1, 0, 0);
		}
		right.normalize();
		Transform3D yaw = new Transform3D();
		yaw.setRotation(new org.jogamp.vecmath.AxisAngle4d(WORLD_UP, -move.x));
		Transform3D pitch = new Transform3D();
		pitch.setRotation(new org.jogamp.vecmath.AxisAngle4d(right, -move.y));
		Transform3D toOrigin = new Transform3D();
		toOrigin.setTranslation(new Vector3d(-p.x, -p.y, -p.z));
		Transform3D back = new Transform3D();
		back.setTranslation(new Vector3d(p));
		Transform3D t = new Transform3D(back);
		t.mul(yaw);
		t.mul(pitch);
		t.mul(toOrigin);
		t.mul(new Transform3D(view));
		Matrix4Double result = new Matrix4Double();
		t.get(result);
		return result;
	}

	/**
	 * Moves the camera-to-world matrix {@code view} by {@code dx}, {@code dy}: along the camera's right
	 * and up axes, or along the world X and up axes when {@code world} is set.
	 */
	public static Matrix4Double translateBy(Matrix4Double view, float dx, float dy, boolean world) {
		if (view == null) {
			return null;
		}
		Matrix4Double result = new Matrix4Double(view);
		Vector3d right = world ? new Vector3d(1, 0, 0) : new Vector3d(view.m00, view.m10, view.m20);
		Vector3d upAxis = world ? new Vector3d(WORLD_UP) : new Vector3d(view.m01, view.m11, view.m21);
		result.m03 += dx * right.x + dy * upAxis.x;
		result.m13 += dx * right.y + dy * upAxis.y;
		result.m23 += dx * right.z + dy * upAxis.z;
		return result;
	}

	// ---------------------------------------------------------------- owner and scene

	@Override
	public Viewport2 getViewport() {
		return owner;
	}

	/** The view that shows this canvas (same as {@link #getViewport()}). */
	public Viewport2 getViewer() {
		return owner;
	}

	/** The view that shows this canvas (same as {@link #getViewport()}). */
	public Viewport2 getModel() {
		return owner;
	}

	/** The view that shows this canvas (same as {@link #getViewport()}). */
	public Viewport2 getWindow() {
		return owner;
	}

	/** The view that shows this canvas (same as {@link #getViewport()}). */
	public Viewport2 getScene() {
		return owner;
	}

	/** The session of the view that shows this canvas, or null. */
	public AppContext getContext() {
		return owner != null ? owner.getApp() : null;
	}

	/** Registers an overlay job: it is told about the frames and draws over the view. */
	public void register(SpinnerOverlay overlay) {
		addFilter(overlay);
		if (owner != null) {
			owner.addOverlay(overlay);
		}
	}

	/** Applies the pending updates of the layers and redraws. */
	public void flush() {
		viewManager.flushPendingEvents();
		redraw();
	}

	/** This canvas. */
	public GameHost getCanvas() {
		return this;
	}

	/** The view context of the view that shows this canvas. */
	public ViewContext getViewContext() {
		return owner;
	}

	/** The document shown by the view, or null. */
	public Document3 getDocument() {
		return owner != null ? owner.getDocument() : null;
	}

	public int getId() {
		return id;
	}

	public String getCanvasId() {
		return owner != null && owner.getViewId() != null ? owner.getViewId() : String.valueOf(id);
	}

	public String getTitle() {
		return owner != null ? owner.getLabel() : getName();
	}

	public String getViewName() {
		return owner != null ? owner.getViewName() : getName();
	}

	public String getDescription() {
		return getCanvasId();
	}

	public ViewSettings getViewSettings() {
		return viewSettings;
	}

	public ModelViewManager getViewManager() {
		return viewManager;
	}

	/** The model view manager that renders the documents in this canvas. */
	public ModelViewManager getRenderers() {
		return viewManager;
	}

	public SimpleUniverse getUniverse() {
		return universe;
	}

	/** The transform group under which the content of the scene is attached. */
	public TransformGroup getSceneRoot() {
		return sceneRoot;
	}

	public BranchGroup getRootGroup() {
		return rootGroup;
	}

	/** The renderer of the canvas: the model view manager that draws its documents. */
	public ModelViewManager getRenderer() {
		return viewManager;
	}

	/** Same as {@link #setRenderStyle(RenderStyle2)}. */
	public void setStyle(RenderStyle2 style) {
		setRenderStyle(style);
	}

	/** The container of a point cloud state shown with a document in this canvas, or null. */
	public ShapeContainer getContainer(AppState state, Document3 document) {
		return viewManager.getItemState(state, (PathKey) document);
	}

	/**
	 * Moves the camera so that the given bounds, taken in the coordinates of {@code node} (in world
	 * coordinates when it is null or not live), fill the view.
	 */
	public void focusOn(BoundingBox2 bounds, BranchGroup node, boolean keepDirection) {
		if (!BoundingBox2.isValid(bounds)) {
			return;
		}
		BoundingBox2 box = bounds;
		if (node != null && node.isLive()) {
			Transform3D local = new Transform3D();
			node.getLocalToVworld(local);
			org.jogamp.vecmath.Matrix4d m = new org.jogamp.vecmath.Matrix4d();
			local.get(m);
			box = bounds.transform(m);
		}
		fitView(new Point3d(box.getMin()), new Point3d(box.getMax()), keepDirection);
	}

	/**
	 * Turns the camera toward the item from where it stands ({@link FocusMode#LOOKAT}); the item's bounds are
	 * taken in the coordinates of {@code node} when it is live. {@code keepDirection}: the distance to the
	 * focus point stays as it is.
	 */
	public void focusOn(Item2 item, BranchGroup node, boolean keepDirection, FocusMode mode) {
		if (item == null || mode == null) {
			return;
		}
		BoundingBox2 box = item.getBounds();
		if (!BoundingBox2.isValid(box)) {
			return;
		}
		if (node != null && node.isLive()) {
			Transform3D local = new Transform3D();
			node.getLocalToVworld(local);
			org.jogamp.vecmath.Matrix4d m = new org.jogamp.vecmath.Matrix4d();
			local.get(m);
			box = box.transform(m);
		}
		setCamera(getEyePosition((Object) null), null, new MutablePoint3d(box.getCenter()), null, keepDirection, true);
	}

	/** Detaches the canvas from its view: it stops rendering and leaves the universe's view. */
	public void detach() {
		setRendering(false);
		if (universe != null && universe.getViewer() != null && universe.getViewer().getView() != null) {
			universe.getViewer().getView().removeCanvas3D(this);
		}
	}

	/** Shows or hides the controls drawn over the canvas (the overlay). */
	public void setControlsVisible(boolean visible) {
		setOverlayVisible(visible);
	}

	/** Selects the given items of a document in the scene. */
	public void setSelection(Set<Item2> selection, Document3 document, boolean additive) {
		viewManager.selectItems(selection, (PathKey) document, additive);
	}

	/** Finishes the pending layer updates and redraws. */
	public void finish() {
		viewManager.finishLayers();
		redraw();
	}

	public Item2 findItemAt(int x, int y) {
		return viewManager.findHitAt(x, y);
	}

	public boolean isReady() {
		return ready || isShowing();
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	// ---------------------------------------------------------------- render filters

	public void addFilter(ObjectFilter filter) {
		if (filter != null && !filters.contains(filter)) {
			filters.add(filter);
			filter.prepare(this);
		}
	}

	public void removeFilter(ObjectFilter filter) {
		filters.remove(filter);
	}

	private void runFilters(RenderPhase phase) {
		for (ObjectFilter filter : filters) {
			filter.accepts(phase);
		}
	}

	@Override
	public void preRender() {
		super.preRender();
		runFilters(RenderPhase.PRE_RENDER);
	}

	@Override
	public void postRender() {
		super.postRender();
		runFilters(RenderPhase.POST_RENDER);
		org.jogamp.java3d.J3DGraphics2D g = getGraphics2D();
		try {
			viewManager.paintLayers(g); // the items' own 2D drawing, the overlay or not
		} catch (java.util.ConcurrentModificationException e) {
			redraw(); // a document joined the view (on the event thread) while this frame was drawn: the next one draws it
		}
		if (owner != null && overlayVisible) {
			owner.render(g, owner.getViewMode(), owner);
		}
		g.flush(false);
	}

	// ---------------------------------------------------------------- display state

	public void setBackground(Color3f top, Color3f bottom) {
		background.setColor(top != null ? top : bottom);
	}

	/** Sets the foreground (labels, overlays) and background colors of the canvas. */
	public void setColors(Color foreground, Color background) {
		if (foreground != null) {
			this.foreground = foreground;
		}
		if (background != null) {
			this.backgroundColor = background;
			this.background.setColor(new Color3f(background.getRed() / 255f, background.getGreen() / 255f,
					background.getBlue() / 255f));
		}
		redraw();
	}

	public Color getForegroundColor() {
		return foreground;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setLightingEnabled(boolean enabled) {
		ambientLight.setEnable(enabled);
		directionalLight.setEnable(enabled);
	}

	public void setRenderVisible(boolean visible) {
		this.renderVisible = visible;
		if (visible) {
			startRenderer();
		} else {
			stopRenderer();
		}
	}

	public boolean isRenderVisible() {
		return renderVisible;
	}

	public void setRendering(boolean rendering) {
		this.rendering = rendering;
		if (rendering && renderVisible) {
			startRenderer();
		} else {
			stopRenderer();
		}
	}

	public boolean isRendering() {
		return rendering;
	}

	public void setAutoRedraw(boolean autoRedraw) {
		this.autoRedraw = autoRedraw;
	}

	public boolean isAutoRedraw() {
		return autoRedraw;
	}

	@Override
	public void setDoubleBufferEnable(boolean flag) {
		this.doubleBuffered = flag;
		super.setDoubleBufferEnable(flag);
	}

	public void setDoubleBuffered(boolean doubleBuffered) {
		setDoubleBufferEnable(doubleBuffered);
	}

	public void setRenderStyle(RenderStyle2 style) {
		this.renderStyle = style;
		redraw();
	}

	public RenderStyle2 getRenderStyle() {
		return renderStyle;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setAntialias(boolean antialias) {
		this.antialias = antialias;
		getView().setSceneAntialiasingEnable(antialias);
	}

	public boolean isAntialias() {
		return antialias;
	}

	public void setOverlayVisible(boolean visible) {
		this.overlayVisible = visible;
		redraw();
	}

	public boolean isOverlayVisible() {
		return overlayVisible;
	}

	public void setNavigationEnabled(boolean enabled) {
		this.navigationEnabled = enabled;
	}

	public boolean isNavigationEnabled() {
		return navigationEnabled;
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
	}

	public boolean isAnimating() {
		return animating;
	}

	public void setFollowMode(boolean followMode) {
		this.followMode = followMode;
	}

	public boolean isFollowMode() {
		return followMode;
	}

	public void setPickingEnabled(boolean enabled) {
		this.pickingEnabled = enabled;
	}

	public boolean isPickingEnabled() {
		return pickingEnabled;
	}

	public void setViewLocked(boolean locked) {
		this.viewLocked = locked;
	}

	public boolean isViewLocked() {
		return viewLocked;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Makes {@code tool} the active tool of the canvas (null: none). */
	public void setActiveTool(String tool) {
		this.activeTool = tool;
	}

	public boolean isToolActive(String tool) {
		return tool != null && tool.equals(activeTool);
	}

	/** Sets up the view of the canvas once, after the view has been laid out. */
	public void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		View view = getView();
		view.setFieldOfView(fieldOfView);
		view.setFrontClipDistance(nearPlane);
		view.setBackClipDistance(farPlane);
		applyCamera();
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** Redraws the canvas now (or at the next frame when the renderer runs). */
	public void redraw() {
		if (isRendererRunning()) {
			if (getView() != null) {
				getView().repaint(); // Java3D draws a frame only for a change of the scene, or when asked
			}
			return;
		}
		if (isShowing() && isOffScreen() == false) {
			// Java3D draws again only when the scene changes; a stop right after the start could catch the
			// renderer within its frame, holding the window system's lock
			startRenderer();
		}
	}

	/** Refreshes the camera and, when requested, the content of the view. */
	public void refreshView(boolean content) {
		if (content) {
			viewManager.updateLayers();
		}
		applyCamera();
		redraw();
	}

	/** Refreshes the content and the camera of the view. */
	public void refresh() {
		refreshView(true);
	}

	/** Last position of the mouse in the canvas. */
	public Point2D getCursorPoint() {
		return new Point(cursorPoint);
	}

	/** The last position of the mouse over the canvas, in pixels (what the point shaders light up around). */
	public MutablePoint2i getCursorPosition() {
		return new MutablePoint2i(cursorPoint.x, cursorPoint.y);
	}

	// ---------------------------------------------------------------- camera state

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection != null ? projection : Projection.PERSPECTIVE;
		applyCamera();
	}

	/** 0 for a parallel projection (scale taken along a row of pixels), 1 for a perspective one. */
	public int getMode() {
		return projection == Projection.ORTHOGRAPHIC ? 0 : 1;
	}

	public double getFieldOfView() {
		return fieldOfView;
	}

	public void setFieldOfView(double fieldOfView) {
		if (fieldOfView > 0 && fieldOfView < Math.PI) {
			this.fieldOfView = fieldOfView;
			applyCamera();
		}
	}

	public double getNearPlane() {
		return nearPlane;
	}

	public double getFarPlane() {
		return farPlane;
	}

	public void setFrontClipDistance(double distance) {
		this.nearPlane = distance;
		getView().setFrontClipDistance(distance);
	}

	public void setBackClipDistance(double distance) {
		this.farPlane = distance;
		getView().setBackClipDistance(distance);
	}

	public double getFocalDistance() {
		return focalDistance;
	}

	public void setFocalDistance(double distance) {
		if (distance > 0) {
			this.focalDistance = distance;
			MutablePoint3d target = pointAlongView(distance);
			center.set(target);
			applyCamera();
		}
	}

	public double getDefaultFocalDistance() {
		return viewDistance;
	}

	public double getViewDistance() {
		return viewDistance;
	}

	public void setViewDistance(double distance) {
		if (distance > 0) {
			this.viewDistance = distance;
		}
	}

	public double getMoveSpeed() {
		return moveSpeed;
	}

	public void setMoveSpeed(double speed) {
		this.moveSpeed = speed;
	}

	public double getRotateSpeed() {
		return rotateSpeed;
	}

	public void setRotateSpeed(double speed) {
		this.rotateSpeed = speed;
	}

	/** Size of the orthographic view relative to the focal distance. */
	public double getScale() {
		return screenScale;
	}

	public void setScale(double scale) {
		if (scale > 0) {
			this.screenScale = scale;
			applyCamera();
		}
	}

	private Vector3Double forward() {
		Vector3Double f = new Vector3Double();
		f.sub(center, eye);
		if (f.lengthSquared() == 0) {
			f.set(0, 0, -1);
		}
		f.normalize();
		return f;
	}

	private Vector3Double right() {
		Vector3Double r = new Vector3Double();
		r.cross(forward(), up);
		if (r.lengthSquared() < 1e-12) {
			r.cross(forward(), new Vector3Double(0, 0, 1));
		}
		r.normalize();
		return r;
	}

	private Vector3Double trueUp() {
		Vector3Double u = new Vector3Double();
		u.cross(right(), forward());
		u.normalize();
		return u;
	}

	private MutablePoint3d pointAlongView(double distance) {
		Vector3Double f = forward();
		return new MutablePoint3d(eye.x + f.x * distance, eye.y + f.y * distance, eye.z + f.z * distance);
	}

	/** Camera-to-world matrix of the view (columns: right, up, backward, eye). */
	public Matrix4Double getViewMatrix() {
		Vector3Double r = right();
		Vector3Double u = trueUp();
		Vector3Double f = forward();
		Matrix4Double m = new Matrix4Double();
		m.setIdentity();
		m.m00 = r.x; m.m10 = r.y; m.m20 = r.z;
		m.m01 = u.x; m.m11 = u.y; m.m21 = u.z;
		m.m02 = -f.x; m.m12 = -f.y; m.m22 = -f.z;
		m.m03 = eye.x; m.m13 = eye.y; m.m23 = eye.z;
		return m;
	}

	/**
	 * Sets the camera from a camera-to-world matrix; the target stays at the focal distance along the
	 * new view direction.
	 */
	public void setViewMatrix(Matrix4Double matrix, PathKey key, boolean redraw) {
		if (matrix == null) {
			return;
		}
		Matrix4Double m = matrix;
		if (key != null) {
			m = new Matrix4Double(matrix);
			m.mul(key.getMatrix(false), matrix);
		}
		eye.set(m.m03, m.m13, m.m23);
		Vector3Double f = new Vector3Double(-m.m02, -m.m12, -m.m22);
		if (f.lengthSquared() == 0) {
			return;
		}
		f.normalize();
		up.set(m.m01, m.m11, m.m21);
		center.set(eye.x + f.x * focalDistance, eye.y + f.y * focalDistance, eye.z + f.z * focalDistance);
		applyCamera();
		if (redraw) {
			redraw();
		}
	}

	/** Rotation part of the camera-to-world matrix. */
	public org.jogamp.vecmath.Matrix3d getOrientation() {
		org.jogamp.vecmath.Matrix3d rotation = new org.jogamp.vecmath.Matrix3d();
		getViewMatrix().getRotationScale(rotation);
		return rotation;
	}

	/**
	 * Fills the view direction, the eye position and the up vector of the camera (each may be null),
	 * in the coordinates of {@code key} when it is given.
	 */
	public void getCamera(Vector3Double direction, MutablePoint3d position, Vector3Double upVector, Object key) {
		if (direction != null) {
			direction.set(key != null ? PathKey.toLocal(forward(), key) : forward());
			direction.normalize();
		}
		if (position != null) {
			position.set(key != null ? PathKey.toLocal(eye, key) : eye);
		}
		if (upVector != null) {
			upVector.set(key != null ? PathKey.toLocal(trueUp(), key) : trueUp());
			if (upVector.lengthSquared() > 0) {
				upVector.normalize();
			}
		}
	}

	/** Same as {@link #getCamera(Vector3Double, MutablePoint3d, Vector3Double, Object)}. */
	public void getViewVectors(Vector3Double direction, MutablePoint3d position, Vector3Double upVector, Object key) {
		getCamera(direction, position, upVector, key);
	}

	/** Same as {@link #getCamera(Vector3Double, MutablePoint3d, Vector3Double, Object)}. */
	public void computeView(Vector3Double direction, MutablePoint3d position, Vector3Double upVector, Object key) {
		getCamera(direction, position, upVector, key);
	}

	/** Same as {@link #getCamera(Vector3Double, MutablePoint3d, Vector3Double, Object)}. */
	public void computeEndpoints(Vector3Double direction, MutablePoint3d position, Vector3Double upVector, Object key) {
		getCamera(direction, position, upVector, key);
	}

	/** Same as {@link #getCamera(Vector3Double, MutablePoint3d, Vector3Double, Object)}. */
	public void fillRay(Vector3Double direction, MutablePoint3d position, Vector3Double upVector, Object key) {
		getCamera(direction, position, upVector, key);
	}

	/** Same as {@link #getCamera(Vector3Double, MutablePoint3d, Vector3Double, Object)}. */
	public void pickRay(Vector3Double direction, MutablePoint3d position, Vector3Double upVector, Object key) {
		getCamera(direction, position, upVector, key);
	}

	/** The camera of the view as a {@link Viewport}, in the coordinates of the document's path. */
	public Viewport getCamera(Document3 document) {
		return new Viewport(this, document);
	}

	/** The camera of the view as a {@link Viewport} in the coordinates of {@code key}. */
	public Viewport getSpatialIndex(PathKey key) {
		return new Viewport(this, key);
	}

	/** The eye position (in the coordinates of {@code key} when given). */
	public MutablePoint3d getEyePosition(Object key) {
		MutablePoint3d p = new MutablePoint3d(eye);
		return key != null ? PathKey.toLocal(p, key) : p;
	}

	/** Same as {@link #getEyePosition(Object)}. */
	public MutablePoint3d getDefaultKey(Object key) {
		return getEyePosition(key);
	}

	/** Same as {@link #getEyePosition(Object)}. */
	public MutablePoint3d getRay(Object key) {
		return getEyePosition(key);
	}

	/** Eye position of the view, in the coordinates of the path given by {@code key}. */
	public MutablePoint3d getEyePosition(PathKey key) {
		return getEyePosition((Object) key);
	}

	/** Eye position of the view (the tolerance is the precision the caller works at). */
	public MutablePoint3d getEyePoint(double tolerance) {
		return new MutablePoint3d(eye);
	}

	/** The point the camera looks at (in the coordinates of {@code key} when given). */
	public MutablePoint3d getCenter(PathKey key) {
		MutablePoint3d p = new MutablePoint3d(center);
		return key != null ? PathKey.toLocal(p, key) : p;
	}

	/** Moves the target of the camera, keeping the eye. */
	public void setCenter(double x, double y, double z, PathKey key) {
		MutablePoint3d p = new MutablePoint3d(x, y, z);
		if (key != null) {
			p = PathKey.toWorld(p, key);
		}
		center.set(p);
		focalDistance = Math.max(nearPlane, eye.distance(center));
		applyCamera();
	}

	/** Makes {@code point} the focus point (pivot of the rotations) of the view. */
	public void setFocus(MutablePoint3d point, PathKey key) {
		if (point == null) {
			focusSet = false;
			return;
		}
		focus.set(key != null ? PathKey.toWorld(point, key) : point);
		focusSet = true;
	}

	public MutablePoint3d getFocus() {
		return focusSet ? new MutablePoint3d(focus) : getCenter(null);
	}

	/**
	 * Places the camera at {@code position} looking at {@code target}; {@code upVector} (optional) gives
	 * the up direction. When {@code keepDistance} is set the focal distance is kept.
	 */
	public void setCamera(MutablePoint3d position, PathKey positionKey, MutablePoint3d target, PathKey targetKey,
			boolean keepDistance, boolean redraw) {
		if (position == null || target == null) {
			return;
		}
		MutablePoint3d p = positionKey != null ? PathKey.toWorld(position, positionKey) : new MutablePoint3d(position);
		MutablePoint3d t = targetKey != null ? PathKey.toWorld(target, targetKey) : new MutablePoint3d(target);
		if (p.distance(t) == 0) {
			return;
		}
		eye.set(p);
		center.set(t);
		if (!keepDistance) {
			focalDistance = p.distance(t);
		} else {
			center.set(pointAlongView(focalDistance));
		}
		fixUp();
		applyCamera();
		if (redraw) {
			redraw();
		}
	}

	/** Places the camera at {@code position} looking at {@code target}. */
	public void setView(MutablePoint3d position, MutablePoint3d target, boolean redraw) {
		setCamera(position, null, target, null, false, redraw);
	}

	public void setUpVector(Vector3Double upVector) {
		if (upVector != null && upVector.lengthSquared() > 0) {
			up.set(upVector);
			up.normalize();
			fixUp();
			applyCamera();
		}
	}

	private void fixUp() {
		Vector3Double f = forward();
		if (Math.abs(f.dot(up)) > 0.999) {
			up.set(Math.abs(f.dot(WORLD_UP)) > 0.999 ? new Vector3Double(0, 0, -1) : WORLD_UP);
		}
	}

	/**
	 * Moves the camera so that the given bounds fill the view; when {@code keepDirection} is not set the
	 * camera looks along the default direction.
	 */
	public void fitView(BoundingBox2 bounds, PathKey key, boolean keepDirection) {
		if (!BoundingBox2.isValid(bounds)) {
			return;
		}
		BoundingBox2 box = key != null ? bounds.transform(key.getMatrix(false)) : bounds;
		fitView(new Point3d(box.getMin()), new Point3d(box.getMax()), keepDirection);
	}

	/** Moves the camera so that the box between the two corners fills the view. */
	public void fitView(Point3d lower, Point3d upper, boolean keepDirection) {
		Point3d mid = new Point3d((lower.x + upper.x) / 2, (lower.y + upper.y) / 2, (lower.z + upper.z) / 2);
		double radius = Math.max(lower.distance(upper) / 2, nearPlane);
		Vector3Double f = keepDirection ? forward() : new Vector3Double(-1, -1, -1);
		f.normalize();
		double distance = radius / Math.sin(fieldOfView / 2);
		eye.set(mid.x - f.x * distance, mid.y - f.y * distance, mid.z - f.z * distance);
		center.set(mid);
		focalDistance = distance;
		if (farPlane < distance + radius * 2) {
			setBackClipDistance(distance + radius * 2);
		}
		screenScale = radius / Math.max(focalDistance * Math.tan(fieldOfView / 2), 1e-9);
		fixUp();
		applyCamera();
		redraw();
	}

	/**
	 * Moves the camera so that the sphere around {@code center} that reaches {@code corner} fills the
	 * view, looking along {@code direction}.
	 */
	public void fitView(MutablePoint3d center, PathKey centerKey, MutablePoint3d corner, PathKey cornerKey,
			Vector3Double direction, PathKey directionKey, boolean keepDistance, boolean redraw) {
		if (center == null || corner == null) {
			return;
		}
		MutablePoint3d c = centerKey != null ? PathKey.toWorld(center, centerKey) : center;
		MutablePoint3d k = cornerKey != null ? PathKey.toWorld(corner, cornerKey) : corner;
		double radius = Math.max(c.distance(k), nearPlane);
		Vector3Double f = direction != null && direction.lengthSquared() > 0 ? new Vector3Double(direction) : forward();
		if (directionKey != null) {
			f = PathKey.toWorld(f, directionKey);
		}
		f.normalize();
		double distance = keepDistance ? focalDistance : radius / Math.sin(fieldOfView / 2);
		eye.set(c.x - f.x * distance, c.y - f.y * distance, c.z - f.z * distance);
		this.center.set(c);
		focalDistance = distance;
		screenScale = radius / Math.max(focalDistance * Math.tan(fieldOfView / 2), 1e-9);
		fixUp();
		applyCamera();
		if (redraw) {
			redraw();
		}
	}

	/** Bounds of the documents shown: fills the extent, center and size of the scene (each may be null). */
	public void computeBounds(Vector3Double extent, MutablePoint3d middle, Vector3Double size, PathKey key) {
		BoundingBox2 box = viewManager.getBounds(true, true);
		Point3d lower = new Point3d();
		Point3d upper = new Point3d();
		if (BoundingBox2.isValid(box)) {
			lower.set(box.getMin());
			upper.set(box.getMax());
		}
		if (key != null) {
			lower.set(PathKey.toLocal(new MutablePoint3d(lower), key));
			upper.set(PathKey.toLocal(new MutablePoint3d(upper), key));
		}
		if (middle != null) {
			middle.set((lower.x + upper.x) / 2, (lower.y + upper.y) / 2, (lower.z + upper.z) / 2);
		}
		if (extent != null) {
			extent.set((upper.x - lower.x) / 2, (upper.y - lower.y) / 2, (upper.z - lower.z) / 2);
		}
		if (size != null) {
			size.set(upper.x - lower.x, upper.y - lower.y, upper.z - lower.z);
		}
	}

	/** Sets the camera from a camera-to-world matrix (see {@link #setViewMatrix}). */
	public void applyFrame(Matrix4Double matrix, PathKey key, boolean redraw) {
		setViewMatrix(matrix, key, redraw);
	}

	/**
	 * The camera-to-world matrix of a camera at {@code position} that looks at {@code target} with the
	 * given up direction, or null when the position and the target coincide.
	 */
	public Matrix4Double computeViewTransform(MutablePoint3d position, PathKey positionKey, MutablePoint3d target,
			PathKey targetKey, Vector3Double upVector, Object key) {
		if (position == null || target == null) {
			return null;
		}
		MutablePoint3d p = positionKey != null ? PathKey.toWorld(position, positionKey) : position;
		MutablePoint3d t = targetKey != null ? PathKey.toWorld(target, targetKey) : target;
		if (p.distance(t) == 0) {
			return null;
		}
		Transform3D lookAt = new Transform3D();
		Vector3d u = upVector != null && upVector.lengthSquared() > 0 ? new Vector3d(upVector) : new Vector3d(WORLD_UP);
		lookAt.lookAt(new Point3d(p), new Point3d(t), u);
		lookAt.invert();
		Matrix4Double m = new Matrix4Double();
		lookAt.get(m);
		return m;
	}

	/** Pushes the camera to the Java3D view. */
	private void applyCamera() {
		if (universe == null) {
			return;
		}
		Transform3D t = new Transform3D(getViewMatrix());
		universe.getViewingPlatform().getViewPlatformTransform().setTransform(t);
		View view = getView();
		if (view == null) {
			return;
		}
		view.setFieldOfView(fieldOfView);
		if (projection == Projection.ORTHOGRAPHIC) {
			view.setProjectionPolicy(View.PARALLEL_PROJECTION);
			view.setScreenScalePolicy(View.SCALE_EXPLICIT);
			double halfWidth = getOrthographicHalfWidth();
			// the canvas' width in meters from its screen (Canvas3D.getPhysicalWidth() is 0 until the first frame)
			double physicalHalfWidth = getWidth() * getScreen3D().getPhysicalScreenWidth() / getScreen3D().getSize().width / 2.0;
			view.setScreenScale(halfWidth > 0 ? physicalHalfWidth / halfWidth : 1.0);
		} else {
			view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
			view.setScreenScalePolicy(View.SCALE_SCREEN_SIZE);
		}
	}

	private double getOrthographicHalfWidth() {
		return focalDistance * Math.tan(fieldOfView / 2) * screenScale;
	}

	// ---------------------------------------------------------------- screen <-> world

	private double pixelsWide() {
		return Math.max(getWidth(), 1);
	}

	private double pixelsHigh() {
		return Math.max(getHeight(), 1);
	}

	/** Width of the view in pixels. */
	public double getViewportWidth() {
		return pixelsWide();
	}

	/** Height of the view in pixels. */
	public double getViewportHeight() {
		return pixelsHigh();
	}

	/** Size of the view in pixels (its smaller side). */
	public double getViewportSize() {
		return Math.min(pixelsWide(), pixelsHigh());
	}

	private double tanHalfFov() {
		return Math.tan(fieldOfView / 2);
	}

	/** Half width of the visible world at the given depth along the view direction. */
	private double halfWidthAt(double depth) {
		return projection == Projection.ORTHOGRAPHIC ? getOrthographicHalfWidth() : Math.abs(depth) * tanHalfFov();
	}

	/** Width of the visible world at the focal distance. */
	public double getPixelSize() {
		return 2 * halfWidthAt(focalDistance);
	}

	/** Pixels per world unit at the given point (in the coordinates of {@code key} when given). */
	public double getPixelScale(Tuple3Base point, Object key) {
		double depth = focalDistance;
		if (point != null) {
			MutablePoint3d p = key != null ? PathKey.toWorld(point, key) : point.toPoint3d();
			Vector3Double v = new Vector3Double();
			v.sub(p, eye);
			depth = v.dot(forward());
		}
		double half = halfWidthAt(depth);
		return half > 0 ? pixelsWide() / (2 * half) : 0;
	}

	/** Same as {@link #getPixelScale(Tuple3Base, Object)}. */
	public double getScaleAt(LocalPoint point, Object key) {
		return getPixelScale((Tuple3Base) point, key);
	}

	/** Radius, in pixels, within which a click snaps to a point. */
	public double getSnapRadius() {
		return DEFAULT_SNAP_RADIUS;
	}

	/** The pick radius, in pixels, for the given setting. */
	public double getPickSetting(PickSetting setting) {
		return setting == PickSetting.PICK_PRECISE ? PRECISE_PICK_RADIUS : DEFAULT_SNAP_RADIUS;
	}

	/** Position of the pixel on the image plane at the focal distance, as normalized offsets. */
	private double[] normalized(double x, double y) {
		double w = pixelsWide();
		double h = pixelsHigh();
		double nx = 2.0 * (x + 0.5) / w - 1.0;
		double ny = 1.0 - 2.0 * (y + 0.5) / h;
		return new double[] { nx, ny * h / w };
	}

	/** Direction from the eye through the pixel (the view direction for a parallel projection). */
	public Vector3Double getPixelDirection(int x, int y) {
		Vector3Double f = forward();
		if (projection == Projection.ORTHOGRAPHIC) {
			return f;
		}
		double[] n = normalized(x, y);
		double t = tanHalfFov();
		Vector3Double r = right();
		Vector3Double u = trueUp();
		Vector3Double d = new Vector3Double(f.x + (r.x * n[0] + u.x * n[1]) * t, f.y + (r.y * n[0] + u.y * n[1]) * t,
				f.z + (r.z * n[0] + u.z * n[1]) * t);
		d.normalize();
		return d;
	}

	/** Start of the pick ray through the pixel (the eye for a perspective projection). */
	public MutablePoint3d getPixelOrigin(int x, int y) {
		if (projection != Projection.ORTHOGRAPHIC) {
			return new MutablePoint3d(eye);
		}
		double[] n = normalized(x, y);
		double half = getOrthographicHalfWidth();
		Vector3Double r = right();
		Vector3Double u = trueUp();
		return new MutablePoint3d(eye.x + (r.x * n[0] + u.x * n[1]) * half, eye.y + (r.y * n[0] + u.y * n[1]) * half,
				eye.z + (r.z * n[0] + u.z * n[1]) * half);
	}

	/** Point of the pixel on the plane at the focal distance. */
	public MutablePoint3d getPointAt(int x, int y) {
		MutablePoint3d origin = getPixelOrigin(x, y);
		Vector3Double d = getPixelDirection(x, y);
		double along = projection == Projection.ORTHOGRAPHIC ? focalDistance : focalDistance / Math.max(d.dot(forward()), 1e-9);
		return new MutablePoint3d(origin.x + d.x * along, origin.y + d.y * along, origin.z + d.z * along);
	}

	/** Start point of the pick ray through the pixel. */
	public MutablePoint3d pickAt(int x, int y) {
		return getPixelOrigin(x, y);
	}

	/** Direction of the pick ray through the pixel, in the coordinates of {@code key} when given. */
	public Vector3Double pickAt(int x, int y, Object key) {
		Vector3Double d = getPixelDirection(x, y);
		if (key != null) {
			d = PathKey.toLocal(d, key);
			d.normalize();
		}
		return d;
	}

	/** Same as {@link #pickAt(int, int, Object)}. */
	public Vector3Double unproject(int x, int y, Object key) {
		return pickAt(x, y, key);
	}

	/** The direction of the view (from the eye through the center of the view). */
	public Ray3d getViewRay() {
		Vector3Double f = forward();
		return new Ray3d(f);
	}

	/**
	 * World point under the pixel: the nearest picked scene point, else the point at the focal distance
	 * (in the coordinates of {@code key} when given).
	 */
	public MutablePoint3d toWorld(int x, int y, PathKey key) {
		MutablePoint3d p = pickPoint(x, y);
		if (p == null) {
			p = getPointAt(x, y);
		}
		return key != null ? PathKey.toLocal(p, key) : p;
	}

	/** Same as {@link #toWorld(int, int, PathKey)} in world coordinates. */
	public MutablePoint3d toWorld(MutablePoint2d point) {
		return toWorld((int) point.x, (int) point.y, null);
	}

	/** Screen position of a world point (pixels; NaN when it lies behind the eye). */
	public MutablePoint2d project(Tuple3Base point) {
		Vector3Double v = new Vector3Double();
		v.sub(point.toPoint3d(), eye);
		Vector3Double f = forward();
		double depth = v.dot(f);
		double half = halfWidthAt(depth);
		if (projection != Projection.ORTHOGRAPHIC && depth <= 0 || half <= 0) {
			return new MutablePoint2d(Double.NaN, Double.NaN);
		}
		double w = pixelsWide();
		double h = pixelsHigh();
		double sx = v.dot(right()) / half;
		double sy = v.dot(trueUp()) / (half * h / w);
		return new MutablePoint2d((sx + 1) / 2 * w - 0.5, (1 - sy) / 2 * h - 0.5);
	}

	/** Same as {@link #project(Tuple3Base)}. */
	public MutablePoint2d project(Tuple3Distance point) {
		return project((Tuple3Base) point);
	}

	/** Same as {@link #project(Tuple3Base)}. */
	public MutablePoint2d project(Point3 point) {
		return project((Tuple3Base) point);
	}

	/** Same as {@link #project(Tuple3Base)}. */
	public MutablePoint2d toScreen(Tuple3Distance point) {
		return project((Tuple3Base) point);
	}

	/** Camera frame of the view, in the coordinates of {@code key} when given. */
	public Frame2 getFrame(PathKey key) {
		Matrix4Double m = getViewMatrix();
		if (key != null) {
			Matrix4Double local = new Matrix4Double();
			local.mul(key.getMatrix(true), m);
			m = local;
		}
		return new Frame2(m);
	}

	/** Viewing frustum of the view, in the coordinates of {@code key} when given. */
	public PerspectiveFrustum getFrustum(PathKey key) {
		MutablePoint3d e = getEyePosition((Object) key);
		Vector3Double u = new Vector3Double();
		Vector3Double f = new Vector3Double();
		getCamera(f, null, u, key);
		double halfH = fieldOfView / 2;
		double halfV = Math.atan(tanHalfFov() * pixelsHigh() / pixelsWide());
		return new PerspectiveFrustum(e, u, f, halfH, halfV, nearPlane, farPlane);
	}

	// ---------------------------------------------------------------- navigation (camera) interface

	/** Camera-to-world transform of the view. */
	public Transform3D getTransform() {
		return new Transform3D(getViewMatrix());
	}

	/** Sets the camera from a camera-to-world transform (in the coordinates of {@code key} when given). */
	public void setTransform(Transform3D transform, PathKey key, boolean redraw) {
		if (transform == null) {
			return;
		}
		Matrix4Double m = new Matrix4Double();
		transform.get(m);
		setViewMatrix(m, key, redraw);
	}

	/** The eye position (in the coordinates of {@code key} when given). */
	public Point3 getPosition(Object key) {
		return new Point3(getEyePosition(key));
	}

	/** Moves the eye to {@code position}, keeping the view direction. */
	public void setPosition(MutablePoint3d position, PathKey key) {
		if (position == null) {
			return;
		}
		MutablePoint3d p = key != null ? PathKey.toWorld(position, key) : position;
		Vector3Double f = forward();
		eye.set(p);
		center.set(p.x + f.x * focalDistance, p.y + f.y * focalDistance, p.z + f.z * focalDistance);
		applyCamera();
		redraw();
	}

	/** Eye position of the view. */
	public MutablePoint3d getEyePosition() {
		return getEyePosition((Object) null);
	}

	/** Zoom of the view (see {@link #getScale()}). */
	public float getZoom() {
		return (float) screenScale;
	}

	public void setZoom(float zoom) {
		setScale(zoom);
	}

	/** Attaches the camera to the universe again and redraws. */
	public void attach() {
		applyCamera();
		redraw();
	}

	/** Runs {@code action} once the canvas is shown ({@code later}: on the event thread in any case). */
	public void runWhenReady(boolean later, Runnable action) {
		if (action == null) {
			return;
		}
		if (!later && isReady()) {
			action.run();
		} else if (isReady()) {
			javax.swing.SwingUtilities.invokeLater(action);
		} else {
			addFilter(new ConditionalRunner(this, true, action));
		}
	}

	/** Moves the camera back to its initial place. */
	public void reset() {
		eye.set(0, 0, 10);
		center.set(0, 0, 0);
		up.set(WORLD_UP);
		focalDistance = 10.0;
		screenScale = 1.0;
		applyCamera();
		redraw();
	}

	/** Same as {@link #getCamera(Vector3Double, MutablePoint3d, Vector3Double, Object)}. */
	public void readPosition(Vector3Double direction, MutablePoint3d position, Vector3Double upVector, Object key) {
		getCamera(direction, position, upVector, key);
	}

	/** Same as {@link #getCamera(Vector3Double, MutablePoint3d, Vector3Double, Object)}. */
	public void getAxes(Vector3Double direction, MutablePoint3d position, Vector3Double upVector, Object key) {
		getCamera(direction, position, upVector, key);
	}

	/** Same as {@link #getCamera(Vector3Double, MutablePoint3d, Vector3Double, Object)}. */
	public void castRay(Vector3Double direction, MutablePoint3d position, Vector3Double upVector, Object key) {
		getCamera(direction, position, upVector, key);
	}

	/** The transform from world coordinates to those of {@code key} (identity without a key). */
	public Matrix4Double getPickTransform(PathKey key) {
		if (key != null) {
			return new Matrix4Double(key.getMatrix(true));
		}
		Matrix4Double identity = new Matrix4Double();
		identity.setIdentity();
		return identity;
	}

	// ---------------------------------------------------------------- ground

	/** The ground plane of the scene (horizontal, at a given height). */
	public static class GroundPlane {
		private double height;

		public double getHeight() {
			return height;
		}

		public void setHeight(double height) {
			this.height = height;
		}

		/** Where the ray from {@code origin} along {@code direction} meets the ground, or null. */
		public PickState intersect(MutablePoint3d origin, Vector3Double direction) {
			if (origin == null || direction == null || Math.abs(direction.y) < 1e-12) {
				return null;
			}
			double t = (height - origin.y) / direction.y;
			if (t < 0) {
				return null;
			}
			MutablePoint3d hit = new MutablePoint3d(origin.x + direction.x * t, height, origin.z + direction.z * t);
			return new PickState(new Node2(hit));
		}
	}

	private final GroundPlane ground = new GroundPlane();

	public GroundPlane getGround() {
		return ground;
	}

	/** Nearest scene point along the ray of the bounds (its lower point and direction), or null. */
	public PickState pick(ViewBounds bounds, int maxHits, boolean sorted, int flags, boolean notify) {
		if (bounds == null || bounds.lowerPoint == null || bounds.lowerBox == null || !rootGroup.isLive()) {
			return null;
		}
		PickTool tool = new PickTool(rootGroup);
		tool.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
		tool.setShapeRay(new Point3d(bounds.lowerPoint), new Vector3d(bounds.lowerBox));
		try {
			MutablePoint3d point = getPickPoint(tool.pickClosest());
			return point != null ? new PickState(new Node2(point)) : null;
		} catch (RuntimeException e) {
			Log.LOG.debug(Log.stackTrace(e));
			return null;
		}
	}

	// ---------------------------------------------------------------- picking

	/** Java3D pick canvas of this canvas, picking geometry intersections within a small aperture. */
	public PickCanvas getPickCanvas() {
		if (pickCanvas == null) {
			pickCanvas = new PickCanvas(this, rootGroup);
			pickCanvas.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
			pickCanvas.setTolerance((float) PRECISE_PICK_RADIUS);
		}
		return pickCanvas;
	}

	/** The picked point of a pick result (its nearest intersection), or null. */
	public MutablePoint3d getPickPoint(PickResult result) {
		if (result == null || result.numIntersections() == 0) {
			return null;
		}
		PickIntersection intersection = result.getIntersection(0);
		Point3d p = intersection.getPointCoordinatesVW();
		return p != null ? new MutablePoint3d(p) : null;
	}

	/** Nearest scene point under the pixel, or null when nothing is hit. */
	public MutablePoint3d pickPoint(int x, int y) {
		if (!pickingEnabled || !rootGroup.isLive()) {
			return null;
		}
		PickCanvas canvas = getPickCanvas();
		canvas.setShapeLocation(x, y);
		try {
			PickResult result = canvas.pickClosest();
			return getPickPoint(result);
		} catch (RuntimeException e) {
			Log.LOG.debug(Log.stackTrace(e));
			return null;
		}
	}

	/** The scene node nearest under the pixel, or null. */
	public Node pickNode(int x, int y) {
		if (!pickingEnabled || !rootGroup.isLive()) {
			return null;
		}
		PickCanvas canvas = getPickCanvas();
		canvas.setShapeLocation(x, y);
		try {
			PickResult result = canvas.pickClosest();
			return result != null ? result.getObject() : null;
		} catch (RuntimeException e) {
			Log.LOG.debug(Log.stackTrace(e));
			return null;
		}
	}
}
