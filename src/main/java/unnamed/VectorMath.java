package unnamed;

import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Tuple3Base;

/**
 * Small vector sums and products; see Geometry2 for the conventions.
 */
public final class VectorMath {
	private VectorMath() {
	}

	/** a minus b. */
	public static Ray3d difference(Tuple3Base a, Tuple3Base b) {
		return Geometry2.difference(a, b);
	}

	public static Ray3d crossProduct(Tuple3Base a, Tuple3Base b) {
		return Geometry2.cross(a, b);
	}

	public static double dot(Tuple3Base a, Tuple3Base b) {
		return Geometry2.dot(a, b);
	}

	public static double dot(double ax, double ay, double az, double bx, double by, double bz) {
		return Geometry2.dot(ax, ay, az, bx, by, bz);
	}

	public static double distance(double ax, double ay, double az, double bx, double by, double bz) {
		return Geometry2.distance(ax, ay, az, bx, by, bz);
	}

	public static Point3 midpoint(Tuple3Base a, Tuple3Base b) {
		return Geometry2.midpoint(a, b);
	}

	/** p + v. */
	public static Point3 addVector(Tuple3Base p, Tuple3Base v) {
		return Geometry2.add(p, v);
	}

	/** p + distance * direction. */
	public static Point3 offsetPoint(Tuple3Base p, Tuple3Base direction, double distance) {
		return Geometry2.addScaled(p, direction, distance);
	}

	/**
	 * The projection of the point onto the plane through planePoint with the unit normal, written
	 * into the result (also returned).
	 */
	public static MutablePoint3d projectToPlane(Tuple3Base p, Tuple3Base planePoint, Tuple3Base normal,
			MutablePoint3d result) {
		result.set(Geometry2.projectOntoPlane(p, planePoint, normal, false));
		return result;
	}

	/**
	 * Where the plane through (qx, qy, qz) with the normal (nx, ny, nz) meets the ray from (px, py, pz)
	 * along (dx, dy, dz); null when the ray is parallel to the plane.
	 */
	public static Point3 rayPlaneIntersection(double qx, double qy, double qz, double nx, double ny, double nz,
			double px, double py, double pz, double dx, double dy, double dz) {
		return Geometry2.linePlaneIntersection(qx, qy, qz, nx, ny, nz, px, py, pz, dx, dy, dz);
	}
}
