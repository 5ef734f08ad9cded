package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * The moves of the camera of a view by one step along its own axes.
 */
public enum MoveAction {
	MOVE_FORWARD(0, 0, -1), MOVE_BACKWARD(0, 0, 1), MOVE_LEFT(-1, 0, 0), MOVE_RIGHT(1, 0, 0), MOVE_UP(0, 1, 0),
	MOVE_DOWN(0, -1, 0);

	/** Length of a step, relative to the focal distance of the view. */
	private static final double STEP = 0.1;

	private final double x;
	private final double y;
	private final double z;

	MoveAction(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Moves the camera of the view (eye and target) by one step. */
	public void apply(Viewport2 view) {
		if (view == null) {
			return;
		}
		GameHost canvas = view.getCanvas();
		Vector3Double direction = new Vector3Double();
		Vector3Double up = new Vector3Double();
		MutablePoint3d eye = new MutablePoint3d();
		canvas.getCamera(direction, eye, up, null);
		Vector3Double right = new Vector3Double();
		right.cross(direction, up);
		double step = canvas.getFocalDistance() * STEP;
		Vector3Double move = new Vector3Double(right.x * x + up.x * y - direction.x * z,
				right.y * x + up.y * y - direction.y * z, right.z * x + up.z * y - direction.z * z);
		move.scale(step);
		MutablePoint3d center = canvas.getCenter(null);
		eye.add(move);
		center.add(move);
		canvas.setCamera(eye, null, center, null, true, true);
		view.handleEvent(EventType4.EVT_TYPE_ORIENT_CHANGE);
	}
}
