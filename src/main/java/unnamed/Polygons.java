/*
 * Geometry helpers for polygons given as lists of 3D vertices: normals by Newell's method, mean
 * and bounding-box centres, area and simplicity tests, vertex reordering, and Douglas-Peucker
 * simplification. Many methods read coordinates through the reader from
 * CollectionUtil.coordinateReader, so they accept any element type that reader handles. They
 * return null, false or 0 when the list is too short, no reader exists or a vertex can't be read.
 * Area and simplicity tests project vertices into 2D coordinates of a Frame2 set from the computed
 * normal, then hand off to PolygonUtils. Simplification flattens vertices into a fitted plane's
 * frame, drops collinear points, runs Douglas-Peucker twice from different start points, and lifts
 * the result back to 3D.
 */
package unnamed;

import geometry.Matrix4Double;
import geometry.Normal3;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Vector2;
import geometry.Vector3;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

public class Polygons  {

	/** tolerance for contour simplification */
	public final static float tolerance = 0.05f;

	/**
	 * Shared static array, read and replaced only through getStrings and setStrings.
	 */
	private static String [] strings;

	static {
		if (getStrings() != null) {
			setStrings(new String[5]);
		}
	}

	/**
	 * 
	 * @param vertices
	 * @return normal vector to plane
	 */
	public static Vector3Double computeNormal(List<?> vertices) {
		if (vertices == null || vertices.size() < 3)
			return null;
		// Returns null when no reader suits the list's element type; the caller then gives up with
		// null.
		BiPredicate<Object, double[]> reader = CollectionUtil.coordinateReader(vertices);
		if (reader == null)
			return null;
		// Coordinates are packed as x,y,z triples, which is the layout newellNormal expects.
		double[] d = new double[3 * vertices.size()];
		double[] temp = new double[3];
		boolean b = true;
		int i = 0;
		// The loop never ends through its condition; it exits only through the returns inside it.
		while (b) {
			if (i >= vertices.size()) {
				Vector3Double normal = newellNormal(d);
				// A zero-length result means the points are collinear or the polygon has no area,
				// so callers get null instead of a zero vector.
				return normal == null || normal.length() == 0 ? null : normal;
			}
			if (!reader.test(vertices.get(i), temp))
				return null;
			Polygon2.writeVertex3(d, i, temp);
			i = i + 1;
		}
		return null;
	}

	/**
	 * returns list of rotated points starting at index
	 * @param vertices
	 * @param index
	 * @return rotated points
	 */
	public static List<Point3> rotatedPoints(List<?> vertices, int index) {
		BiPredicate<Object, double[]> reader = CollectionUtil.coordinateReader(vertices);
		if (reader == null)
			return null;
		double[] temp = new double[3];
		List<Point3> rotatedPoints = new ArrayList<Point3>();
		boolean b = true;
		int i = 0;
		while (b) {
			if (i >= vertices.size())
				return rotatedPoints;
			// Indices run backwards from index and wrap, so the order is both rotated and
			// reversed: with 4 vertices and index 1 the order is 1, 0, 3, 2.
			int index1 = (index - i) % vertices.size();
			// Java's % keeps the sign of the dividend, so a negative remainder such as -1 is
			// shifted to 3 for a size of 4.
			if (index1 < 0) index1 += vertices.size();
			if (!reader.test(vertices.get(index1), temp))
				return null;
			Point3 p = new Point3(temp);
			rotatedPoints.add(p);
			i = i + 1;
		}
		return rotatedPoints;
	}

	/**
	 * returns list of rotated vector3's starting at index
	 * @param vertices
	 * @param index
	 * @return rotated vector3s
	 */
	
