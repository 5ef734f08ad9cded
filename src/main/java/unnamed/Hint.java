package unnamed;

import geometry.Vector3Double;

/**
 * The directions of the navigation keys, in the axes of the camera (x right, y up, z backward).
 */
public enum Hint {
	UP(0, 1, 0), DOWN(0, -1, 0), LEFT(-1, 0, 0), RIGHT(1, 0, 0), FRONT(0, 0, -1), BACK(0, 0, 1);

	private final double x;
	private final double y;
	private final double z;

	Hint(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The direction as a vector. */
	public Vector3Double vector() {
		return new Vector3Double(x, y, z);
	}

	/** The direction along the camera's right axis only. */
	public Vector3Double axisVector() {
		return new Vector3Double(x, 0, 0);
	}

	/** The horizontal part of the direction (in a top view). */
	public Vector3Double horizontal() {
		return new Vector3Double(x, 0, 0);
	}

	/** The vertical part of the direction (in a top view). */
	public Vector3Double vertical() {
		return new Vector3Double(0, y, 0);
	}
}
