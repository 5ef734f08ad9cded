package unnamed;


import geometry.Distanceable;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Normal3;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Rotation;
import geometry.Tuple3Base;
import geometry.Vector2Double;
import geometry.Vector3;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;
import geometry.Vector4Double;

/**
 * Static vector geometry on points, vectors, lines and planes.
 * <p>
 * Conventions: points and vectors of either precision are read through Tuple3Base. Results in
 * double precision are Point3 (points) and Ray3d (vectors); results in float precision are Vector3
 * (points) and Normal3 (vectors). Every result is a new object. A line is given by a point and a
 * direction, a plane by a point and a normal; directions and normals need not be unit length unless
 * said. The world's up direction is +Z.
 */
public final class Geometry2 {
	/** The unit length. */
	public static final double UNIT = 1.0;
	/** Degrees to radians. */
	public static final double toRadiansScale = Math.PI / 180.0;

	private static final double EPSILON = 1.0e-12;
	/** Component tolerance of {@link #equalsWithin}. */
	private static final float FACE_TOLERANCE = 1.0e-5f;

	private Geometry2() {
	}

	// ----------------------------------------------------------------------
	// fixed vectors
	// ----------------------------------------------------------------------

	public static Normal3 unitX() {
		return new Normal3(1.0f, 0.0f, 0.0f);
	}

	public static Normal3 unitY() {
		return new Normal3(0.0f, 1.0f, 0.0f);
	}

	public static Normal3 unitZ() {
		return new Normal3(0.0f, 0.0f, 1.0f);
	}

	public static Normal3 firstAxis() {
		return unitX();
	}

	public static Normal3 secondAxis() {
		return unitY();
	}

	public static Normal3 thirdAxis() {
		return unitZ();
	}

	/** The horizontal reference direction (+X). */
	public static Normal3 getReferenceAxis() {
		return unitX();
	}

	public static Normal3 zeroVector() {
		return new Normal3(0.0f, 0.0f, 0.0f);
	}

	public static Normal3 newVector() {
		return new Normal3();
	}

	public static Ray3d xAxis() {
		return new Ray3d(1.0, 0.0, 0.0);
	}

	public static Ray3d yAxis() {
		return new Ray3d(0.0, 1.0, 0.0);
	}

	/** The world's up direction (+Z). */
	public static Ray3d up() {
		return new Ray3d(0.0, 0.0, 1.0);
	}

	public static Ray3d defaultUp() {
		return up();
	}

	public static Ray3d upVector() {
		return up();
	}

	public static Ray3d verticalAxis() {
		return up();
	}

	/** The identity rotation. */
	public static Rotation identity() {
		return new Rotation();
	}

	// ----------------------------------------------------------------------
	// angles and units
	// ----------------------------------------------------------------------

	public static double toRadians(double degrees) {
		return degrees * toRadiansScale;
	}

	public static double toDegrees(double radians) {
		return radians / toRadiansScale;
	}

	public static double degreesToRadians(float degrees) {
		return toRadians(degrees);
	}

	public static double getRadians(float degrees) {
		return toRadians(degrees);
	}

	/** The rotation in radians for an angle given in degrees. */
	public static double toRotation(double degrees) {
		return toRadians(degrees);
	}

	/** The length of the arc an angle in degrees spans on the unit circle. */
	public static double toDistance(double degrees) {
		return Math.abs(toRadians(degrees));
	}

	/** Model lengths are in metres: the value as it is, with non-finite values as 0. */
	public static double toMetres(double value) {
		return Double.isFinite(value) ? value : 0.0;
	}

	/** A usable scale factor: the factor itself, or 0 when it is not a finite number. */
	public static double scaleFactor(double factor) {
		return Double.isFinite(factor) ? factor : 0.0;
	}

	// ----------------------------------------------------------------------
	// dot and cross products
	// ----------------------------------------------------------------------

	public static double dot(double ax, double ay, double az, double bx, double by, double bz) {
		return ax * bx + ay * by + az * bz;
	}

	public static double dot(Tuple3Base a, Tuple3Base b) {
		return dot(a.getXDouble(), a.getYDouble(), a.getZDouble(), b.getXDouble(), b.getYDouble(), b.getZDouble());
	}

	public static double dotComponents(double ax, double ay, double az, double bx, double by, double bz) {
		return dot(ax, ay, az, bx, by, bz);
	}

	public static double dotProduct(double ax, double ay, double az, double bx, double by, double bz) {
		return dot(ax, ay, az, bx, by, bz);
	}

	public static double dotProduct(Tuple3Base a, Tuple3Base b) {
		return dot(a, b);
	}

	public static double dotProduct2d(Vector2Double a, Vector2Double b) {
		return a.x * b.x + a.y * b.y;
	}

	public static Ray3d crossComponents(double ax, double ay, double az, double bx, double by, double bz) {
		return new Ray3d(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx);
	}

