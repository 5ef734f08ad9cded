package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Vector2Double;
import geometry.Vector3Double;

/**
 * Points, lines and segments: closest points, distances and crossings.
 */
public final class LineMath {
	private static final double EPSILON = 1.0e-12;

	private LineMath() {
	}

	/**
	 * The parameter t in [0, 1] of the point of the segment a-b (a + t * (b - a)) closest to p, the
	 * squared segment length being given.
	 */
	public static double segmentParameter(double px, double py, double pz, double ax, double ay, double az, double bx,
			double by, double bz, double lengthSquared) {
		if (lengthSquared < EPSILON) {
			return 0.0;
		}
		double t = Geometry2.dot(px - ax, py - ay, pz - az, bx - ax, by - ay, bz - az) / lengthSquared;
		return Math.max(0.0, Math.min(1.0, t));
	}

	/** Like {@link #segmentParameter}, for the segment a[0..2]-b[0..2]. */
	public static double closestParameter(double px, double py, double pz, double[] a, double[] b) {
		return segmentParameter(px, py, pz, a[0], a[1], a[2], b[0], b[1], b[2],
				Geometry2.distanceSquared(a[0], a[1], a[2], b[0], b[1], b[2]));
	}

	/** The squared distance of p from the segment a-b. */
	public static double segmentDistanceSquared(double px, double py, double pz, double ax, double ay, double az,
			double bx, double by, double bz) {
		double t = segmentParameter(px, py, pz, ax, ay, az, bx, by, bz, Geometry2.distanceSquared(ax, ay, az, bx, by, bz));
		return Geometry2.distanceSquared(px, py, pz, ax + t * (bx - ax), ay + t * (by - ay), az + t * (bz - az));
	}

	/** The distance of the 2D point p from the segment a-b. */
	public static double segmentDistance(double px, double py, double ax, double ay, double bx, double by) {
		return Math.sqrt(segmentDistanceSquared(px, py, 0.0, ax, ay, 0.0, bx, by, 0.0));
	}

	/** The distance of p from the line through a and b (from a when they coincide). */
	public static double distanceToLine(double px, double py, double pz, double ax, double ay, double az, double bx,
			double by, double bz) {
		double lengthSquared = Geometry2.distanceSquared(ax, ay, az, bx, by, bz);
		if (lengthSquared < EPSILON) {
			return Geometry2.distance(px, py, pz, ax, ay, az);
		}
		double t = Geometry2.dot(px - ax, py - ay, pz - az, bx - ax, by - ay, bz - az) / lengthSquared;
		return Geometry2.distance(px, py, pz, ax + t * (bx - ax), ay + t * (by - ay), az + t * (bz - az));
	}

