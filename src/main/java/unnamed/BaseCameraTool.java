package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector2Double;
import geometry.Vector3Double;

import java.awt.event.KeyEvent;

/**
 * Base of the camera tools of the panorama views: the handler moves the camera by steps computed from
 * the distance to the point the view looks at ({@link #computeTransform}), with the names the panorama
 * tools use for the state of {@link BaseInputHandler}.
 */
public abstract class BaseCameraTool extends BaseInputHandler {

	/** Speed of the tool, in percent of the nominal speed. */
	protected int speedSetting = 100;
	/** The canvas of the view (same as {@link #dispatcher}). */
	protected final GameHost host;
	/** The state of the pointer (same as {@link #pointer}). */
	protected final PointerState pointerState;

	protected BaseCameraTool(PanoramaView view) {
		super(view);
		this.host = dispatcher;
		this.pointerState = pointer;
	}

	/** Makes {@code code} a key of the tool; a null direction handles the key without moving. */
	protected void registerKey(int code, Vector3Double direction) {
		bindKey(code, direction);
	}

	/** The speed factor of a speed setting in percent. */
	protected static double speedOf(int percent) {
		return percent / 100.0;
	}

	/** The camera transform when the current drag started, or the current one when there is no drag. */
	protected Matrix4Double currentTransform() {
		return homeTransform != null ? new Matrix4Double(homeTransform) : host.getViewMatrix();
	}

	/**
	 * The transform {@code m} moved in its own plane by {@code delta} (x along its right axis, y along its
	 * up axis).
	 */
	protected static Matrix4Double applyDelta(Matrix4Double m, Vector2Double delta) {
		if (m == null || delta == null) {
			return m;
		}
		Matrix4Double result = new Matrix4Double(m);
		result.m03 += delta.x * m.m00 + delta.y * m.m01;
		result.m13 += delta.x * m.m10 + delta.y * m.m11;
		result.m23 += delta.x * m.m20 + delta.y * m.m21;
		return result;
	}

	/** A move in pixels as a move in world units on the plane at the focal distance (y up); null stays null. */
	protected static Vector2Double projectDelta(GameHost canvas, Vector2Double pixels) {
		if (pixels == null) {
			return null;
		}
		double unitsPerPixel = canvas.getPixelSize() / Math.max(canvas.getViewportWidth(), 1.0);
		return new Vector2Double(pixels.x * unitsPerPixel, -pixels.y * unitsPerPixel);
	}

	/** Whether the press belongs to a drag of the tool. */
	protected boolean acceptsEvent(ClickEvent event) {
		return false;
	}

	@Override
	protected boolean isDragBound(ClickEvent event) {
		return acceptsEvent(event);
	}

	/** Handles a key press of the tool: its keys are used. */
	protected boolean handleKeyPressed(KeyEvent event) {
		return isKeyBound(event.getKeyCode());
	}

	@Override
	protected boolean handleKeyEvent(KeyEvent event) {
		return handleKeyPressed(event);
	}

	/**
	 * The camera transform after a step from {@code current}, where {@code distance} is the distance to
	 * the point the view looks at (it scales the step), or null when the camera does not move.
	 */
	protected abstract Matrix4Double computeTransform(Matrix4Double current, double distance);

	@Override
	protected Matrix4Double computeMotion(Matrix4Double current, double time) {
		MutablePoint3d eye = new MutablePoint3d(current.m03, current.m13, current.m23);
		double distance = eye.distance(host.getCenter(null)) * time;
		return computeTransform(current, distance);
	}
}