	public static List<Vector3> rotatedVertices(List<Vector3> vertices, int index) {
		List<Vector3> rotatedVertices = new ArrayList<Vector3>();
		boolean b = true;
		int i = 0;
		while (b) {
			if (i >= vertices.size())
				return rotatedVertices;
			// Same backward, wrapping walk as rotatedPoints; elements are added as they are,
			// without rereading coordinates.
			int index1 = (index - i) % vertices.size();
			if (index1 < 0) index1 += vertices.size();
			rotatedVertices.add(vertices.get(index1));
			i = i + 1;
		}
		return rotatedVertices;
	}

	/**
	 * 
	 * @param d
	 * @return normal from points in double array (x,y,z)
	 */
	public static Vector3Double newellNormal(double[] d) {
		int i, j;
		// Any trailing values that don't make a full triple are ignored; fewer than three vertices
		// give null.
		int nv = d == null ? 0 : d.length / 3;
		if (nv < 3)
			return null;
		Vector3Double normal = new Vector3Double();
		double xs = 0, ys = 0, zs = 0;

		double[] v1 = new double[3];
		double[] v2 = new double[3];

		boolean b = true;
		i = 0;
		while (b) {
			if (i >= nv)
				break;
			Polygon2.readVertex3(d, i, v1);
			// The modulo pairs the last vertex with the first, so the closing edge is included.
			Polygon2.readVertex3(d, (i + 1) % nv, v2);
			// Newell's sums; for the unit square (0,0,0),(1,0,0),(1,1,0),(0,1,0) only the edge
			// (1,1)->(0,1) adds to zs, giving 2, so the result normalises to (0,0,1). The raw
			// length is twice the polygon's area.
			xs += (v1[1] - v2[1]) * (v1[2] + v2[2]);
			ys += (v1[2] - v2[2]) * (v1[0] + v2[0]);
			zs += (v1[0] - v2[0]) * (v1[1] + v2[1]);
			i = i + 1;
		}
		normal.set(xs, ys, zs);
		// A degenerate polygon yields a zero vector here, not null; computeNormal turns that into
		// null.
		if (normal.length() != 0) {
			normal.normalize();
			return normal;
		} else {
			normal.set(0f, 0f, 0f);
			return normal;
		}
	}

	/**
	 * @param vertices
	 * @return mean position for all points
	 */
	public static Point3 centroid(List<?> vertices) {
		// Empty input returns null, which also ensures i is never zero in the divisions below.
		if (CollectionUtil.isNullOrEmpty(vertices))
			return null;
		BiPredicate<Object, double[]> reader = CollectionUtil.coordinateReader(vertices);
		if (reader == null)
			return null;
		double[] d = new double[3];
		int i = 0;
		Point3 p = new Point3();
		for (Object vo : vertices) {
			if (!reader.test(vo, d))
				return null;
			// This is the plain mean of the vertices, not the area centroid, so unevenly spaced
			// vertices pull it toward where they cluster.
			p.x += d[0];
			p.y += d[1];
			p.z += d[2];
			i++;
		}
		p.x /= i;
		p.y /= i;
		p.z /= i;
		return p;
	}

	/** simple bounding box center.
	 * 
	 * @param vertices
	 * @return center
	 */
	public static Point3 boundingBoxCenter(List<?> vertices) {
		Point3 center = new Point3();
		// Passing null makes computeBoundingCenter derive the normal from the vertices themselves.
		if (!computeBoundingCenter(vertices, null, center))
			return null;
		return center;
	}

	/** projected bounding box center
	 * 
	 * @param vertices
	 * @param normal
	 * @return center on normal
	 */
	public static Point3 boundingBoxCenterOnPlane(List<?> vertices, Vector3Double normal) {
		Point3 center = new Point3();
		// A caller-supplied normal sets the frame the box is aligned to; it is not checked against
		// the vertices.
		if (!computeBoundingCenter(vertices, normal, center))
			return null;
		return center;
	}

