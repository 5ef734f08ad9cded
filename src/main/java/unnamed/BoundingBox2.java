package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import geometry.MapScale;
import geometry.Matrix4;
import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Tuple3Base;
import geometry.Vector3;
import geometry.Vector3Double;

/**
 * An axis-aligned 3D box that grows as points are included. A new box is empty (invalid) until the
 * first point. It also counts the points added one by one ({@link #hasPoints()}) and keeps a
 * resolution, the sample size of the data it bounds ({@link #setResolution},
 * {@link #getSizeTracker()}).
 * <p>
 * Sizes: width along X, height along Y, depth along Z. The centre is also the box's origin; its
 * position is the minimum corner. Getters return new objects.
 */
public class BoundingBox2 {
	/** Coordinates up to this size (metres) fit in shorts of millimetres. */
	private static final double SHORT_LIMIT = Short.MAX_VALUE / 1000.0;
	/** Coordinates up to this size (metres) keep millimetres in float precision. */
	private static final double FLOAT_LIMIT = (1 << 24) / 1000.0;

	private double minX;
	private double minY;
	private double minZ;
	private double maxX;
	private double maxY;
	private double maxZ;
	private long count;
	private double resolution;

	public BoundingBox2() {
		reset();
	}

	// ----------------------------------------------------------------------
	// static helpers
	// ----------------------------------------------------------------------

	/** Whether the box is not null and holds at least one point. */
	public static boolean isValid(BoundingBox2 box) {
		return box != null && box.isValid();
	}

	public static boolean isValidBox(BoundingBox2 box) {
		return isValid(box);
	}

	/** Whether the box is valid and has a size along at least one axis. */
	public static boolean isNonEmpty(BoundingBox2 box) {
		return isValid(box) && box.getMaxSide() > 0.0;
	}

	/** Whether the box is valid and all its coordinates are finite numbers. */
	public static boolean isUsable(BoundingBox2 box) {
		return isValid(box) && Double.isFinite(box.minX) && Double.isFinite(box.minY) && Double.isFinite(box.minZ)
				&& Double.isFinite(box.maxX) && Double.isFinite(box.maxY) && Double.isFinite(box.maxZ);
	}

	/** A copy of the box, or null for null. */
	public static BoundingBox2 of(BoundingBox2 box) {
		if (box == null) {
			return null;
		}
		BoundingBox2 result = new BoundingBox2();
		result.set(box);
		return result;
	}

	/**
	 * The box, in the local coordinates of the reference frame, of the width by height rectangle
	 * centred on the origin of the local frame, in that frame's plane. Null when either frame is
	 * null.
	 */
	public static BoundingBox2 fromFrame(Frame2 local, Frame2 reference, double width, double height) {
		if (local == null || reference == null) {
			return null;
		}
		BoundingBox2 box = new BoundingBox2();
		for (MutablePoint3d corner : local.outline(0.0, 0.0, 0.0, width, height)) {
			box.include(reference.toLocal(corner));
		}
		return box;
	}

	public static BoundingBox2 computeFrom(Frame2 local, Frame2 reference, double width, double height) {
		return fromFrame(local, reference, width, height);
	}

	// ----------------------------------------------------------------------
	// state
	// ----------------------------------------------------------------------

	/** Empties the box. */
	public void reset() {
		minX = Double.POSITIVE_INFINITY;
		minY = Double.POSITIVE_INFINITY;
		minZ = Double.POSITIVE_INFINITY;
		maxX = Double.NEGATIVE_INFINITY;
		maxY = Double.NEGATIVE_INFINITY;
		maxZ = Double.NEGATIVE_INFINITY;
		count = 0;
	}

	/** Makes this box a copy of the other one; null empties it. */
	public void set(BoundingBox2 other) {
		if (other == null) {
			reset();
			return;
		}
		minX = other.minX;
		minY = other.minY;
		minZ = other.minZ;
		maxX = other.maxX;
		maxY = other.maxY;
		maxZ = other.maxZ;
		count = other.count;
		resolution = other.resolution;
	}

	public boolean isValid() {
		return minX <= maxX && minY <= maxY && minZ <= maxZ;
	}

	/** Whether points were added one by one. */
	public boolean hasPoints() {
		return count > 0;
	}

	public void setResolution(double resolution) {
		this.resolution = resolution;
	}

	/** The resolution last set, 0 before. */
	public double getSizeTracker() {
		return resolution;
	}

	// ----------------------------------------------------------------------
	// growing
	// ----------------------------------------------------------------------

	public void include(double x, double y, double z) {
		if (x < minX) {
			minX = x;
		}
		if (x > maxX) {
			maxX = x;
		}
		if (y < minY) {
			minY = y;
		}
		if (y > maxY) {
			maxY = y;
		}
		if (z < minZ) {
			minZ = z;
		}
		if (z > maxZ) {
			maxZ = z;
		}
	}