	public static Ray3d cross(Tuple3Base a, Tuple3Base b) {
		return crossComponents(a.getXDouble(), a.getYDouble(), a.getZDouble(), b.getXDouble(), b.getYDouble(),
				b.getZDouble());
	}

	public static Ray3d cross(Vector3Double a, Vector3Double b) {
		return cross((Tuple3Base) a, (Tuple3Base) b);
	}

	public static Normal3 cross(Vector3Float a, Vector3Float b) {
		return new Normal3(cross((Tuple3Base) a, (Tuple3Base) b));
	}

	/** Reads a[0..2] and b[0..2]. */
	public static Ray3d cross(double[] a, double[] b) {
		return crossComponents(a[0], a[1], a[2], b[0], b[1], b[2]);
	}

	public static Normal3 crossFloat(Tuple3Base a, Tuple3Base b) {
		return new Normal3(cross(a, b));
	}

	public static Ray3d crossProduct(Tuple3Base a, Tuple3Base b) {
		return cross(a, b);
	}

	/**
	 * The unit normal of the plane through the origin that holds both position vectors, or null
	 * when they are parallel.
	 */
	public static Ray3d planeNormal(Tuple3Base a, Tuple3Base b) {
		Ray3d n = cross(a, b);
		if (n.length() < EPSILON) {
			return null;
		}
		n.normalize();
		return n;
	}

	/**
	 * The unit vector of b minus a made perpendicular to a: with a the reference direction, the
	 * direction in the plane of a and b that is at right angles to a. Null when b is parallel to a.
	 */
	public static Ray3d perpendicular(Tuple3Base a, Tuple3Base b) {
		Ray3d ua = unit(a);
		if (ua == null) {
			return null;
		}
		Ray3d result = new Ray3d(b.getXDouble(), b.getYDouble(), b.getZDouble());
		result.scaleAdd(-result.dot(ua), ua, result);
		if (result.length() < EPSILON) {
			return null;
		}
		result.normalize();
		return result;
	}

	/**
	 * A unit vector perpendicular to the normal, taken from the reference axis (projected into the
	 * plane of the normal). When the reference is parallel to the normal, another world axis is
	 * used.
	 *
	 * @param normalize whether the normal is normalized first
	 */
	public static Ray3d orthogonalAxis(Tuple3Base reference, Vector3Base normal, boolean normalize) {
		Ray3d n = new Ray3d(normal.getXDouble(), normal.getYDouble(), normal.getZDouble());
		if (normalize || Math.abs(n.length() - 1.0) > 1.0e-9) {
			n.normalize();
		}
		Ray3d axis = new Ray3d(reference.getXDouble(), reference.getYDouble(), reference.getZDouble());
		axis.scaleAdd(-axis.dot(n), n, axis);
		if (axis.length() < 1.0e-9) {
			Vector3Double[] basis = Frame2.basisFor(n, false);
			return basis == null ? new Ray3d(1.0, 0.0, 0.0) : new Ray3d(basis[0]);
		}
		axis.normalize();
		return axis;
	}

	// ----------------------------------------------------------------------
	// lengths and directions
	// ----------------------------------------------------------------------

	public static double lengthOf(Tuple3Base v) {
		return Math.sqrt(lengthSquared(v));
	}

	public static double lengthSquared(Tuple3Base v) {
		return dot(v, v);
	}

	public static Ray3d negate(Tuple3Base v) {
		return new Ray3d(-v.getXDouble(), -v.getYDouble(), -v.getZDouble());
	}

	public static Normal3 scaled(Vector3Float v, float factor) {
		return new Normal3(v.x * factor, v.y * factor, v.z * factor);
	}

	public static Vector2Double scaleVector(Vector2Double v, double factor) {
		return new Vector2Double(v.x * factor, v.y * factor);
	}

	private static Ray3d unit(Tuple3Base v) {
		Ray3d r = new Ray3d(v.getXDouble(), v.getYDouble(), v.getZDouble());
		double length = r.length();
		if (length < EPSILON) {
			return null;
		}
		r.scale(1.0 / length);
		return r;
	}

	/** b minus a. */
	public static Ray3d difference(Tuple3Base b, Tuple3Base a) {
		return new Ray3d(b.getXDouble() - a.getXDouble(), b.getYDouble() - a.getYDouble(), b.getZDouble() - a.getZDouble());
	}

	/** b minus a. */
	public static Vector2Double difference(MutablePoint2d b, MutablePoint2d a) {
		return new Vector2Double(b.x - a.x, b.y - a.y);
	}

	/** b minus a in float precision. */
	public static Normal3 subtract(MutablePoint3f b, MutablePoint3f a) {
		return new Normal3(b.x - a.x, b.y - a.y, b.z - a.z);
	}

	/** b minus a. */
	public static Ray3d subtract(Tuple3Base b, Tuple3Base a) {
		return difference(b, a);
	}

