package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * Intersections of pick rays with the handles of the gizmos.
 */
public final class ProjectionMath {

	private ProjectionMath() {
	}

	/**
	 * The point of the handle (the segment from {@code origin} along {@code axis}, {@code length} long)
	 * nearest to the pick ray from {@code rayStart} through {@code rayEnd}, or null when the ray passes
	 * farther than {@code tolerance} times {@code pixelScale} from it ({@code clamp}: also outside the
	 * segment the nearest point is taken on the handle's line).
	 */
	public static MutablePoint3d intersectAxis(MutablePoint3d origin, Vector3Double axis, double pixelScale,
			double length, MutablePoint3d rayStart, MutablePoint3d rayEnd, boolean clamp, double tolerance) {
		if (origin == null || axis == null || rayStart == null || rayEnd == null || axis.lengthSquared() == 0) {
			return null;
		}
		Vector3Double u = new Vector3Double(axis);
		u.normalize();
		Vector3Double v = new Vector3Double();
		v.sub(rayEnd, rayStart);
		if (v.lengthSquared() == 0) {
			return null;
		}
		v.normalize();
		Vector3Double w = new Vector3Double();
		w.sub(origin, rayStart);
		double b = u.dot(v);
		double d = u.dot(w);
		double e = v.dot(w);
		double denominator = 1 - b * b;
		double s;
		double t;
		if (Math.abs(denominator) < 1e-12) {
			s = 0;
			t = e;
		} else {
			s = (b * e - d) / denominator;
			t = (e - b * d) / denominator;
		}
		if (!clamp) {
			s = Math.max(0, Math.min(length, s));
			t = b * s + e;
		}
		MutablePoint3d onAxis = new MutablePoint3d(origin.x + u.x * s, origin.y + u.y * s, origin.z + u.z * s);
		MutablePoint3d onRay = new MutablePoint3d(rayStart.x + v.x * t, rayStart.y + v.y * t, rayStart.z + v.z * t);
		return onAxis.distance(onRay) <= tolerance * pixelScale ? onAxis : null;
	}
}