	/**
	 * @param vertices
	 * @param normal
	 * @param center
	 * @return if OK
	 */
	private static boolean computeBoundingCenter(List<?> vertices, Vector3Double normal, Point3 center) {
		// The centre is zeroed first, so on any false return the caller's point holds (0,0,0).
		center.set(0, 0, 0);
		if (CollectionUtil.isNullOrEmpty(vertices))
			return false;
		Vector3Double normal2 = normal;
		if (normal2 == null)
			normal2 = computeNormal(vertices);
		if (normal2 == null)
			return false;
		// The box is measured in the coordinates of a Frame2 built from the normal, not along the
		// world axes, and its midpoint is converted back with toGlobal.
		Frame2 f2 = new Frame2();
		f2.setNormal(normal2, false);
		Point3 temp = new Point3();
		// Infinite starting bounds let the first vertex set every minimum and maximum.
		double xMin = Double.POSITIVE_INFINITY;
		double yMin = Double.POSITIVE_INFINITY;
		double zMin = Double.POSITIVE_INFINITY;
		double xMax = Double.NEGATIVE_INFINITY;
		double yMax = Double.NEGATIVE_INFINITY;
		double zMax = Double.NEGATIVE_INFINITY;
		double[] d = new double[3];

		BiPredicate<Object, double[]> reader = CollectionUtil.coordinateReader(vertices);
		if (reader == null)
			return false;
		for (Object vo : vertices) {
			if (!reader.test(vo, d))
				return false;
			f2.toLocal(d[0], d[1], d[2], temp);
			if (temp.x < xMin)
				xMin = temp.x;
			if (temp.y < yMin)
				yMin = temp.y;
			if (temp.z < zMin)
				zMin = temp.z;

			if (temp.x > xMax)
				xMax = temp.x;
			if (temp.y > yMax)
				yMax = temp.y;
			if (temp.z > zMax)
				zMax = temp.z;
		}
		f2.toGlobal(0.5 * (xMin + xMax), 0.5 * (yMin + yMax), 0.5 * (zMin + zMax), center);
		return true;
	}

	/**
	 * planar simple polygon?
	 *
	 * @param vertices
	 * @return if OK
	 */
	public static boolean isSimplePolygon(List<?> vertices) {
		if (vertices == null || vertices.size() < 3)
			return false;
		// Triangles count as simple without any further test, even degenerate ones.
		if (vertices.size() == 3)
			return true;
		
		// The centroid comes before the normal check, but an unreadable vertex also makes
		// computeNormal return null, so a null centroid never reaches setOrigin.
		Point3 center = centroid(vertices);
		Vector3Double normal = computeNormal(vertices);
		if (normal == null) return false;
		BiPredicate<Object, double[]> reader = CollectionUtil.coordinateReader(vertices);
		if (reader == null) return false;
		double[] d = new double[3];
		Frame2 f2= new Frame2();
		f2.setOrigin(center);
		f2.setNormal(normal, false);
		List<MutablePoint2d> coords = new ArrayList<MutablePoint2d>();
		for (Object vo : vertices) {
			if (!reader.test(vo, d)) return false;
			// Only the two in-plane local coordinates are kept; any offset along the normal is
			// dropped before the 2D test.
			coords.add(new MutablePoint2d(f2.localX(d), f2.localY(d)));
		}
		return PolygonUtils.isSimple(coords);
	}

	/** simple area.
	 * 
	 * @param vertices
	 * @return area
	 * 
	 */
	public static double computeArea(List<?> vertices) {
		if (vertices == null || vertices.size() < 3)
			return 0;
		BiPredicate<Object, double[]> reader = CollectionUtil.coordinateReader(vertices);
		if (reader == null)
			return 0;
		Vector3Double normal = computeNormal(vertices);
		// Collinear or unreadable vertices give an area of 0, the same value as an empty list.
		if (normal == null || normal.length() == 0)
			return 0;
		Point3 centre = centroid(vertices);
		Frame2 f2 = new Frame2();
		f2.setOrigin(centre);
		f2.setNormal(normal, false);
		List<MutablePoint2d> point2s = new ArrayList<MutablePoint2d>();
		double[] d = new double[3];
		for (Object vo : vertices) {
			if (!reader.test(vo, d))
				return 0;
			point2s.add(new MutablePoint2d(f2.localX(d), f2.localY(d)));
		}
		// The area is taken from the 2D projection in the plane of the computed normal.
		return PolygonUtils.area(point2s);
	}