	/** The vector from a to b. */
	public static Ray3d vectorBetween(Tuple3Base a, Tuple3Base b) {
		return difference(b, a);
	}

	/** The 2D vector from a to b. */
	public static Vector2Double vectorBetween(MutablePoint2d a, Distanceable b) {
		return new Vector2Double(b.getXDouble() - a.x, b.getYDouble() - a.y);
	}

	/** The unit direction from a to b; the zero vector when they coincide. */
	public static Ray3d direction(Tuple3Base a, Tuple3Base b) {
		return directionBetween(a.getXDouble(), a.getYDouble(), a.getZDouble(), b.getXDouble(), b.getYDouble(),
				b.getZDouble());
	}

	/** The unit direction from a to b in float precision. */
	public static Normal3 direction(MutablePoint3f a, MutablePoint3f b) {
		return new Normal3(direction((Tuple3Base) a, (Tuple3Base) b));
	}

	/** Reads a[0..2] and b[0..2]. */
	public static Ray3d direction(double[] a, double[] b) {
		return directionBetween(a[0], a[1], a[2], b[0], b[1], b[2]);
	}

	public static Ray3d direction(double ax, double ay, double az, double bx, double by, double bz) {
		return directionBetween(ax, ay, az, bx, by, bz);
	}

	public static Ray3d directionBetween(double ax, double ay, double az, double bx, double by, double bz) {
		Ray3d d = new Ray3d(bx - ax, by - ay, bz - az);
		double length = d.length();
		if (length > EPSILON) {
			d.scale(1.0 / length);
		}
		return d;
	}

	/** The unit direction from a to b in float precision. */
	public static Normal3 directionBetween(MutablePoint3f a, MutablePoint3f b) {
		return direction(a, b);
	}

	public static Ray3d directionFrom(Tuple3Base a, Tuple3Base b) {
		return direction(a, b);
	}

	public static Ray3d directionTo(Tuple3Base a, Tuple3Base b) {
		return direction(a, b);
	}

	public static Ray3d between(Tuple3Base a, Tuple3Base b) {
		return direction(a, b);
	}

	/** The unit direction from a to b in float precision. */
	public static Normal3 normal(Tuple3Base a, Tuple3Base b) {
		return new Normal3(direction(a, b));
	}

	public static Normal3 normalFromPoints(Tuple3Base a, Tuple3Base b) {
		return normal(a, b);
	}

	/** The vector from the first point to the second, or null when they coincide. */
	public static Ray3d separation(Tuple3Base a, Tuple3Base b) {
		Ray3d d = difference(b, a);
		return d.length() < EPSILON ? null : d;
	}

	/**
	 * The vector from (x0, y0, z0) to (x1, y1, z1), or null when the points coincide.
	 */
	public static Ray3d offsetTo(double x0, double y0, double z0, double x1, double y1, double z1) {
		Ray3d d = new Ray3d(x1 - x0, y1 - y0, z1 - z0);
		return d.length() < EPSILON ? null : d;
	}

	/** The component of v along the direction. */
	public static Ray3d projectOnto(Tuple3Base v, Tuple3Base direction, boolean normalize) {
		Ray3d d = new Ray3d(direction.getXDouble(), direction.getYDouble(), direction.getZDouble());
		double lengthSquared = d.lengthSquared();
		if (lengthSquared < EPSILON) {
			return new Ray3d(0.0, 0.0, 0.0);
		}
		double t = dot(v, d) / lengthSquared;
		d.scale(t);
		if (normalize && d.length() > EPSILON) {
			d.normalize();
		}
		return d;
	}

	/**
	 * Whether the two directions make an angle whose cosine is at least the given one; with
	 * eitherWay the opposite direction counts too. A zero vector is never aligned.
	 */
	public static boolean isAligned(Tuple3Base a, Tuple3Base b, double cosine, boolean eitherWay) {
		double la = lengthOf(a);
		double lb = lengthOf(b);
		if (la < EPSILON || lb < EPSILON) {
			return false;
		}
		double c = dot(a, b) / (la * lb);
		return (eitherWay ? Math.abs(c) : c) >= cosine;
	}

	public static boolean withinAngle(Tuple3Base a, Tuple3Base b, double cosine, boolean eitherWay) {
		return isAligned(a, b, cosine, eitherWay);
	}

	public static boolean isParallel(double ax, double ay, double az, double bx, double by, double bz, double cosine,
			boolean eitherWay) {
		return isAligned(new Ray3d(ax, ay, az), new Ray3d(bx, by, bz), cosine, eitherWay);
	}

