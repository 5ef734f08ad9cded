package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;

import java.util.List;

import javafx.util.Pair;

/**
 * Hit tests in screen space: the points (in world coordinates, or in the coordinates of a path key) are
 * projected by the canvas of the view and compared with a pixel position within a radius in pixels.
 */
public final class IndexHit {

	private IndexHit() {
	}

	private static MutablePoint2d screen(Tuple3Base point, Object key, GameHost host) {
		MutablePoint3d world = key != null ? PathKey.toWorld(point, key) : point.toPoint3d();
		return host.project((Tuple3Base) world);
	}

	private static boolean usable(MutablePoint2d p) {
		return p != null && Double.isFinite(p.x) && Double.isFinite(p.y);
	}

	private static double segmentDistance(double x, double y, MutablePoint2d a, MutablePoint2d b) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double lengthSquared = dx * dx + dy * dy;
		double t = lengthSquared == 0 ? 0 : ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared;
		t = Math.max(0, Math.min(1, t));
		double px = a.x + t * dx - x;
		double py = a.y + t * dy - y;
		return Math.sqrt(px * px + py * py);
	}

	/** Pixel distance from (x, y) to the screen position of the world point, or infinity when beyond {@code max}. */
	public static double nearestDistance(int x, int y, MutablePoint3d world, GameHost host, double max) {
		if (world == null || host == null) {
			return Double.POSITIVE_INFINITY;
		}
		MutablePoint2d p = host.project((Tuple3Base) world);
		if (!usable(p)) {
			return Double.POSITIVE_INFINITY;
		}
		double d = Math.hypot(p.x - x, p.y - y);
		return d <= max ? d : Double.POSITIVE_INFINITY;
	}

	/** Same as {@link #nearestDistance} for the point (wx, wy, wz). */
	public static double screenDistance(int x, int y, double wx, double wy, double wz, GameHost host, double max) {
		return nearestDistance(x, y, new MutablePoint3d(wx, wy, wz), host, max);
	}

	/**
	 * The index of the point nearest to (x, y) within {@code radius} pixels, with its distance, or null when
	 * no point is that near.
	 */
	public static Pair<Integer, Double> pick(int x, int y, List<? extends Tuple3Base> points, Object key, GameHost host,
			double radius) {
		if (points == null || host == null) {
			return null;
		}
		int best = -1;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < points.size(); i++) {
			Tuple3Base point = points.get(i);
			if (point == null) {
				continue;
			}
			MutablePoint2d p = screen(point, key, host);
			if (!usable(p)) {
				continue;
			}
			double d = Math.hypot(p.x - x, p.y - y);
			if (d <= radius && d < bestDistance) {
				best = i;
				bestDistance = d;
			}
		}
		return best < 0 ? null : new Pair<>(best, bestDistance);
	}

	/** The index of the vertex nearest to (x, y) within {@code radius} pixels, or -1. */
	public static int nearestVertex(int x, int y, List<? extends Tuple3Base> points, Object key, boolean closed,
			GameHost host, double radius) {
		Pair<Integer, Double> hit = pick(x, y, points, key, host, radius);
		return hit == null ? -1 : hit.getKey();
	}

	/** Same as {@link #nearestVertex}. */
	public static int findNearest(int x, int y, List<? extends Tuple3Base> points, Object key, boolean closed,
			GameHost host, double radius) {
		return nearestVertex(x, y, points, key, closed, host, radius);
	}

	/** Same as {@link #nearestVertex} for an open list of points. */
	public static int find(int x, int y, List<? extends Tuple3Base> points, Object key, GameHost host, double radius) {
		return nearestVertex(x, y, points, key, false, host, radius);
	}

	/**
	 * The index of the edge (from point i to point i + 1, the last one closing the polygon) nearest to
	 * (x, y) within {@code radius} pixels, or -1.
	 */
	public static int nearestEdge(int x, int y, List<? extends Tuple3Base> points, Object key, GameHost host,
			double radius) {
		return edge(x, y, points, key, host, radius, false);
	}

	/** The index of the first edge within {@code radius} pixels of (x, y), or -1. */
	public static int findFirst(int x, int y, List<? extends Tuple3Base> points, Object key, GameHost host,
			double radius) {
		return edge(x, y, points, key, host, radius, true);
	}

	private static int edge(int x, int y, List<? extends Tuple3Base> points, Object key, GameHost host, double radius,
			boolean first) {
		if (points == null || points.size() < 2 || host == null) {
			return -1;
		}
		int n = points.size();
		int best = -1;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < n; i++) {
			Tuple3Base a = points.get(i);
			Tuple3Base b = points.get((i + 1) % n);
			if (a == null || b == null) {
				continue;
			}
			MutablePoint2d pa = screen(a, key, host);
			MutablePoint2d pb = screen(b, key, host);
			if (!usable(pa) || !usable(pb)) {
				continue;
			}
			double d = segmentDistance(x, y, pa, pb);
			if (d <= radius && d < bestDistance) {
				if (first) {
					return i;
				}
				best = i;
				bestDistance = d;
			}
		}
		return best;
	}

	/** The radius in pixels: {@code scale} world units at the anchor, or {@code scale} pixels without one. */
	private static double radius(GameHost host, MutablePoint3d anchor, double scale) {
		return anchor != null ? scale * host.getPixelScale(anchor, null) : scale;
	}

	/** Whether the marker's point lies within its radius of the polyline (closed: with its closing edge). */
	public static boolean testList(MutablePoint3d point, List<MutablePoint3d> points, Object key, boolean closed,
			GameHost host, MutablePoint3d anchor, double scale, Marker2 marker) {
		if (point == null || points == null || points.isEmpty() || host == null) {
			return false;
		}
		MutablePoint2d p = host.project((Tuple3Base) point);
		if (!usable(p)) {
			return false;
		}
		double r = radius(host, anchor, scale);
		if (points.size() == 1) {
			MutablePoint2d q = screen(points.get(0), key, host);
			return usable(q) && Math.hypot(q.x - p.x, q.y - p.y) <= r;
		}
		int n = points.size();
		int edges = closed ? n : n - 1;
		for (int i = 0; i < edges; i++) {
			MutablePoint2d a = screen(points.get(i), key, host);
			MutablePoint2d b = screen(points.get((i + 1) % n), key, host);
			if (usable(a) && usable(b) && segmentDistance(p.x, p.y, a, b) <= r) {
				return true;
			}
		}
		return false;
	}

	/** Whether the two points are within the marker's radius of each other on the screen. */
	public static boolean testPoint(MutablePoint3d shape, MutablePoint3d point, GameHost host, double scale,
			Marker2 marker) {
		if (shape == null || point == null || host == null) {
			return false;
		}
		MutablePoint2d a = host.project((Tuple3Base) shape);
		MutablePoint2d b = host.project((Tuple3Base) point);
		return usable(a) && usable(b) && Math.hypot(a.x - b.x, a.y - b.y) <= scale;
	}

	/**
	 * Whether the marker's point lies on the screen within the rectangle spanned by the two corners, grown
	 * by the marker's radius ({@code inclusive}: the border counts).
	 */
	public static boolean testRange(MutablePoint3d point, MutablePoint3d min, MutablePoint3d max, Object key,
			boolean inclusive, GameHost host, MutablePoint3d anchor, double scale, Marker2 marker) {
		if (point == null || min == null || max == null || host == null) {
			return false;
		}
		MutablePoint2d p = host.project((Tuple3Base) point);
		MutablePoint2d a = screen(min, key, host);
		MutablePoint2d b = screen(max, key, host);
		if (!usable(p) || !usable(a) || !usable(b)) {
			return false;
		}
		double r = radius(host, anchor, scale);
		double x0 = Math.min(a.x, b.x) - r;
		double x1 = Math.max(a.x, b.x) + r;
		double y0 = Math.min(a.y, b.y) - r;
		double y1 = Math.max(a.y, b.y) + r;
		return inclusive ? p.x >= x0 && p.x <= x1 && p.y >= y0 && p.y <= y1
				: p.x > x0 && p.x < x1 && p.y > y0 && p.y < y1;
	}

	/** Same as {@link #testRange} for a filled range: the marker's whole disc must lie inside it. */
	public static boolean testRangeFilled(MutablePoint3d point, MutablePoint3d min, MutablePoint3d max, Object key,
			boolean inclusive, GameHost host, MutablePoint3d anchor, double scale, Marker2 marker) {
		if (point == null || min == null || max == null || host == null) {
			return false;
		}
		MutablePoint2d p = host.project((Tuple3Base) point);
		MutablePoint2d a = screen(min, key, host);
		MutablePoint2d b = screen(max, key, host);
		if (!usable(p) || !usable(a) || !usable(b)) {
			return false;
		}
		double r = radius(host, anchor, scale);
		double x0 = Math.min(a.x, b.x) + r;
		double x1 = Math.max(a.x, b.x) - r;
		double y0 = Math.min(a.y, b.y) + r;
		double y1 = Math.max(a.y, b.y) - r;
		return inclusive ? p.x >= x0 && p.x <= x1 && p.y >= y0 && p.y <= y1
				: p.x > x0 && p.x < x1 && p.y > y0 && p.y < y1;
	}
}
