package unnamed;

import geometry.Vector3Double;

/**
 * The directions a view can be turned to look at: along the world axes (up is +Y), or turned by 45
 * degrees to the left or the right of the current direction.
 */
public enum Direction {
	FRONT(0, 0, -1), BACK(0, 0, 1), LEFT(-1, 0, 0), RIGHT(1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0), LEFT_45(0, 0, 0),
	RIGHT_45(0, 0, 0);

	private final double x;
	private final double y;
	private final double z;

	Direction(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Whether the direction turns the current view rather than setting an absolute direction. */
	public boolean isRelative() {
		return this == LEFT_45 || this == RIGHT_45;
	}

	/** The angle (radians) a relative direction turns the view about the up axis, counterclockwise. */
	public double getTurnAngle() {
		return this == LEFT_45 ? Math.PI / 4 : this == RIGHT_45 ? -Math.PI / 4 : 0;
	}

	/** The view direction of an absolute direction. */
	public Vector3Double vector() {
		return new Vector3Double(x, y, z);
	}
}
