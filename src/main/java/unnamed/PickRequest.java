package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * A request to pick the items of the scene along a ray, within a tolerance.
 */
public class PickRequest {

	/** A ray: its origin and its direction. */
	public static class Ray {
		public final MutablePoint3d origin;
		public final Vector3Double direction;

		public Ray(MutablePoint3d origin, Vector3Double direction) {
			this.origin = origin;
			this.direction = direction;
		}
	}

	public final Ray ray;
	/** Tolerance of the pick, in world units. */
	public final double tolerance;

	public PickRequest(MutablePoint3d origin, Vector3Double direction, double tolerance) {
		this.ray = new Ray(origin, direction);
		this.tolerance = tolerance;
	}
}