	// utilities

	@Deprecated
	private static List<Vector3> transformVertices(List<Vector3> vertices, Matrix4Double m) {
		// Empty or null input gives null, not an empty list.
		if (CollectionUtil.isNullOrEmpty(vertices))
			return null;
		List<Vector3> vertices1 = new ArrayList<Vector3>();
		int i = 0;
		boolean b = true;
		while (b) {
			if (i >= vertices.size())
				break;
			Vector3 v = new Vector3(vertices.get(i));
			// A null matrix leaves the values untransformed.
			if (m != null)
				m.transform(v);
			vertices1.add(v);
			i = i + 1;
		}
		return vertices1;
	}

	/** make a mirrored polygon by rotating round i1-i2 to be in same plane */
	@Deprecated
	public static List<Vector3> reflectVertices(List<Vector3> vertices, int i1, int i2, Vector3Double normal) {
		if (CollectionUtil.isNullOrEmpty(vertices))
			return null;
		if (normal == null)
			return null;
		// Both indices must be distinct and in range; otherwise null is returned.
		if (i2 < 0 || i2 >= vertices.size())
			return null;
		if (i1 < 0 || i1 >= vertices.size())
			return null;
		if (i1 == i2)
			return null;
		// The vertex at i2 is the pivot, and the vertex at i1 is swung from its position to its
		// projection onto the plane of the normal.
		Point3 p1 = new Point3(vertices.get(i2));
		Point3 p2 = new Point3(vertices.get(i1));
		Point3 p3 = Geometry2.projectOntoPlane(p2, normal);
		Vector3Double v3old = Geometry2.vectorBetween(p1, p2); 
		Vector3Double v3new = Geometry2.vectorBetween(p1, p3);
		if (v3old == null || v3new == null) return null;
		// The rotation from v3old to v3new about p1 is applied to every vertex, not just the one
		// at i1.
		return transformVertices(vertices, TransformUtil.rotationMatrix(v3old, v3new, p1));
	}

	/**
	 * maps each vertex with the given normal
	 *
	 * @param vertices
	 * @param normal
	 * @return mapped vertices list
	 */
	@Deprecated
	public static List<Vector3> applyMatrixToVertices(List<Vector3> vertices, Normal3 normal) {
		if (CollectionUtil.isNullOrEmpty(vertices))
			return null;
		List<Vector3> projectedVertices = new ArrayList<Vector3>();
		int i = 0;
		boolean b = true;
		while (b) {
			if (i >= vertices.size())
				break;
			Vector3 v = vertices.get(i);
			// Each vertex is passed in turn to Geometry2.transform with the same normal, and the
			// results keep the input order.
			Vector3 v2 = Geometry2.transform(v, normal);
			projectedVertices.add(v2);
			i = i + 1;
		}
		return projectedVertices;
	}

	/**
	 * projects points onto plane
	 *
	 * @param vertices
	 * @param normal
	 * @return vertices list in same plane
	 */
	@Deprecated
	public static List<Vector3> projectVerticesOntoPlane(List<Vector3> vertices, Vector3Double normal) {
		if (CollectionUtil.isNullOrEmpty(vertices))
			return null;
		List<Vector3> projectedVertices = new ArrayList<Vector3>();
		int i = 0;
		boolean b = true;
		while (b) {
			if (i >= vertices.size())
				break;
			Vector3 v = vertices.get(i);
			// Each projection is wrapped in a new Vector3, so the result holds Vector3 values
			// rather than Point3.
			Point3 v2 = Geometry2.projectOntoPlane(v, normal);
			Vector3 p2 = new Vector3(v2);
			projectedVertices.add(p2);
			i = i + 1;
		}
		return projectedVertices;
	}