	/** Whether the 2D segments 1-2 and 3-4 share a point. */
	public static boolean segmentsIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
			double y4) {
		double d1 = orientation(x3, y3, x4, y4, x1, y1);
		double d2 = orientation(x3, y3, x4, y4, x2, y2);
		double d3 = orientation(x1, y1, x2, y2, x3, y3);
		double d4 = orientation(x1, y1, x2, y2, x4, y4);
		if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
			return true;
		}
		return (d1 == 0 && onSegment(x3, y3, x4, y4, x1, y1)) || (d2 == 0 && onSegment(x3, y3, x4, y4, x2, y2))
				|| (d3 == 0 && onSegment(x1, y1, x2, y2, x3, y3)) || (d4 == 0 && onSegment(x1, y1, x2, y2, x4, y4));
	}

	private static double orientation(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}

	private static boolean onSegment(double ax, double ay, double bx, double by, double px, double py) {
		return px >= Math.min(ax, bx) && px <= Math.max(ax, bx) && py >= Math.min(ay, by) && py <= Math.max(ay, by);
	}

	/**
	 * Whether the ray from (x, y) along the ray direction crosses the edge from p0 along the unit
	 * edge direction over the edge length. A crossing exactly at the edge's end counts only when
	 * asked, so that a ray through a shared corner is counted once; the tolerance widens the edge at
	 * its start.
	 */
	public static boolean rayCrosses(double x, double y, Vector2Double ray, MutablePoint2d p0, MutablePoint2d p1,
			Vector2Double edge, Double edgeLength, boolean includeEnd, double tolerance) {
		double denominator = ray.x * edge.y - ray.y * edge.x;
		if (Math.abs(denominator) < EPSILON) {
			return false;
		}
		double wx = p0.x - x;
		double wy = p0.y - y;
		// x + t * ray = p0 + s * edge
		double t = (wx * edge.y - wy * edge.x) / denominator;
		double s = (wx * ray.y - wy * ray.x) / denominator;
		double length = edgeLength != null ? edgeLength.doubleValue() : Math.hypot(p1.x - p0.x, p1.y - p0.y);
		if (t < 0.0) {
			return false;
		}
		return s >= -tolerance && (includeEnd ? s <= length : s < length);
	}

	/**
	 * Whether the ray from p along r crosses the edge from a along the unit edge direction e over
	 * the edge length, in the x-y plane (the z components are not used). A crossing exactly at the
	 * edge's end counts only when asked, so that a ray through a shared corner is counted once;
	 * directions closer to parallel than the tolerance never cross.
	 */
	public static boolean rayHitsSegment(double px, double py, double pz, double rx, double ry, double rz, double ax,
			double ay, double az, double bx, double by, double bz, double ex, double ey, double ez, double length,
			boolean includeEnd, double tolerance) {
		double denominator = rx * ey - ry * ex;
		if (Math.abs(denominator) < tolerance) {
			return false;
		}
		double wx = ax - px;
		double wy = ay - py;
		double t = (wx * ey - wy * ex) / denominator;
		double s = (wx * ry - wy * rx) / denominator;
		if (t < 0.0) {
			return false;
		}
		return s >= 0.0 && (includeEnd ? s <= length : s < length);
	}

	/**
	 * Where the ray from the origin along the direction passes the segment a-b within the
	 * thickness, as a point of the segment; null when it passes further away, behind the origin,
	 * or with its squared distance from the origin not below maxDistanceSquared.
	 */
	public static IntersectionResult intersectSegment(double[] a, double[] b, MutablePoint3d origin,
			Vector3Double direction, double thickness, double maxDistanceSquared) {
		double ux = b[0] - a[0];
		double uy = b[1] - a[1];
		double uz = b[2] - a[2];
		double wx = a[0] - origin.x;
		double wy = a[1] - origin.y;
		double wz = a[2] - origin.z;
		double dd = Geometry2.dot(direction.x, direction.y, direction.z, direction.x, direction.y, direction.z);
		double du = Geometry2.dot(direction.x, direction.y, direction.z, ux, uy, uz);
		double uu = Geometry2.dot(ux, uy, uz, ux, uy, uz);
		double dw = Geometry2.dot(direction.x, direction.y, direction.z, wx, wy, wz);
		double uw = Geometry2.dot(ux, uy, uz, wx, wy, wz);
		if (dd < EPSILON || uu < EPSILON) {
			return null;
		}
		double denominator = dd * uu - du * du;
		double s;
		if (Math.abs(denominator) < EPSILON) {
			s = 0.0;
		} else {
			s = (du * dw - dd * uw) / denominator;
		}
		s = Math.max(0.0, Math.min(1.0, s));
		double hx = a[0] + s * ux;
		double hy = a[1] + s * uy;
		double hz = a[2] + s * uz;
		double t = Geometry2.dot(hx - origin.x, hy - origin.y, hz - origin.z, direction.x, direction.y, direction.z) / dd;
		if (t < 0.0) {
			return null;
		}
		double rx = origin.x + t * direction.x;
		double ry = origin.y + t * direction.y;
		double rz = origin.z + t * direction.z;
		if (Geometry2.distance(rx, ry, rz, hx, hy, hz) > thickness) {
			return null;
		}
		if (Geometry2.distanceSquared(origin.x, origin.y, origin.z, hx, hy, hz) >= maxDistanceSquared) {
			return null;
		}
		IntersectionResult hit = new MutableStyle();
		hit.setPosition((float) hx, (float) hy, (float) hz);
		return hit;
	}
}