	/**
	 * Whether two unit directions are the same within a small tolerance; with hemisphereOnly the
	 * opposite direction counts as the same too.
	 */
	public static boolean equalsWithin(Vector3Float a, Vector3Float b, boolean hemisphereOnly) {
		if (a.epsilonEquals(b, FACE_TOLERANCE)) {
			return true;
		}
		return hemisphereOnly && Math.abs(a.x + b.x) <= FACE_TOLERANCE && Math.abs(a.y + b.y) <= FACE_TOLERANCE
				&& Math.abs(a.z + b.z) <= FACE_TOLERANCE;
	}

	/**
	 * Turns the unit normal onto the nearest world axis (keeping its sign) when it lies within the
	 * tolerance of it, component-wise.
	 */
	public static void snapNormal(Vector3Double normal, double tolerance) {
		double ax = Math.abs(normal.x);
		double ay = Math.abs(normal.y);
		double az = Math.abs(normal.z);
		if (ax >= ay && ax >= az) {
			if (ay <= tolerance && az <= tolerance) {
				normal.set(Math.signum(normal.x), 0.0, 0.0);
			}
		} else if (ay >= az) {
			if (ax <= tolerance && az <= tolerance) {
				normal.set(0.0, Math.signum(normal.y), 0.0);
			}
		} else if (ax <= tolerance && ay <= tolerance) {
			normal.set(0.0, 0.0, Math.signum(normal.z));
		}
	}

	// ----------------------------------------------------------------------
	// distances
	// ----------------------------------------------------------------------

	public static double distanceSquared(double ax, double ay, double az, double bx, double by, double bz) {
		double dx = bx - ax;
		double dy = by - ay;
		double dz = bz - az;
		return dx * dx + dy * dy + dz * dz;
	}

	public static double distance(double ax, double ay, double az, double bx, double by, double bz) {
		return Math.sqrt(distanceSquared(ax, ay, az, bx, by, bz));
	}

	public static double distance6(double ax, double ay, double az, double bx, double by, double bz) {
		return distance(ax, ay, az, bx, by, bz);
	}

	public static double distanceTo(double ax, double ay, double az, double bx, double by, double bz) {
		return distance(ax, ay, az, bx, by, bz);
	}

	public static double pointDistance(double ax, double ay, double az, double bx, double by, double bz) {
		return distance(ax, ay, az, bx, by, bz);
	}

	public static double distanceSquared(Tuple3Base a, Tuple3Base b) {
		return distanceSquared(a.getXDouble(), a.getYDouble(), a.getZDouble(), b.getXDouble(), b.getYDouble(),
				b.getZDouble());
	}

	public static double distance(Tuple3Base a, Tuple3Base b) {
		return Math.sqrt(distanceSquared(a, b));
	}

	public static double distanceBetween(Tuple3Base a, Tuple3Base b) {
		return distance(a, b);
	}

	public static double distanceTo(Tuple3Base a, Tuple3Base b) {
		return distance(a, b);
	}

	/**
	 * Whether the two points (a[0..2] and b[0..2]) are the same within a small tolerance per
	 * component.
	 */
	public static boolean samePoint(double[] a, double[] b) {
		return Math.abs(a[0] - b[0]) <= 1.0e-9 && Math.abs(a[1] - b[1]) <= 1.0e-9 && Math.abs(a[2] - b[2]) <= 1.0e-9;
	}