	/**
	 * make VertexList simpler using Douglas-Peucker simplification
	 *
	 * @param vertexList
	 * @param preserveValencies
	 * @return simplified VertexList
	 */
	public static VertexList simplifyPolygon(VertexList vertexList, boolean preserveValencies) {
		List<Vector3> vertices = vertexList.getVertices();
		vertices = Polygons.simplifyVertices(vertices, preserveValencies);
		VertexList simpleVL = new VertexList();
		// The simplified vertices go into a new VertexList; no data other than the vertices is
		// carried over from the input.
		for (Vector3 v : vertices) {
			simpleVL.addVertex(v);
		}
		return simpleVL;
	}

	/**
	 * get simplest set of points maintaining outline shape
	 * program finds right frame

	 * @param vertices 
	 * @param preserveValencies 
	 */
	public static List<Vector3> simplifyVertices(List<Vector3> vertices, boolean preserveValencies) {
		// All vertices are used to estimate the plane, whose centre and normal define the 2D frame
		// below.
		PlaneEstimate plane = PlaneEstimate.fromPoints(vertices, vertices.size(), preserveValencies);
		Frame2 frame = new Frame2();
		frame.setOrigin(plane.center);
		frame.setNormal(plane.normal, false);
		List<Vector2> coords = new ArrayList<Vector2>();
		Point3 temp = new Point3();
		for (Vector3 vector : vertices) {
			frame.toLocal(vector.x, vector.y, vector.z, temp);
			// Local z is discarded, so vertices off the fitted plane are flattened onto it and
			// come back with z = 0.
			coords.add(new Vector2((float) temp.x, (float) temp.y));
		}
		// The tolerance is compared with distances in the frame's local units.
		List<Vector2> simplifiedContour = simplifyContour(coords, tolerance); // as Vector2
		List<Vector3> simplifiedVert = new ArrayList<Vector3>();
		for (Vector2 vector2 : simplifiedContour) {
			simplifiedVert.add(frame.createVector(vector2.x, vector2.y, 0f));
		}
		return simplifiedVert;
	}

	/**
	 * simplify contour
	 *
	 * @param coords 
	 * @param tolerance 
	 * @return reduced contour
	 */
	private static List<Vector2> simplifyContour(List<Vector2> coords, float tolerance) {
		BoundingBox3 boundingBox = new BoundingBox3();
		boundingBox.extend2(coords);
		// An invalid box or fewer than three points returns the input list unchanged.
		if (!boundingBox.isValid()) {
			return coords;
		}
		if (coords.size() < 3) {
			return coords;
		}
		// This changes the caller's list in place before the copy below is taken.
		removeCollinear(coords);
		double bbW = Math.max(boundingBox.getWidth(), boundingBox.getHeight());
		List<Vector2> vector2s1 = new ArrayList<Vector2>();
		vector2s1.addAll(coords);
		reduceContour(vector2s1, tolerance);
		int nv = vector2s1.size();
		// Douglas-Peucker always keeps both ends of its range, so the second pass starts halfway
		// round to give the first pass's end points a chance to go; with 7 points the order
		// becomes 3,4,5,6,0,1,2.
		int middle = nv / 2;
		// Guards the case of a single point, where nv / 2 would be 0.
		if (middle == 0) {
			middle = 1;
		};
		List<Vector2> vector2s2 = new ArrayList<Vector2>();

		boolean b = true;
		int i = 0;
		while (b) {
			if (i >= nv)
				break;
			vector2s2.add(vector2s1.get((i + middle) % nv));
			i = i + 1;
		}
		reduceContour(vector2s2, tolerance);
		return vector2s2;
	}

