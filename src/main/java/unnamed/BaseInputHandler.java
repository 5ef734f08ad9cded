package unnamed;

import app.keys.Flaggable;
import app.keys.KeyBinding;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

/**
 * Base of the input handlers that navigate a view with the mouse and the keyboard. The view routes its
 * mouse and key events here ({@link #processMouse}, {@link #processKey}); the handler keeps the pointer
 * state, the keys held and their direction vectors, and while a navigation key or a drag binding is
 * active it asks the subclass for the next camera transform ({@link #computeMotion}) at a steady rate
 * and applies it to the canvas of the view.
 */
public abstract class BaseInputHandler {

	/** Time between two motion steps, in milliseconds. */
	private static final int STEP_MILLIS = 40;
	/** Speed factor while shift is held. */
	private static final double FAST_FACTOR = 5.0;
	/** Speed factor while control is held. */
	private static final double SLOW_FACTOR = 0.2;

	/** The camera transform at the start of a motion step, with its position. */
	public static class CameraView extends Matrix4Double {
		private static final long serialVersionUID = 1L;

		public CameraView(Matrix4Double m) {
			super(m);
		}

		/** The camera of this transform (itself). */
		public CameraView getCamera() {
			return this;
		}

		/** The position of the camera. */
		public MutablePoint3d getTranslation() {
			return new MutablePoint3d(m03, m13, m23);
		}
	}

	/** The pinch (or wheel) gesture under way: the scale it asks for. */
	public static class Gesture {
		private int rotation;

		public void update(ClickEvent e) {
			rotation = e.wheelRotation;
		}

		/** The scale the gesture asks for; {@code steps} notches double it. */
		public double scaleFactor(double steps) {
			return Math.pow(2.0, rotation / steps);
		}
	}

	protected final Viewport2 view;
	protected final GameHost dispatcher;
	protected final PointerState pointer = new PointerState();
	/** Same object as {@link #pointer}. */
	protected final PointerState screenPoint = pointer;
	protected final Gesture gesture = new Gesture();
	/** The camera transform when the current drag started. */
	protected Matrix4Double homeTransform;
	/** Same as {@link #homeTransform}, for the pan tools. */
	protected Matrix4Double panStartTransform;
	/** The camera transform at the start of the current motion step. */
	protected CameraView cameraView;

	private final Map<Integer, Vector3Double> keyVectors = new HashMap<>();
	private final Set<Integer> modifierKeys = new HashSet<>();
	private final Set<Integer> pressedKeys = new HashSet<>();
	private final Timer timer;
	private long lastStep;
	private boolean dragging;

	protected BaseInputHandler(Viewport2 view) {
		this.view = view;
		this.dispatcher = view != null ? view.getCanvas() : null;
		this.timer = new Timer(STEP_MILLIS, e -> step());
		this.timer.setRepeats(true);
		if (dispatcher != null) {
			this.cameraView = new CameraView(dispatcher.getViewMatrix());
		}
	}

	// ---------------------------------------------------------------- life cycle

	/** Called when the handler is installed in its view. */
	public void onEnter() {
		pointer.reset();
		pressedKeys.clear();
	}

	/** Called when the handler is removed from its view. */
	public void onExit() {
		timer.stop();
		pointer.reset();
		pressedKeys.clear();
		dragging = false;
	}

	/** Whether the handler takes events: it does while its view is enabled. */
	public boolean isActive() {
		return view != null && view.isViewEnabled();
	}

	// ---------------------------------------------------------------- key bindings

	/** Makes {@code code} a navigation key moving along {@code direction} (camera axes). */
	protected void bindKey(int code, Vector3Double direction) {
		keyVectors.put(code, direction != null ? new Vector3Double(direction) : Vector3Double.zeroVector());
	}

	/** Same as {@link #bindKey(int, Vector3Double)}. */
	protected void bindKeyVector(int code, Vector3Double direction) {
		bindKey(code, direction);
	}

	/** Makes {@code code} a modifier key of the navigation (shift: faster, control: slower). */
	protected void bindKeyModifier(int code, Vector3Double direction) {
		modifierKeys.add(code);
		bindKey(code, direction);
	}

	protected boolean isKeyBound(int code) {
		return keyVectors.containsKey(code);
	}

	protected boolean isKeyPressed(int code) {
		return pressedKeys.contains(code);
	}