	public void include(Tuple3Base p) {
		include(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	public void include(Point2 p) {
		include(p.getX(), p.getY(), p.getZ());
	}

	/** Reads p[0], p[1] and p[2]. */
	public void include(float[] p) {
		include(p[0], p[1], p[2]);
	}

	/** Reads p[0], p[1] and p[2]. */
	public void extend(double[] p) {
		include(p[0], p[1], p[2]);
	}

	public void extend(Tuple3Base p) {
		include(p);
	}

	public void includePoint(Tuple3Base p) {
		include(p);
	}

	public void addPoint(Tuple3Base p) {
		include(p);
	}

	public void addCoords(double x, double y, double z) {
		include(x, y, z);
	}

	/**
	 * Includes every point of the list: Tuple3Base, Point2, vecmath tuples and arrays of three
	 * numbers; null entries are skipped.
	 */
	public void include(List<?> points) {
		if (points == null) {
			return;
		}
		for (Object p : points) {
			includeObject(p);
		}
	}

	private void includeObject(Object p) {
		if (p instanceof Tuple3Base) {
			include((Tuple3Base) p);
		} else if (p instanceof Point2) {
			include((Point2) p);
		} else if (p instanceof Tuple3d) {
			Tuple3d t = (Tuple3d) p;
			include(t.x, t.y, t.z);
		} else if (p instanceof Tuple3f) {
			Tuple3f t = (Tuple3f) p;
			include(t.x, t.y, t.z);
		} else if (p instanceof double[]) {
			extend((double[]) p);
		} else if (p instanceof float[]) {
			include((float[]) p);
		} else if (p != null) {
			throw new IllegalArgumentException(p.getClass().getName());
		}
	}

	public void addPoints(Tuple3Base[] points) {
		for (Tuple3Base p : points) {
			if (p != null) {
				include(p);
			}
		}
	}

	/** Empties the box and includes the points. */
	public void setPoints(Tuple3Base[] points) {
		reset();
		addPoints(points);
	}

	/** Includes the point and counts it. */
	public void add(Tuple3Base p) {
		include(p);
		count++;
	}

	/** Includes the point and counts it. */
	public void add(Point2 p) {
		include(p);
		count++;
	}

	public void addAll(List<? extends Point2> points) {
		for (Point2 p : points) {
			add(p);
		}
	}

	/**
	 * Empties the box and includes the points whose mask entry is 1 (all points when the mask is
	 * null); the points are read like {@link #include(List)}.
	 */
	public void compute(List<?> points, short[] mask) {
		reset();
		if (points == null) {
			return;
		}
		for (int i = 0; i < points.size(); i++) {
			if (mask == null || mask[i] == 1) {
				includeObject(points.get(i));
			}
		}
	}

	/** Grows the box to hold the other box too. */
	public void include(BoundingBox2 other) {
		if (!isValid(other)) {
			return;
		}
		include(other.minX, other.minY, other.minZ);
		include(other.maxX, other.maxY, other.maxZ);
		count += other.count;
	}

	public void union(BoundingBox2 other) {
		include(other);
	}

	public void combine(BoundingBox2 other) {
		include(other);
	}

	public void merge(BoundingBox2 other) {
		include(other);
	}

	/** Grows the box by the margin on every side. */
	public void expand(double margin) {
		expand(margin, margin, margin);
	}

	public void expand(double dx, double dy, double dz) {
		if (!isValid()) {
			return;
		}
		minX -= dx;
		maxX += dx;
		minY -= dy;
		maxY += dy;
		minZ -= dz;
		maxZ += dz;
	}

	public void translate(double dx, double dy, double dz) {
		if (!isValid()) {
			return;
		}
		minX += dx;
		maxX += dx;
		minY += dy;
		maxY += dy;
		minZ += dz;
		maxZ += dz;
	}

	/** A new box with the same centre and each side times the factor. */
	public BoundingBox2 scaled(float factor) {
		BoundingBox2 result = of(this);
		if (!isValid()) {
			return result;
		}
		double hx = 0.5 * (maxX - minX) * factor;
		double hy = 0.5 * (maxY - minY) * factor;
		double hz = 0.5 * (maxZ - minZ) * factor;
		double cx = 0.5 * (minX + maxX);
		double cy = 0.5 * (minY + maxY);
		double cz = 0.5 * (minZ + maxZ);
		result.minX = cx - hx;
		result.maxX = cx + hx;
		result.minY = cy - hy;
		result.maxY = cy + hy;
		result.minZ = cz - hz;
		result.maxZ = cz + hz;
		return result;
	}

	/**
	 * The box around the eight transformed corners; a null matrix gives a copy. An invalid box gives
	 * an empty box.
	 */
	public BoundingBox2 transformed(Matrix4d m) {
		if (m == null || !isValid()) {
			return of(this);
		}
		BoundingBox2 result = new BoundingBox2();
		result.resolution = resolution;
		for (int i = 0; i < 8; i++) {
			result.include(TransformUtil.transformPoint(getCorner(i), m));
		}
		return result;
	}

	public BoundingBox2 transformedCorners(Matrix4d m) {
		return transformed(m);
	}

	public BoundingBox2 transform(Matrix4d m) {
		return transformed(m);
	}

	public BoundingBox2 transform(Matrix4f m) {
		return transformed(m == null ? null : new MapScale(m));
	}

	// ----------------------------------------------------------------------
	// sizes
	// ----------------------------------------------------------------------

	public double getSizeX() {
		return isValid() ? maxX - minX : 0.0;
	}

	public double getSizeY() {
		return isValid() ? maxY - minY : 0.0;
	}

	public double getSizeZ() {
		return isValid() ? maxZ - minZ : 0.0;
	}

	public double getWidth() {
		return getSizeX();
	}

	public double getHeight() {
		return getSizeY();
	}

	public double getDepth() {
		return getSizeZ();
	}

	/** Half the size along X. */
	public double getExtentX() {
		return 0.5 * getSizeX();
	}

	/** Half the size along Y. */
	public double getExtentY() {
		return 0.5 * getSizeY();
	}

	public double getMaxSide() {
		return Math.max(getSizeX(), Math.max(getSizeY(), getSizeZ()));
	}

	/**
	 * The extent along Z: for points taken into the frame of their fitted plane, how far they stand
	 * out of that plane (CurvatureAnalyzer skips windows where this is a large part of the diagonal).
	 */
	public double maxExtent() {
		return getSizeZ();
	}

	public double getScale() {
		return getMaxSide();
	}

	/** The length of the diagonal (0 for an invalid box). */
	public double diagonal() {
		double sx = getSizeX();
		double sy = getSizeY();
		double sz = getSizeZ();
		return Math.sqrt(sx * sx + sy * sy + sz * sz);
	}

	public double getSize() {
		return diagonal();
	}

	public double getExtent() {
		return diagonal();
	}

	/** The radius of the sphere around the box: half the diagonal. */
	public double getRadius() {
		return 0.5 * diagonal();
	}

	/**
	 * How the box's coordinates can be stored: in shorts of millimetres, in floats, or in
	 * doubles.
	 */
	public RangeMode getRangeMode() {
		double largest = Math.max(Math.max(Math.abs(minX), Math.abs(maxX)),
				Math.max(Math.max(Math.abs(minY), Math.abs(maxY)), Math.max(Math.abs(minZ), Math.abs(maxZ))));
		if (largest < SHORT_LIMIT) {
			return RangeMode.RANGE_SHORT;
		}
		if (largest < FLOAT_LIMIT) {
			return RangeMode.RANGE_FLOAT;
		}
		return RangeMode.RANGE_DOUBLE;
	}

	// ----------------------------------------------------------------------
	// points
	// ----------------------------------------------------------------------

	public Point3 getMin() {
		return new Point3(minX, minY, minZ);
	}

	public Point3 getMax() {
		return new Point3(maxX, maxY, maxZ);
	}

	public Point3 getCenter() {
		return new Point3(0.5 * (minX + maxX), 0.5 * (minY + maxY), 0.5 * (minZ + maxZ));
	}

	public Point3 getCentre() {
		return getCenter();
	}

	public Point3 centerPoint() {
		return getCenter();
	}

	public Point3 getOrigin() {
		return getCenter();
	}

	/** The minimum corner. */
	public Point3 getPosition() {
		return getMin();
	}

	/**
	 * Corner i (0 to 7): bit 0 picks the maximum X, bit 1 the maximum Y, bit 2 the maximum Z.
	 */
	public Point3 getCorner(int i) {
		return new Point3((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY, (i & 4) == 0 ? minZ : maxZ);
	}

	/** The eight corners in the order of {@link #getCorner(int)}. */
	public Vector3[] getCorners() {
		Vector3[] corners = new Vector3[8];
		for (int i = 0; i < 8; i++) {
			corners[i] = new Vector3(getCorner(i));
		}
		return corners;
	}

	/**
	 * The eight corners, in the order of {@link #getCorner(int)}, passed one after the other in the
	 * given point: each step overwrites it.
	 */
	public Iterable<MutablePoint3d> corners(MutablePoint3d target) {
		return () -> new Iterator<MutablePoint3d>() {
			private int next;

			@Override
			public boolean hasNext() {
				return next < 8;
			}

			@Override
			public MutablePoint3d next() {
				if (next >= 8) {
					throw new NoSuchElementException();
				}
				target.set(getCorner(next++));
				return target;
			}
		};
	}

	// ----------------------------------------------------------------------
	// tests
	// ----------------------------------------------------------------------

	public boolean containsCoords(double x, double y, double z) {
		return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
	}

	public boolean contains(Tuple3Base p) {
		return containsCoords(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	/** Whether the point, transformed by the matrix when one is given, lies in the box. */
	public boolean intersects(MutablePoint3d p, Matrix4d m) {
		return contains(m == null ? p : TransformUtil.transformPoint(p, m));
	}

	/** Whether the two boxes share at least one point. */
	public boolean intersects(BoundingBox2 other) {
		if (!isValid() || !isValid(other)) {
			return false;
		}
		return minX <= other.maxX && other.minX <= maxX && minY <= other.maxY && other.minY <= maxY
				&& minZ <= other.maxZ && other.minZ <= maxZ;
	}

	public boolean overlaps(BoundingBox2 other) {
		return intersects(other);
	}

	/** The distance from the point to the box: 0 inside, infinite for an invalid box. */
	public double distanceTo(double x, double y, double z) {
		if (!isValid()) {
			return Double.POSITIVE_INFINITY;
		}
		double dx = Math.max(0.0, Math.max(minX - x, x - maxX));
		double dy = Math.max(0.0, Math.max(minY - y, y - maxY));
		double dz = Math.max(0.0, Math.max(minZ - z, z - maxZ));
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public double distanceTo(Tuple3Base p) {
		return distanceTo(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	/**
	 * Where the ray from the origin along the direction enters the box (the origin itself when it
	 * lies inside), or null when the ray misses it.
	 */
	public Point2 pick(MutablePoint3d origin, Vector3Double direction) {
		if (!isValid()) {
			return null;
		}
		double[] o = { origin.x, origin.y, origin.z };
		double[] d = { direction.x, direction.y, direction.z };
		double[] lo = { minX, minY, minZ };
		double[] hi = { maxX, maxY, maxZ };
		double near = 0.0;
		double far = Double.POSITIVE_INFINITY;
		for (int axis = 0; axis < 3; axis++) {
			if (Math.abs(d[axis]) < 1.0e-15) {
				if (o[axis] < lo[axis] || o[axis] > hi[axis]) {
					return null;
				}
				continue;
			}
			double t1 = (lo[axis] - o[axis]) / d[axis];
			double t2 = (hi[axis] - o[axis]) / d[axis];
			near = Math.max(near, Math.min(t1, t2));
			far = Math.min(far, Math.max(t1, t2));
			if (near > far) {
				return null;
			}
		}
		MutablePoint hit = new MutablePoint();
		hit.point = new MutablePoint3d(o[0] + near * d[0], o[1] + near * d[1], o[2] + near * d[2]);
		return hit;
	}

	/**
	 * Where the ray from the origin along the direction enters the box (the origin itself when it
	 * lies inside), as a hit; null when the ray misses it.
	 */
	public IntersectionResult intersectRay(MutablePoint3d origin, Vector3Double direction) {
		Point2 p = pick(origin, direction);
		if (p == null) {
			return null;
		}
		IntersectionResult hit = new MutableStyle();
		hit.setPosition((float) p.getX(), (float) p.getY(), (float) p.getZ());
		return hit;
	}

	/**
	 * Where the other box stands against this one: included when it lies wholly inside, excluded
	 * when they do not meet, else partially.
	 */
	public Containment classify(BoundingBox2 other) {
		if (other == null || !isValid() || !other.isValid() || !intersects(other)) {
			return Containment.EXCLUDED;
		}
		if (other.minX >= minX && other.maxX <= maxX && other.minY >= minY && other.maxY <= maxY && other.minZ >= minZ
				&& other.maxZ <= maxZ) {
			return Containment.INCLUDED;
		}
		return Containment.PARTIALLY;
	}

	/**
	 * Where the polygon, transformed by the matrix when one is given, stands against this box:
	 * excluded when none of its triangles (the listed ones, or its triangulation when the list is
	 * null) meets the box, included when all its vertices lie in the box, else partially.
	 */
	public Containment classify(Polygon2 polygon, List<Integer> indices, Matrix4f mat) {
		if (polygon == null || !polygon.intersectsMesh(this, indices, mat == null ? null : new Matrix4(new MapScale(mat)))) {
			return Containment.EXCLUDED;
		}
		for (int i = 0; i < polygon.vertexCount(); i++) {
			MutablePoint3d v = polygon.getVertex(i, false);
			if (!contains(mat == null ? v : TransformUtil.transformPoint(v, mat))) {
				return Containment.PARTIALLY;
			}
		}
		return Containment.INCLUDED;
	}

	public Containment classifyAgainst(Polygon2 polygon, List<Integer> indices, Matrix4f mat) {
		return classify(polygon, indices, mat);
	}
}