	/**
	 * remove any point which is collinear with the two points on either side of it Acts
	 * "in place".
	 *
	 * @param coord2 
	 */
	private static void removeCollinear(List<Vector2> coord2) {
		// Lists of three or fewer points are left alone, so a triangle is never reduced.
		if (coord2 == null || coord2.size() <= 3)
			return;
		List<Vector2> tempList = new ArrayList<Vector2>(coord2.size());
		tempList.addAll(coord2);
		coord2.clear();

		int nv = tempList.size();
		boolean b = true;
		int i = 0;
		while (b) {
			if (i >= nv)
				break;
			// Neighbours come from the unmodified copy, so each point is judged against its
			// original neighbours; (i + nv - 1) % nv wraps index 0 to the last point without going
			// negative.
			Vector2 last = tempList.get((i + nv - 1) % nv);
			Vector2 now = tempList.get(i);
			Vector2 next = tempList.get((i + 1) % nv);
			float dx1 = (now.x - last.x);
			float dy1 = (now.y - last.y);
			float dx2 = (next.x - now.x);
			float dy2 = (next.y - now.y);
			double length1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
			double length2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);
			// A point is dropped if either adjacent edge is shorter than Config.minLength or the
			// two edge directions pass isParallel within Config.angleTolerance. For
			// (0,0),(1,0),(2,0) both directions are (1,0), so (1,0) goes.
			if (length1 < Config.minLength || length2 < Config.minLength) {
			} else if (Geometry2.isParallel((float) (dx1 / length1), (float) (dy1 / length1), 0.0, (float) (dx2 / length2),
					(float) (dy2 / length2), 0.0, Config.angleTolerance, true)) {
			} else {
				coord2.add(now);
			}
			i = i + 1;
		}
	}

	/**
	 * reduce vertices on a line using Douglas-Peucker algorithm. NOTE: this makes a new list of vectors
	 * @param vertices
	 * @param tolerance
	 */
	public static void reduceVertices(List<Vector3> vertices, float tolerance) {
		// Lists of three or fewer are left unchanged.
		if (vertices == null || vertices.size() <= 3)
			return;
		List<Vector3> vertices1 = new ArrayList<Vector3>();
		vertices1.addAll(vertices);

		int n = vertices1.size();
		// Every point starts as kept; douglasPeucker only clears flags strictly between range
		// ends, so the first and last points always survive.
		boolean[] keep = new boolean[n];
		boolean b = true;
		int i = 0;
		while (b) {
			if (i >= n)
				break;
			keep[i] = true;
			i = i + 1;
		}
		douglasPeucker(vertices1, 0, n - 1, keep, tolerance);
		// The caller's list is cleared and refilled with the kept elements in their original
		// order.
		vertices.clear();
		b = true;
		i = 0;
		while (b) {
			if (i >= n)
				break;
			if (keep[i]) {
				vertices.add(vertices1.get(i));
			}
			i = i + 1;
		}
	}

	/**
	 * reduce points on a line using Douglas-Peucker algorithm. NOTE:
	 * this makes a new list of vectors
	 * @param vertices
	 * @param tolerance
	 */
	public static <P extends MutablePoint3d> void reducePoints(List<P> vertices, float tolerance) {
		// Same rule as reduceVertices, applied to point lists.
		if (vertices == null || vertices.size() <= 3)
			return;
		List<P> vertices1 = new ArrayList<P>();
		vertices1.addAll(vertices);

		int n = vertices1.size();
		boolean[] keep = new boolean[n];
		boolean b = true;
		int i = 0;
		while (b) {
			if (i >= n)
				break;
			keep[i] = true;
			i = i + 1;
		}
		// The recursion covers the whole list from index 0 to n - 1, as in reduceVertices.
		douglasPeucker(vertices1, 0, n - 1, keep, tolerance);
		vertices.clear();
		b = true;
		i = 0;
		while (b) {
			if (i >= n)
				break;
			if (keep[i]) {
				vertices.add(vertices1.get(i));
			}
			i = i + 1;
		}
	}

	/**
	 * reduce vertices on a line using Douglas-Peucker algorithm. NOTE: this makes a new list of vectors
	 * @param vertices
	 * @param tolerance
	 */
	private static void reduceContour(List<Vector2> vertices, float tolerance) {
		if (vertices == null || vertices.size() <= 3) {
			return;
		}
		// Works in place like reduceVertices: the snapshot in vertices1 is filtered back into the
		// caller's list.
		List<Vector2> vertices0 = vertices;
		List<Vector2> vertices1 = new ArrayList<Vector2>();
		vertices1.addAll(vertices0);

		int n = vertices1.size();
		boolean keep[] = new boolean[n];
		boolean b = true;
		int i = 0;
		while (b) {
			if (i >= n)
				break;
			keep[i] = true;
			i = i + 1;
		}
		douglasPeucker(vertices1, 0, n - 1, keep, tolerance);
		vertices0.clear();
		b = true;
		i = 0;
		while (b) {
			if (i >= n)
				break;
			if (keep[i]) {
				vertices0.add(vertices1.get(i));
			}
			i = i + 1;
		}
	}

	/**
	 * Douglas-Peucker algorithm
	 *
	 * @param vertices
	 * @param i0
	 * @param i1
	 * @param keep
	 * @param tolerance
	 */
	private static <O> void douglasPeucker(List<O> vertices, int i0, int i1, boolean keep[], float tolerance) {
		// Adjacent indices have no interior points to test, which ends the recursion.
		if (i0 + 1 == i1)
			return;
		BiPredicate<Object, double[]> reader = CollectionUtil.coordinateReader(vertices);
		if (reader == null) return;
		double maxDist = 0;
		double lx = 0;
		double ly = 0;
		double lz = 0;
		double vxa = 0;
		double vya = 0;
		double vza = 0;
		double vxb = 0;
		double vyb = 0;
		double vzb = 0;
		double[] va = new double[3];
		double[] vb = new double[3];
		// An unreadable end point stops this range with its flags unchanged, so its points stay
		// kept.
		if (!reader.test(vertices.get(i0), va)) return;
		if (!reader.test(vertices.get(i1), vb)) return;
		vxa = va[0];
		vya = va[1];
		vza = va[2];
		vxb = vb[0];
		vyb = vb[1];
		vzb = vb[2];
		
		double[] ve = new double[3];
		// Starting at negative infinity ensures the first interior point becomes the candidate, so
		// lIndex ends strictly between i0 and i1.
		maxDist = Double.NEGATIVE_INFINITY;
		int lIndex = i0;
		int i2 = i0 + 1;
		boolean b = true;
		while (b) {
			if (i2 >= i1) break;
			if (!reader.test(vertices.get(i2), ve)) return;
		    // Each interior point's distance is measured by LineMath.distanceToLine against the
		    // endpoints of the current range.
		    double dist = LineMath.distanceToLine(ve[0],  ve[1],  ve[2], vxa, vya, vza, vxb, vyb, vzb);
			if (dist > maxDist) {
				maxDist = dist;
				lIndex = i2;
			}
			i2 = i2 + 1;
		}
		// Example with tolerance 0.05: for (0,0),(1,0.01),(2,0) the middle point is 0.01 away, so
		// it is dropped.
		if (maxDist <= tolerance) {
			for (int i = i0 + 1; i < i1; i++) {
				keep[i] = false;
			}
		} else {
			// Splitting at the farthest point leaves that point kept, since each half clears only
			// its own interior.
			douglasPeucker(vertices, i0, lIndex, keep, tolerance);
			douglasPeucker(vertices, lIndex, i1, keep, tolerance);
		}
	}

	/**strings
	 * @param strings1 The strings to set.
	 */
	public static void setStrings(String [] strings1) {
		// Replaces the shared array for all callers.
		Polygons.strings = strings1;
	}

	/**strings
	 * @return Returns the strings.
	 */
	public static String [] getStrings() {
		return strings;
	}
};