	/** The sum of the directions of the navigation keys held (camera axes). */
	protected Vector3Double keyVector() {
		Vector3Double sum = new Vector3Double();
		for (Integer code : pressedKeys) {
			Vector3Double v = keyVectors.get(code);
			if (v != null && !modifierKeys.contains(code)) {
				sum.add(v);
			}
		}
		return sum;
	}

	/** Whether the pointer buttons held match one of the modifiers of the binding. */
	protected boolean isActive(KeyBinding binding) {
		if (binding == null || binding.getModifiers() == null) {
			return false;
		}
		if (!pointer.hasAnyFlag()) {
			return false;
		}
		for (Flaggable modifier : binding.getModifiers()) {
			if (pointer.matchesState(modifier)) {
				return true;
			}
		}
		return false;
	}

	/** Same as {@link #isActive(KeyBinding)}. */
	protected boolean isBindingPressed(KeyBinding binding) {
		return isActive(binding);
	}

	// ---------------------------------------------------------------- event routing

	/** Routes a key press; true when the handler used it. */
	public boolean processKey(KeyEvent e) {
		if (!isActive()) {
			return false;
		}
		pressedKeys.add(e.getKeyCode());
		boolean handled = handleKey(e);
		if (handled && isKeyBound(e.getKeyCode())) {
			startSteps();
		}
		return handled;
	}

	/** Routes a key release. */
	public void processKeyReleased(KeyEvent e) {
		pressedKeys.remove(e.getKeyCode());
		if (!dragging && keyVector().lengthSquared() == 0) {
			timer.stop();
		}
	}

	/** Routes a mouse event; true when the handler used it. */
	public boolean processMouse(ClickEvent e) {
		if (!isActive() || e == null || e.type == null) {
			return false;
		}
		pointer.updatePointer(e);
		switch (e.type) {
		case MOUSE_PRESSED:
			homeTransform = dispatcher.getViewMatrix();
			panStartTransform = homeTransform;
			if (handlePress(e)) {
				dragging = true;
				startSteps();
				return true;
			}
			return false;
		case MOUSE_DRAGGED:
			return handleDrag(e);
		case MOUSE_RELEASED:
			dragging = false;
			if (keyVector().lengthSquared() == 0) {
				timer.stop();
			}
			return handleRelease(e);
		case MOUSE_WHEEL_MOVED:
			gesture.update(e);
			return handleTouch(e);
		default:
			return false;
		}
	}

	private void startSteps() {
		lastStep = System.nanoTime();
		if (!timer.isRunning()) {
			timer.start();
		}
	}

	/** Applies one motion step to the camera of the view. */
	protected void step() {
		if (dispatcher == null) {
			return;
		}
		long now = System.nanoTime();
		double time = Math.min((now - lastStep) / 1e9, 0.5);
		lastStep = now;
		Matrix4Double current = dispatcher.getViewMatrix();
		cameraView = new CameraView(current);
		Matrix4Double next = computeMotion(current, time);
		if (next != null) {
			dispatcher.setViewMatrix(next, null, true);
			view.handleEvent(EventType4.EVT_TYPE_ORIENT_CHANGE);
		}
	}

	// ---------------------------------------------------------------- hooks

	/** Handles a key press: see {@link #onKeyPressed(KeyEvent)}. */
	protected boolean handleKey(KeyEvent e) {
		return onKeyPressed(e);
	}

	/** Handles a key press: see {@link #handleKeyEvent(KeyEvent)}. */
	protected boolean onKeyPressed(KeyEvent e) {
		return handleKeyEvent(e);
	}

	/** Handles a key press: the navigation keys are used. */
	protected boolean handleKeyEvent(KeyEvent e) {
		return isKeyBound(e.getKeyCode());
	}

	/** Handles a press: used when it starts a drag of one of the handler's bindings. */
	protected boolean handlePress(ClickEvent e) {
		return isDragBound(e) || matchesPan(e);
	}

	/** Handles a drag: used while one of the handler's bindings is held. */
	protected boolean handleDrag(ClickEvent e) {
		if (isDragBound(e) || matchesPan(e)) {
			step();
			return true;
		}
		return false;
	}

	/** Handles a release: used when it ends a drag of one of the handler's bindings. */
	protected boolean handleRelease(ClickEvent e) {
		return isDragBound(e) || matchesPan(e);
	}

