/*
 * Geometry queries over a polyline whose vertices sit in a list of any element type.
 * CollectionUtil.coordinateReader supplies a predicate that writes an element's x, y and z into a
 * three-slot array and returns false when it cannot, which makes every method reading through it
 * give up with null, false or 0. Most methods walk segments with two reused buffers, copying each
 * segment's end into the next one's start, and use the index modulo the size to reach vertex 0
 * again. Queries cover nearest point, distance test, line hits, plane crossings, straightness,
 * length and arc-length lookup.
 */
package unnamed;

import geometry.Tuple3Distance;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import annotations2.TypeUseAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import javafx.util.Pair;

public class PolylineMath {
    public static final double NEAR_TOLERANCE = 0.01;
    public static final double COARSE_TOLERANCE = 0.05;
    public static final double MEDIUM_TOLERANCE = 0.02;
    public static final double FINE_TOLERANCE = 0.01;
    public static final double TINY_TOLERANCE = 0.005;
    public static final double MICRO_TOLERANCE = 0.001;

    /**
     * Finds the polyline point nearest (px, py, pz) and returns its segment index, distance,
     * parameter on that segment and the segment's two ends. A closed line of more than two
     * vertices gets one extra segment, from the last vertex back to the first through the modulo
     * index; a single vertex gives its own distance with both ends set to it.
     */
    public static Interpolation findNearestOnPolyline(double px, double py, double pz, List<?> vertices, boolean closed) {
        final String[] strings = Polygons.getStrings();
        if (vertices == null || vertices.size() == 0) {
            return null;
        }
        int nVert = vertices.size();
        if (closed && nVert > 2) {
            ++nVert;
        }
        final BiPredicate<Object, double[]> mapper = CollectionUtil.coordinateReader(vertices);
        if (mapper == null) {
            return null;
        }
        final double[] v1 = new double[3];
        final double[] v2 = new double[3];
        if (!mapper.test(vertices.get(0), v1)) {
            return null;
        }
        double minSq = Double.POSITIVE_INFINITY;
        int minS = -1;
        double minT = 0.0;
        if (nVert == 1) {
            return new Interpolation(0, Geometry2.distance(px, py, pz, v1[0], v1[1], v1[2]), 0.0, new MutablePoint3d(v1), new MutablePoint3d(v1));
        }
        final MutablePoint3d min = new MutablePoint3d();
        final MutablePoint3d p1 = new MutablePoint3d();
        final MutablePoint3d p2 = new MutablePoint3d();
        for (int i = 0; i < nVert - 1; i++) {
            if (!mapper.test(vertices.get((i + 1) % vertices.size()), v2)) {
                return null;
            }
            // The candidate lies at v1 + t(v2 - v1), e.g. t 0.3 from (0,0,0) to (10,0,0) gives
            // (3,0,0).
            final double t = LineMath.closestParameter(px, py, pz, v1, v2);
            final double x = v1[0] + t * (v2[0] - v1[0]);
            final double y = v1[1] + t * (v2[1] - v1[1]);
            final double z = v1[2] + t * (v2[2] - v1[2]);
            // Squared distances are compared and the square root is taken once for the winner;
            // strict less-than keeps the earlier segment on ties.
            final double useSq = (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
            if (useSq < minSq) {
                minSq = useSq;
                minS = i;
                minT = t;
                p1.set(v1);
                p2.set(v2);
                min.set(x, y, z);
            }
            // advance to the next segment
            for (int n = 0; n < v1.length; n++) {
                v1[n] = v2[n];
            }
        }
        // minS stays -1 only when no squared distance compared below infinity, as happens with NaN
        // coordinates.
        if (minS == -1) {
            return null;
        }
        return new Interpolation(minS, Math.sqrt(minSq), minT, p1, p2);
    }

    /**
     * Same search, reading the query point from a tuple.
     */
    public static Interpolation findNearestPoint(@TypeUseAnnotation Tuple3Distance p, List<?> vertices, boolean closed) {
        return findNearestOnPolyline(p.getXDouble(), p.getYDouble(), p.getZDouble(), vertices, closed);
    }

    /**
     * Reports whether a vertex or segment lies strictly closer than length to the point, comparing
     * squares, e.g. length 2 against a squared distance under 4. Only the open run of segments is
     * tested: with i below nVert - 1 the modulo never wraps to vertex 0.
     */
    public static boolean isWithinDistance(double px, double py, double pz, List<?> vertices, double length) {
        final String[] strings = Polygons.getStrings();
        final double maxDist = length * length;
        int nVert;
        if (vertices != null) {
            nVert = vertices.size();
        }
        else {
            nVert = 0;
        }
        if (nVert == 0) {
            return false;
        }
        final BiPredicate<Object, double[]> mapper = CollectionUtil.coordinateReader(vertices);
        if (mapper == null) {
            return false;
        }
        final double[] v1 = new double[3];
        final double[] v2 = new double[3];
        if (!mapper.test(vertices.get(0), v1)) {
            return false;
        }
        if (nVert == 1) {
            if (Geometry2.distanceSquared(px, py, pz, v1[0], v1[1], v1[2]) < maxDist) {
                return true;
            }
            return false;
        }
        for (int i = 0; i < nVert - 1; i++) {
            if (!mapper.test(vertices.get((i + 1) % nVert), v2)) {
                return false;
            }
            if (LineMath.segmentDistanceSquared(px, py, pz, v1[0], v1[1], v1[2], v2[0], v2[1], v2[2]) < maxDist) {
                return true;
            }
            for (int n = 0; n < v1.length; n++) {
                v1[n] = v2[n];
            }
        }
        return false;
    }

    /**
     * Returns a new box, left as constructed for a null or empty list and otherwise passed the
     * whole list.
     */
    public static BoundingBox2 buildPath(List<?> vertices) {
        BoundingBox2 bb = new BoundingBox2();
        if (vertices == null || vertices.size() == 0) {
            return bb;
        }
        bb.include(vertices);
        return bb;
    }

    /**
     * Returns a new point holding the coordinates of the vertex nearest xyz, the first one on
     * ties, or null when the list is empty or a vertex cannot be read.
     */
    public static MutablePoint3d findClosestVertex(List<?> vertices, MutablePoint3d xyz) {
        if (CollectionUtil.isEmpty(vertices)) {
            return null;
        }
        final BiPredicate<Object, double[]> mapper = CollectionUtil.coordinateReader(vertices);
        if (mapper == null) {
            return null;
        }
        double minSq = Double.POSITIVE_INFINITY;
        MutablePoint3d min = null;
        final double[] temp = { 0.0, 0.0, 0.0 };
        for (final Object v : vertices) {
            if (!mapper.test(v, temp)) {
                return null;
            }
            final double useSq = Geometry2.distanceSquared(temp[0], temp[1], temp[2], xyz.x, xyz.y, xyz.z);
            if (useSq < minSq) {
                minSq = useSq;
                min = new MutablePoint3d(temp);
            }
        }
        return min;
    }

    /**
     * Intersects the line through point along direction with the open polyline and keeps the hit
     * closest to point, the first one on ties. A single vertex goes to PlaneIntersector instead,
     * and each segment call receives the best distance found so far.
     */
    public static IntersectionResult intersectWithLine(List<?> vertices, MutablePoint3d point, Vector3Double direction, double normalThickness) {
        final String[] strings = Polygons.getStrings();
        int nVert;
        if (vertices != null) {
            nVert = vertices.size();
        }
        else {
            nVert = 0;
        }
        if (nVert == 0) {
            return null;
        }
        final BiPredicate<Object, double[]> mapper = CollectionUtil.coordinateReader(vertices);
        if (mapper == null) {
            return null;
        }
        final double[] v1 = new double[3];
        final double[] v2 = new double[3];
        if (!mapper.test(vertices.get(0), v1)) {
            return null;
        }
        IntersectionResult min = null;
        double minSq = Double.POSITIVE_INFINITY;
        if (nVert == 1) {
            return PlaneIntersector.intersect(point, direction, new MutablePoint3d(v1), normalThickness);
        }
        int i = 0;
        while (i < nVert - 1) {
            if (!mapper.test(vertices.get((i + 1) % nVert), v2)) {
                return null;
            }
            // skip degenerate segments
            if (Geometry2.distance(v1[0], v1[1], v1[2], v2[0], v2[1], v2[2]) > Config.EPSILON) {
                final IntersectionResult hit = LineMath.intersectSegment(v1, v2, point, direction, normalThickness, minSq);
                if (hit != null) {
                    final double useSq = Geometry2.distanceBetween((Tuple3Distance) point, (Tuple3Distance) hit.getPoint());
                    if (min == null || useSq < minSq) {
                        min = hit;
                        minSq = useSq;
                    }
                }
            }
            for (int n = 0; n < v1.length; n++) {
                v1[n] = v2[n];
            }
            ++i;
        }
        return min;
    }

    /**
     * Checks that each vertex of a flat x, y, z array lies near the line through the first and
     * last vertex. The tolerance is relative: tolSq is the squared tolerance times the squared
     * end-to-end length, so ends (0,0,0) and (10,0,0) with tolerance 0.01 allow an offset of 0.1,
     * and a vertex at (5,0.2,0) fails. Coinciding ends, including a single vertex, return false.
     */
    public static boolean isLinear(double[] vertices, double linearTolerance) {
        final String[] strings = Polygons.getStrings();
        if (vertices == null || vertices.length == 0 || vertices.length % 3 != 0) {
            return false;
        }
        final int length = vertices.length;
        final int nVert = length / 3;
        final double x1 = vertices[0];
        final double y1 = vertices[1];
        final double z1 = vertices[2];
        final double x2 = vertices[length - 3];
        final double y2 = vertices[length - 2];
        final double z2 = vertices[length - 1];
        final double vxLine = x2 - x1;
        final double vyLine = y2 - y1;
        final double vzLine = z2 - z1;
        final double lineSq = vxLine * vxLine + vyLine * vyLine + vzLine * vzLine;
        if (lineSq == 0.0) {
            return false;
        }
        final double tolSq = linearTolerance * linearTolerance * lineSq;
        for (int b = 1; b < nVert; b++) {
            final double x3 = vertices[3 * b];
            final double y3 = vertices[3 * b + 1];
            final double z3 = vertices[3 * b + 2];
            final double vxPt = x3 - x1;
            final double vyPt = y3 - y1;
            final double vzPt = z3 - z1;
            // s projects the vertex onto the end-to-end line and is not clamped, so vertices
            // beyond either end pass if their sideways offset is small.
            final double s = Geometry2.dot(vxPt, vyPt, vzPt, vxLine, vyLine, vzLine) / lineSq;
            // offset of the point from its projection on the end-to-end line
            final double x4 = vxPt - vxLine * s;
            final double y4 = vyPt - vyLine * s;
            final double z4 = vzPt - vzLine * s;
            final double offSq = x4 * x4 + y4 * y4 + z4 * z4;
            if (offSq > tolSq) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums segment lengths; closed adds the segment from the last vertex back to the first, so a
     * unit square of four vertices measures 3 open and 4 closed, and two vertices closed count
     * their distance twice. Fewer than two vertices or an unreadable one give 0.
     */
    public static double computeLength(List<?> vertices, boolean closed) {
        final String[] strings = Polygons.getStrings();
        final BiPredicate<Object, double[]> mapper = CollectionUtil.coordinateReader(vertices);
        if (mapper == null) {
            return 0.0;
        }
        final int n = (vertices == null) ? 0 : vertices.size();
        if (n <= 1) {
            return 0.0;
        }
        final double nSeg = closed ? (n + 0) : (n - 1);
        double total = 0.0;
        final double[] v1 = new double[3];
        final double[] v2 = new double[3];
        if (!mapper.test(vertices.get(0), v1)) {
            return 0.0;
        }
        for (int i = 0; i < nSeg; i++) {
            if (!mapper.test(vertices.get((i + 1) % n), v2)) {
                return 0.0;
            }
            total += Geometry2.distance(v1[0], v1[1], v1[2], v2[0], v2[1], v2[2]);
            for (int n2 = 0; n2 < v1.length; n2++) {
                v1[n2] = v2[n2];
            }
        }
        return total;
    }

    /**
     * Collects the points where the polyline meets the plane through xyz with normal t. Each
     * vertex gets a signed offset dot(v - xyz, t) kept in dots, which has one extra slot for the
     * wrapping segment of a closed ring of three or more. A single vertex yields a point only when
     * it lies on the plane.
     */
    public static List<MutablePoint3d> findPlaneIntersections(List<?> vertices, boolean closed, MutablePoint3d xyz, Vector3Double t) {
        final String[] strings = Polygons.getStrings();
        if (CollectionUtil.isEmpty(vertices)) {
            return null;
        }
        final BiPredicate<Object, double[]> mapper = CollectionUtil.coordinateReader(vertices);
        if (mapper == null) {
            return null;
        }
        final int nVert = vertices.size();
        final double x0 = xyz.x;
        final double y0 = xyz.y;
        final double z0 = xyz.z;
        final double tx = t.x;
        final double ty = t.y;
        final double tz = t.z;
        final List<MutablePoint3d> ret = new ArrayList<MutablePoint3d>();
        // A closed ring of three or more points also tests the segment from the last point back
        // to the first.
        final boolean wraps = closed && nVert > 2;
        final double[] dots = new double[nVert + 1];
        final double[] v1 = new double[3];
        final double[] v2 = new double[3];
        if (!mapper.test(vertices.get(0), v1)) {
            return null;
        }
        final double dot = Geometry2.dot(v1[0] - x0, v1[1] - y0, v1[2] - z0, t.x, t.y, t.z);
        final boolean prevOn = Math.abs(dot) < Config.EPSILON;
        dots[0] = dot;
        if (nVert == 1) {
            if (prevOn) {
                ret.add(Geometry2.linePlaneIntersection(x0, y0, z0, tx, ty, tz, v1[0], v1[1], v1[2], tx, ty, tz));
            }
            return ret;
        }
        for (int i = 1; i < (wraps ? nVert + 1 : nVert); i++) {
            if (!mapper.test(vertices.get(i % nVert), v2)) {
                return null;
            }
            final double dot2 = Geometry2.dot(v2[0] - x0, v2[1] - y0, v2[2] - z0, t.x, t.y, t.z);
            final boolean currentOn = Math.abs(dot2) < Config.EPSILON;
            dots[i] = dot2;
            // the segment touches or crosses the plane
            if (i == 1 && prevOn && !wraps || currentOn || Math.abs(dots[i - 1]) >= Config.EPSILON && Math.signum(dots[i]) != Math.signum(dots[i - 1])) {
                final Vector3Double tSegment = Geometry2.direction(v1[0], v1[1], v1[2], v2[0], v2[1], v2[2]);
                if (tSegment != null) {
                    final MutablePoint3d hit = Geometry2.linePlaneIntersection(x0, y0, z0, tx, ty, tz, v1[0], v1[1], v1[2], tSegment.x, tSegment.y, tSegment.z);
                    ret.add(hit);
                }
            }
            for (int n = 0; n < v1.length; n++) {
                v1[n] = v2[n];
            }
        }
        return ret;
    }

    /**
     * Locates the point lying dist along the open polyline and returns the segment index with the
     * distance walked into that segment, not a fraction. For (0,0,0), (3,0,0), (3,4,0) the offsets
     * are 0, 3, 7, so dist 5 gives (1, 2.0).
     */
    public static Pair<Integer, Double> pointAtDistance(List<?> vertices, double dist) {
        final String[] strings = Polygons.getStrings();
        if (CollectionUtil.isEmpty(vertices)) {
            return null;
        }
        final BiPredicate<Object, double[]> mapper = CollectionUtil.coordinateReader(vertices);
        if (mapper == null) {
            return null;
        }
        final double[] v1 = new double[3];
        final double[] v2 = new double[3];
        if (!mapper.test(vertices.get(0), v1)) {
            return null;
        }
        double total = 0.0;
        // cumulative length at the start of each segment
        final List<Double> offsets = new ArrayList<Double>();
        for (int i = 0; i < vertices.size() - 1; i++) {
            if (!mapper.test(vertices.get(i + 1), v2)) {
                return null;
            }
            offsets.add(total);
            total += Geometry2.distance(v1[0], v1[1], v1[2], v2[0], v2[1], v2[2]);
            for (int n = 0; n < v1.length; n++) {
                v1[n] = v2[n];
            }
        }
        offsets.add(total);
        // A dist below 0 or at least the total matches no segment and falls back to the last
        // offset's index, one past the last segment: in the example dist 10 gives (2, 3.0) and
        // dist -1 gives (2, -8.0). Zero-length segments never match because their two offsets are
        // equal.
        int index = offsets.size() - 1;
        for (int b = 0; b < offsets.size() - 1; b++) {
            if (dist < offsets.get(b + 1) && dist >= offsets.get(b)) {
                index = b;
                break;
            }
        }
        final double tOnSegment = dist - offsets.get(index);
        return new Pair<>(index, tOnSegment);
    }

}