	/** The distance between two 2D points. */
	public static double distance(Distanceable a, Distanceable b) {
		double dx = b.getXDouble() - a.getXDouble();
		double dy = b.getYDouble() - a.getYDouble();
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** The distance of the point from the line through the given point along the given axis. */
	public static double distanceToAxis(Tuple3Base p, Tuple3Base axisPoint, Tuple3Base axis) {
		Ray3d d = difference(p, axisPoint);
		double length = lengthOf(axis);
		if (length < EPSILON) {
			return d.length();
		}
		return cross(d, axis).length() / length;
	}

	/**
	 * The distance of the movement from p0 to p1 from the axis direction: the length of the part of
	 * the movement perpendicular to the axis.
	 */
	public static double axisDistance(double x0, double y0, double z0, double x1, double y1, double z1, double ax,
			double ay, double az) {
		return distanceToAxis(new Ray3d(x1, y1, z1), new Ray3d(x0, y0, z0), new Ray3d(ax, ay, az));
	}

	/**
	 * The signed distance of the point from the plane through planePoint with the given normal,
	 * positive on the side the normal points to.
	 */
	public static double signedDistance(Tuple3Base p, Tuple3Base planePoint, Tuple3Base normal) {
		double length = lengthOf(normal);
		if (length < EPSILON) {
			return 0.0;
		}
		return dot(difference(p, planePoint), normal) / length;
	}

	/**
	 * The signed distance of the point from the plane through the centre with the given unit
	 * normal.
	 */
	public static double sphereResidual(double x, double y, double z, double cx, double cy, double cz, double nx,
			double ny, double nz) {
		return dot(x - cx, y - cy, z - cz, nx, ny, nz);
	}

	/**
	 * The value of the plane equation (a, b, c, d) at the point: its signed distance from the plane
	 * when (a, b, c) is a unit normal.
	 */
	public static double distanceToPlane(double x, double y, double z, Vector4Double plane) {
		return plane.x * x + plane.y * y + plane.z * z + plane.w;
	}

	// ----------------------------------------------------------------------
	// points along directions
	// ----------------------------------------------------------------------

	/** p + v. */
	public static Point3 add(Tuple3Base p, Tuple3Base v) {
		return addScaled(p, v, 1.0);
	}

	/** p + s * v. */
	public static Point3 addScaled(Tuple3Base p, Tuple3Base v, double s) {
		return new Point3(p.getXDouble() + s * v.getXDouble(), p.getYDouble() + s * v.getYDouble(),
				p.getZDouble() + s * v.getZDouble());
	}

	public static Point3 advance(Tuple3Base p, Tuple3Base direction, double distance) {
		return addScaled(p, direction, distance);
	}

	public static Point3 pointAlong(Tuple3Base p, Tuple3Base direction, double distance) {
		return addScaled(p, direction, distance);
	}

	/** p + distance * direction in float precision. */
	public static Vector3 pointAlong(MutablePoint3f p, Vector3Float direction, double distance) {
		return new Vector3(addScaled(p, direction, distance));
	}

	public static Point3 offset(Tuple3Base p, Tuple3Base direction, double distance) {
		return addScaled(p, direction, distance);
	}

	public static Point3 offsetPoint(Tuple3Base p, Tuple3Base direction, double distance) {
		return addScaled(p, direction, distance);
	}

	public static Point3 offsetPoint(Tuple3Base p, Tuple3Base v) {
		return add(p, v);
	}

	public static Point3 offsetAlong(Tuple3Base p, Tuple3Base v) {
		return add(p, v);
	}

	public static Point3 offsetAlong(Point3 p, Tuple3Base direction, double distance) {
		return addScaled(p, direction, distance);
	}

	/** p + distance * direction in float precision. */
	public static Vector3 offsetAlong(MutablePoint3f p, Tuple3Base direction, double distance) {
		return new Vector3(addScaled(p, direction, distance));
	}

	/** p + distance * normal in float precision. */
	public static Vector3 offsetAlongNormal(MutablePoint3f p, Tuple3Base normal, double distance) {
		return offsetAlong(p, normal, distance);
	}

	public static Point3 shift(Tuple3Base p, Tuple3Base direction, double distance) {
		return addScaled(p, direction, distance);
	}

	public static Point3 translate(Tuple3Base p, Tuple3Base v) {
		return add(p, v);
	}

	/** The point the vector reaches from the start point. */
	public static Point3 intersect(Tuple3Base start, Tuple3Base v) {
		return add(start, v);
	}

	/** The point a + t * (b - a). */
	public static Point3 lerp(Tuple3Base a, Tuple3Base b, double t) {
		return new Point3(a.getXDouble() + t * (b.getXDouble() - a.getXDouble()),
				a.getYDouble() + t * (b.getYDouble() - a.getYDouble()),
				a.getZDouble() + t * (b.getZDouble() - a.getZDouble()));
	}

	public static Point3 midpoint(Tuple3Base a, Tuple3Base b) {
		return lerp(a, b, 0.5);
	}

	public static Vector3 midpoint(MutablePoint3f a, MutablePoint3f b) {
		return new Vector3(lerp(a, b, 0.5));
	}

	public static Vector3 floatMidpoint(MutablePoint3f a, MutablePoint3f b) {
		return midpoint(a, b);
	}

	public static MutablePoint2d midpoint(MutablePoint2d a, MutablePoint2d b) {
		return new MutablePoint2d(0.5 * (a.x + b.x), 0.5 * (a.y + b.y));
	}

	public static MutablePoint2d centerOf(MutablePoint2d a, MutablePoint2d b) {
		return midpoint(a, b);
	}

	/**
	 * The point turned about the vertical (Z) axis through the centre by the angle in radians.
	 */
	public static Point3 rotateAround(Tuple3Base p, Tuple3Base centre, double angle) {
		double dx = p.getXDouble() - centre.getXDouble();
		double dy = p.getYDouble() - centre.getYDouble();
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		return new Point3(centre.getXDouble() + c * dx - s * dy, centre.getYDouble() + s * dx + c * dy, p.getZDouble());
	}

	// ----------------------------------------------------------------------
	// projections and intersections
	// ----------------------------------------------------------------------

	/**
	 * The parameter t at which the line p + t * d meets the plane through q with normal n, or NaN
	 * when the line is parallel to the plane.
	 */
	private static double lineParameter(double px, double py, double pz, double dx, double dy, double dz, double qx,
			double qy, double qz, double nx, double ny, double nz) {
		double denominator = dot(dx, dy, dz, nx, ny, nz);
		if (Math.abs(denominator) < EPSILON) {
			return Double.NaN;
		}
		return dot(qx - px, qy - py, qz - pz, nx, ny, nz) / denominator;
	}

	/**
	 * Where the line through the point p with the direction d meets the plane through q with the
	 * normal n, or null when the line is parallel to the plane.
	 */
	public static Point3 linePlaneIntersection(double qx, double qy, double qz, double nx, double ny, double nz,
			double px, double py, double pz, double dx, double dy, double dz) {
		double t = lineParameter(px, py, pz, dx, dy, dz, qx, qy, qz, nx, ny, nz);
		if (Double.isNaN(t)) {
			return null;
		}
		return new Point3(px + t * dx, py + t * dy, pz + t * dz);
	}

	/**
	 * Where the line from the eye through the point meets the plane through q with normal n (a
	 * central projection of the point onto the plane), or null when that line is parallel to the
	 * plane.
	 */
	public static Point3 intersectLinePlane(double x, double y, double z, double qx, double qy, double qz, double nx,
			double ny, double nz, double ex, double ey, double ez) {
		return linePlaneIntersection(qx, qy, qz, nx, ny, nz, ex, ey, ez, x - ex, y - ey, z - ez);
	}

	/**
	 * Like {@link #intersectLinePlane}, written into the result; returns false (and leaves the
	 * result) when the line is parallel to the plane.
	 */
	public static boolean intersectLinePlaneTo(double x, double y, double z, double qx, double qy, double qz, double nx,
			double ny, double nz, double ex, double ey, double ez, MutablePoint3d result) {
		Point3 p = intersectLinePlane(x, y, z, qx, qy, qz, nx, ny, nz, ex, ey, ez);
		if (p == null) {
			return false;
		}
		result.set(p);
		return true;
	}

	public static Point3 mapPoint(double x, double y, double z, double qx, double qy, double qz, double nx, double ny,
			double nz, double ex, double ey, double ez) {
		return intersectLinePlane(x, y, z, qx, qy, qz, nx, ny, nz, ex, ey, ez);
	}

	/**
	 * Like {@link #intersectLinePlane}, written into the result (left as it is when the line is
	 * parallel to the plane).
	 */
	public static void transformInto(double x, double y, double z, double qx, double qy, double qz, double nx,
			double ny, double nz, double ex, double ey, double ez, MutablePoint3d result) {
		intersectLinePlaneTo(x, y, z, qx, qy, qz, nx, ny, nz, ex, ey, ez, result);
	}

	/**
	 * Where the line (p, d) meets the plane (q, n), or null when it is parallel to the plane.
	 */
	public static Point3 intersectPlane(Tuple3Base q, Tuple3Base n, Tuple3Base p, Tuple3Base d) {
		return linePlaneIntersection(q.getXDouble(), q.getYDouble(), q.getZDouble(), n.getXDouble(), n.getYDouble(),
				n.getZDouble(), p.getXDouble(), p.getYDouble(), p.getZDouble(), d.getXDouble(), d.getYDouble(),
				d.getZDouble());
	}

	public static Point3 projectOrigin(Tuple3Base q, Tuple3Base n, Tuple3Base p, Tuple3Base d) {
		return intersectPlane(q, n, p, d);
	}

	/**
	 * The distance along the line (p, d), in units of d, to where it meets the plane (q, n); NaN
	 * when it is parallel to the plane.
	 */
	public static double intersectDistance(Tuple3Base p, Tuple3Base d, Tuple3Base q, Tuple3Base n) {
		return lineParameter(p.getXDouble(), p.getYDouble(), p.getZDouble(), d.getXDouble(), d.getYDouble(),
				d.getZDouble(), q.getXDouble(), q.getYDouble(), q.getZDouble(), n.getXDouble(), n.getYDouble(),
				n.getZDouble());
	}

	/**
	 * Where the line (p, d) meets the plane (q, n), or null when it is parallel to it; with
	 * forwardOnly, also null when the plane lies behind p.
	 */
	public static Point3 intersectPoint(Tuple3Base p, Tuple3Base d, Tuple3Base q, Tuple3Base n, boolean forwardOnly) {
		double t = intersectDistance(p, d, q, n);
		if (Double.isNaN(t) || (forwardOnly && t < 0.0)) {
			return null;
		}
		return addScaled(p, d, t);
	}

	/**
	 * Where the line from p along d meets the plane through q with normal d (the plane facing the
	 * line): the foot of q on the line.
	 */
	public static Point3 rayEnd(Tuple3Base p, Tuple3Base d, Tuple3Base q, Tuple3Base n) {
		Point3 hit = intersectPoint(p, d, q, n, false);
		return hit != null ? hit : new Point3(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	/**
	 * The projection of the point onto the plane through planePoint with the given normal.
	 *
	 * @param normalize whether the normal is normalized first; otherwise it is used as given,
	 *                  which assumes unit length
	 */
	public static Point3 projectOntoPlane(Tuple3Base p, Tuple3Base planePoint, Tuple3Base normal, boolean normalize) {
		Ray3d n = new Ray3d(normal.getXDouble(), normal.getYDouble(), normal.getZDouble());
		if (normalize) {
			if (n.length() < EPSILON) {
				return new Point3(p.getXDouble(), p.getYDouble(), p.getZDouble());
			}
			n.normalize();
		}
		double s = dot(difference(p, planePoint), n);
		return addScaled(p, n, -s);
	}

	public static Vector3 projectOntoPlane(MutablePoint3f p, MutablePoint3f planePoint, Vector3Float normal,
			boolean normalize) {
		return new Vector3(projectOntoPlane((Tuple3Base) p, (Tuple3Base) planePoint, (Tuple3Base) normal, normalize));
	}

	public static Point3 projectToPlane(Tuple3Base p, Tuple3Base planePoint, Tuple3Base normal, boolean normalize) {
		return projectOntoPlane(p, planePoint, normal, normalize);
	}

	/**
	 * Where the line (p, d) meets the plane (q, n), or null when it is parallel to it.
	 */
	public static Point3 projectOntoPlane(Tuple3Base q, Vector3Base n, Tuple3Base p, Vector3Base d) {
		return intersectPlane(q, n, p, d);
	}

	/**
	 * The projection of the point onto the plane through the origin with the given normal.
	 */
	public static Point3 projectOntoPlane(Tuple3Base p, Tuple3Base normal) {
		return projectOntoPlane(p, new Point3(0.0, 0.0, 0.0), normal, true);
	}

	/**
	 * The projection of the point onto the plane through planePoint with the given normal, also
	 * written into the result when one is given.
	 */
	public static Point3 projectPoint(MutablePoint3d p, MutablePoint3d planePoint, Vector3Double normal,
			MutablePoint3d result) {
		Point3 projected = projectOntoPlane(p, planePoint, normal, true);
		if (result != null) {
			result.set(projected);
		}
		return projected;
	}

	/**
	 * The foot of the point on the line through linePoint along the direction; with forwardOnly,
	 * feet behind linePoint are moved to linePoint.
	 */
	public static Point3 projectPoint(MutablePoint3d linePoint, MutablePoint3d p, Vector3Double direction,
			boolean forwardOnly) {
		double lengthSquared = direction.lengthSquared();
		if (lengthSquared < EPSILON) {
			return new Point3(linePoint);
		}
		double t = dot(difference(p, linePoint), direction) / lengthSquared;
		if (forwardOnly && t < 0.0) {
			t = 0.0;
		}
		return addScaled(linePoint, direction, t);
	}

	/**
	 * Where the line from p along d meets the plane (q, n), or null when it is parallel to it.
	 */
	public static Point3 projectPoint(Tuple3Base q, Vector3Base n, Tuple3Base p, Vector3Base d) {
		return intersectPlane(q, n, p, d);
	}

	/**
	 * The point of the first line (p1, d1) closest to the second line (p2, d2); when the lines are
	 * parallel, the foot of p2 on the first line. Null when d1 is the zero vector.
	 */
	public static Point3 closestPoint(Tuple3Base p1, Tuple3Base d1, Tuple3Base p2, Tuple3Base d2) {
		double t = closestParameter(p1, d1, p2, d2);
		return Double.isNaN(t) ? null : addScaled(p1, d1, t);
	}

	private static double closestParameter(Tuple3Base p1, Tuple3Base d1, Tuple3Base p2, Tuple3Base d2) {
		double a = dot(d1, d1);
		if (a < EPSILON) {
			return Double.NaN;
		}
		Ray3d w = difference(p1, p2);
		double b = dot(d1, d2);
		double c = dot(d2, d2);
		double d = dot(d1, w);
		double e = dot(d2, w);
		double denominator = a * c - b * b;
		if (Math.abs(denominator) < EPSILON * Math.max(1.0, a * c)) {
			return -d / a;
		}
		return (b * e - c * d) / denominator;
	}

	/**
	 * The point where the two lines meet: the middle of their closest points. Null when they are
	 * parallel, or, with mustMeet, when they pass each other further apart than a small tolerance.
	 */
	public static Point3 lineIntersection(Tuple3Base p1, Tuple3Base d1, Tuple3Base p2, Tuple3Base d2, boolean mustMeet) {
		Ray3d n = cross(d1, d2);
		if (n.length() < EPSILON) {
			return null;
		}
		Point3 a = closestPoint(p1, d1, p2, d2);
		Point3 b = closestPoint(p2, d2, p1, d1);
		if (a == null || b == null) {
			return null;
		}
		if (mustMeet && a.distance(b) > 1.0e-6) {
			return null;
		}
		return midpoint(a, b);
	}

	public static Point3 lineIntersection(Tuple3Base p1, Tuple3Base d1, Tuple3Base p2, Tuple3Base d2) {
		return lineIntersection(p1, d1, p2, d2, false);
	}

	public static Point3 intersectLines(Tuple3Base p1, Tuple3Base d1, Tuple3Base p2, Tuple3Base d2, boolean mustMeet) {
		return lineIntersection(p1, d1, p2, d2, mustMeet);
	}

	/**
	 * Where the axis (a, u) meets the plane through p with the normal d: returns the parameter along
	 * the axis, in units of u, and writes the axis point into the result.
	 */
	public static double intersectLineParameter(double px, double py, double pz, double dx, double dy, double dz,
			double ax, double ay, double az, double ux, double uy, double uz, MutablePoint3d result) {
		double t = lineParameter(ax, ay, az, ux, uy, uz, px, py, pz, dx, dy, dz);
		if (Double.isNaN(t)) {
			t = 0.0;
		}
		result.set(ax + t * ux, ay + t * uy, az + t * uz);
		return t;
	}

	/**
	 * The signed distance from the line's point to the plane (q, n), positive when the plane lies
	 * ahead of the point along n (so the point plus that distance times the unit normal is on the
	 * plane), and, written into the result, the point where the line meets the plane (the line's
	 * point when it is parallel to the plane).
	 */
	public static double signedDistance(double qx, double qy, double qz, double nx, double ny, double nz, double px,
			double py, double pz, double dx, double dy, double dz, MutablePoint3d result) {
		double length = Math.sqrt(dot(nx, ny, nz, nx, ny, nz));
		double distance = length < EPSILON ? 0.0 : dot(qx - px, qy - py, qz - pz, nx, ny, nz) / length;
		Point3 hit = linePlaneIntersection(qx, qy, qz, nx, ny, nz, px, py, pz, dx, dy, dz);
		if (hit != null) {
			result.set(hit);
		} else {
			result.set(px, py, pz);
		}
		return distance;
	}

	/** The ray from a towards b: its unit direction. */
	public static Ray3d rayBetween(Tuple3Base a, Tuple3Base b) {
		return direction(a, b);
	}

	// ----------------------------------------------------------------------
	// transforms
	// ----------------------------------------------------------------------

	/**
	 * The world-to-eye transform of a camera at the eye looking along forward with the given up
	 * direction: in eye space the camera looks along -Z with Y up.
	 */
	public static Matrix4Double lookAt(Tuple3Base eye, Tuple3Base forward, Tuple3Base up) {
		Ray3d f = unit(forward);
		if (f == null) {
			f = new Ray3d(0.0, 1.0, 0.0);
		}
		Ray3d s = cross(f, up);
		if (s.length() < EPSILON) {
			s = cross(f, Math.abs(f.z) < 0.9 ? new Ray3d(0.0, 0.0, 1.0) : new Ray3d(0.0, 1.0, 0.0));
		}
		s.normalize();
		Ray3d u = cross(s, f);
		Matrix4Double m = new Matrix4Double();
		m.setIdentity();
		m.setRow(0, s.x, s.y, s.z, -dot(s, eye));
		m.setRow(1, u.x, u.y, u.z, -dot(u, eye));
		m.setRow(2, -f.x, -f.y, -f.z, dot(f, eye));
		return m;
	}

	/**
	 * The world-to-eye transform of a camera at the eye looking at the centre.
	 */
	public static Matrix4Double buildTransform(Tuple3Base eye, Tuple3Base up, Tuple3Base centre) {
		return lookAt(eye, difference(centre, eye), up);
	}

	/**
	 * The vector turned by the rotation that carries the world Z axis onto the normal (the
	 * shortest turn).
	 */
	public static Vector3 transform(MutablePoint3f v, Vector3Float normal) {
		Ray3d n = unit(normal);
		Vector3 result = new Vector3(v);
		if (n == null) {
			return result;
		}
		Vector4Double turn = TransformUtil.rotationBetween(new Ray3d(0.0, 0.0, 1.0), n);
		if (turn == null) {
			if (n.z < 0.0) {
				result.set(result.x, -result.y, -result.z);
			}
			return result;
		}
		Ray3d turned = TransformUtil.rotateAbout(result, new Ray3d(turn.x, turn.y, turn.z), turn.w);
		result.set(turned);
		return result;
	}

	/**
	 * The axis a direction property is picked along: U for a key of an X axis, V for a Y axis, else W
	 * (a normal), read from the end of the key's name.
	 */
	public static Axis toTarget(PropertyKey3 key) {
		String name = key == null ? "" : key.name();
		if (name.endsWith("X") || name.endsWith("U")) {
			return Axis.U;
		}
		if (name.endsWith("Y") || name.endsWith("V")) {
			return Axis.V;
		}
		return Axis.W;
	}
}