	/**
	 * Handles a wheel or pinch event: moves the camera toward (or away from) its target, as fast and in the
	 * direction that the mouse settings give: the default speed, 5, doubles the distance in four notches.
	 */
	protected boolean handleTouch(ClickEvent e) {
		if (dispatcher == null || e.wheelRotation == 0) {
			return false;
		}
		double distance = dispatcher.getFocalDistance();
		double factor = gesture.scaleFactor(20.0 / getWheelZoomSpeed());
		if (isWheelZoomInverted()) {
			factor = 1 / factor;
		}
		MutablePoint3d eye = dispatcher.getEyePosition((Object) null);
		MutablePoint3d center = dispatcher.getCenter(null);
		MutablePoint3d newEye = new MutablePoint3d(center.x + (eye.x - center.x) * factor,
				center.y + (eye.y - center.y) * factor, center.z + (eye.z - center.z) * factor);
		if (distance * factor <= dispatcher.getNearPlane()) {
			return true;
		}
		dispatcher.setCamera(newEye, null, center, null, false, true);
		view.handleEvent(EventType4.EVT_TYPE_ORIENT_CHANGE);
		return e.handled();
	}

	/** The zoom speed of the mouse settings that the wheel follows: that of the camera tools. */
	protected int getWheelZoomSpeed() {
		return CameraTools.getZoomSpeed();
	}

	/** Whether the mouse settings that the wheel follows invert the zoom: those of the camera tools. */
	protected boolean isWheelZoomInverted() {
		return CameraTools.isZoomInverted();
	}

	/** Whether the press or drag belongs to one of the drag bindings of the handler. */
	protected boolean isDragBound(ClickEvent e) {
		return false;
	}

	/** Whether the press or drag pans the view. */
	protected boolean matchesPan(ClickEvent e) {
		return false;
	}

	/**
	 * The camera transform after {@code time} seconds of motion from {@code current}, or null when the
	 * camera does not move: see {@link #transform(Matrix4Double, double)}.
	 */
	protected Matrix4Double computeMotion(Matrix4Double current, double time) {
		return transform(current, time);
	}

	/** The camera transform after a step of the keys held, or null when none is held. */
	protected Matrix4Double transform(Matrix4Double current, double step) {
		Vector3Double move = moveVector(current);
		if (move.lengthSquared() == 0) {
			return null;
		}
		move.scale(scaledSpeed(dispatcher.getFocalDistance()) * step);
		Matrix4Double next = new Matrix4Double(current);
		next.m03 += move.x;
		next.m13 += move.y;
		next.m23 += move.z;
		return next;
	}

	// ---------------------------------------------------------------- helpers

	/** The direction of the keys held, in world axes for the camera transform {@code m}. */
	protected Vector3Double extractDirection(Matrix4Double m) {
		Vector3Double v = keyVector();
		if (m == null) {
			return v;
		}
		return new Vector3Double(m.m00 * v.x + m.m01 * v.y + m.m02 * v.z,
				m.m10 * v.x + m.m11 * v.y + m.m12 * v.z, m.m20 * v.x + m.m21 * v.y + m.m22 * v.z);
	}

	/** Same as {@link #extractDirection(Matrix4Double)}. */
	protected Vector3Double moveVector(Matrix4Double m) {
		return extractDirection(m);
	}

	/** The speed with the modifier keys held applied (shift: faster, control: slower). */
	protected double scaledSpeed(double speed) {
		double factor = 1.0;
		if (pressedKeys.contains(KeyEvent.VK_SHIFT)) {
			factor *= FAST_FACTOR;
		}
		if (pressedKeys.contains(KeyEvent.VK_CONTROL)) {
			factor *= SLOW_FACTOR;
		}
		return speed * factor;
	}

	/** Radians turned per pixel of drag; half as much while the camera also moves along {@code direction}. */
	protected double axisScale(Vector3Double direction) {
		double perPixel = Math.PI / Math.max(dispatcher.getViewportSize(), 1.0);
		return direction != null && direction.lengthSquared() > 0 ? perPixel / 2 : perPixel;
	}

	/** How a drag rotates the view. */
	protected RotationMode getRotationMode() {
		return CameraTools.getNavigationMode();
	}

	/** Draws what the tool shows over the view: see {@link #drawOverlay}. */
	public boolean drawTool(Graphics2D g, ViewMode mode, Viewport2 viewport) {
		return drawOverlay(g, mode, viewport);
	}

	/** Draws what the tool shows over the view; a navigation tool shows nothing. */
	public boolean drawOverlay(Graphics2D g, ViewMode mode, Viewport2 viewport) {
		return false;
	}
}
