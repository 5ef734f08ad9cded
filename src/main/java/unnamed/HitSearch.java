/*
 * Searches for a hit cluster around a 3D point. findNearestHit collects points near the input, and
 * searchAlongAxes then tries directions one at a time: any normals computed from those points
 * first, then the fixed axes. For each direction, traceCandidates builds a frame at the point and
 * asks ClusterSet for filtered clusters; the first direction that yields a cluster whose radius
 * passes the RangeLimit ends the search. The fixed axes and the debug message are built once in
 * the static initialiser and shared by all calls.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.MutablePoint3d;
import geometry.Vector3Base;
import geometry.Vector3Double;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

public class HitSearch
{
    /**
     * Nine directions: X, Y and Z, then the two diagonals in each of the XY, XZ and YZ planes. The
     * list is public and mutable, so any change to it affects every search.
     */
    public static final List<Vector3Double> axes;
    /**
     * Logged when no direction yields a cluster.
     */
    private static final String debugTag;
    public static boolean nearlyEqual(final double a, final double b) {
        return nearlyEqualWithin(a, b, Config.DEFAULT_TOLERANCE);
    }

    public static boolean nearlyEqualWithin(final double a, final double b, final double tolerance) {
        // Relative test where the allowed gap scales with the larger value. For a = 100, b = 101
        // and tolerance 0.02, |a − b| = 1 is less than 0.02 × 101 = 2.02, so the result is true.
        // Two zeros give 0 < 0, which is false.
        return Math.abs(a - b) < tolerance * Math.max(b, a);
    }

    @Deprecated
    private static Cluster searchAlongAxes(@TypeUseAnnotation final MutablePoint3d mutablePoint3d, final Document3 part3, final List<Point2> list, final RangeLimit rangeLimit, final double n, final double n2, final double n3, final Path path, final String s, final boolean b, final double n4, final double n5, final int n6) {
        // Normals estimated from the nearby points. A null result is handled, and then only the
        // fixed axes are tried.
        final List<Vector3Double> computeNormals = ShapeFactory.computeNormals(-1.0, mutablePoint3d, part3, list, Config.NORMAL_SPACING, path);
        // Sized as normals plus fixed axes, so the two loops below fill it exactly.
        final Vector3Double[] array = new Vector3Double[HitSearch.axes.size() + ((computeNormals != null) ? computeNormals.size() : 0)];
        int n8 = 0;
        // Normals are copied in first, so they are tried before the fixed axes.
        if (computeNormals != null) {
            for (final Vector3Double vector3Double : computeNormals) {
                array[n8++] = vector3Double;
            }
        }
        for (int i = 0; i < HitSearch.axes.size(); ++i) {
            array[n8++] = HitSearch.axes.get(i);
        }
        final double radius = Config.SEARCH_RADIUS;
        // Each direction gets a fresh frame at the input point; both window sizes passed on are
        // twice Config.SEARCH_RADIUS.
        for (int i = 0; i < array.length; ++i) {
            final Frame2 frame2 = new Frame2();
            frame2.setOrigin((Tuple3d)mutablePoint3d);
            frame2.setDirection((Vector3Base)array[i], false);
            // When a tag is given, the direction index is appended to it, so tag "t" at direction
            // 3 becomes "t3"; a null tag stays null.
            final Cluster cluster = traceCandidates(frame2, 2.0 * radius, 2.0 * radius, frame2.getExtent(), part3, list, rangeLimit, path, (s != null) ? (s + "" + i) : null, b, n, n2, n3, n4, n5, n6);
            // The first direction that returns a cluster wins, and later directions are not tried.
            if (cluster != null) {
                return cluster;
            }
        }
        Log.LOG.debug(HitSearch.debugTag);
        return null;
    }
    
    @Deprecated
    private static Cluster traceCandidates(final Frame2 frame2, final double n, final double n2, final MutablePoint3d mutablePoint3d, final Document3 part3, final List<Point2> list, final RangeLimit rangeLimit, final Path path, final String s, final boolean b, final double n3, final double n4, final double n5, final double n6, final double n7, final int n8) {
        // ClusterSet takes the extent point and the numeric arguments in its own order, so keep
        // this mapping in step when either signature changes.
        final ClusterSet clusterFiltered = ClusterSet.clusterFiltered(frame2, n, n2, part3, list, n5, 0.0, path, s, b, mutablePoint3d, n3, n4, n6, n7, n8);
        final List<Cluster> clusters = (clusterFiltered != null) ? clusterFiltered.getClusters() : null;
        final Frame2 surface = (clusterFiltered != null) ? clusterFiltered.getSurface() : null;
        // Missing or empty clusters, or a missing surface, give null.
        if (!CollectionUtil.isNullOrEmpty(clusters) && surface != null) {
            Cluster cluster = null;
            // From searchAlongAxes this point is the frame's extent, so whether the extent is null
            // picks which of the two selection rules applies.
            if (mutablePoint3d != null) {
                // With a given point the first valid cluster wins
                for (final Cluster candidate : clusters) {
                    if (candidate != null && rangeLimit.isValid(candidate.radius)) {
                        return candidate;
                    }
                }
                // cluster is still null at this point, so having no valid cluster returns null.
                return cluster;
            }
            // Otherwise pick the valid cluster closest to the origin
            double bestDistance = Double.POSITIVE_INFINITY;
            for (final Cluster candidate : clusters) {
                if (candidate == null || !rangeLimit.isValid(candidate.radius)) {
                    continue;
                }
                // Uses only the cluster's x and y, so z is ignored; a cluster at (3, 4) scores 5.
                final double distance = Math.sqrt(candidate.x * candidate.x + candidate.y * candidate.y);
                // Strict less-than keeps the earlier cluster when two are tied.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    cluster = candidate;
                }
            }
            return cluster;
        }
        return null;
    }
    
    @Deprecated
    public static Cluster findNearestHit(final MutablePoint3d mutablePoint3d, final double n, final double n2, final double n3, final RangeLimit rangeLimit, final Document3 part3, final List<PersistentMap> list, final List<AbstractFeature> list2, final boolean b, final int n4, final Path path, final String s, final boolean b2, final Map<SpatialTile, SpatialTile> map, final int n5) {
        // Gathers the points near the input, with Node2::new passed as the node factory.
        final List<Point2> buildFromPoint = LayerExporter.buildFromPoint(mutablePoint3d, part3, n, null, list, list2, b, n4, Node2::new, n5, map);
        // With no nearby points there is nothing to search.
        if (CollectionUtil.isNullOrEmpty(buildFromPoint)) {
            return null;
        }
        // Passes 0.0 and positive infinity as the bound pair n4 and n5, which traceCandidates
        // forwards unchanged to ClusterSet.
        return searchAlongAxes(mutablePoint3d, part3, buildFromPoint, rangeLimit, n2, n3, Config.SEARCH_STEP, path, s, b2, 0.0, Double.POSITIVE_INFINITY, Config.SEARCH_COUNT);
    }
    
    static {
        // Decode the stored log message
        final char[] value = "".toCharArray();
        // Each character is XORed with 37 XOR a key picked by its position modulo 7, and the
        // result is interned as debugTag.
        for (int i = 0; i < value.length; ++i) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 124;
                    break;
                case 4:
                    key = 5;
                    break;
                case 5:
                    key = 34;
                    break;
                default:
                    key = 41;
                    break;
            }
            value[i] = (char)(value[i] ^ (37 ^ key));
        }
        debugTag = new String(value).intern();
        // The axis list is filled only after debugTag is set; the diagonals are normalised to
        // length one.
        axes = new ArrayList<>();
        HitSearch.axes.add(new Vector3Double(Geometry2.unitX()));
        HitSearch.axes.add(new Vector3Double(Geometry2.unitY()));
        HitSearch.axes.add(new Vector3Double(Geometry2.unitZ()));
        final Vector3Double vector3Double = new Vector3Double(Geometry2.UNIT, Geometry2.UNIT, 0.0);
        vector3Double.normalize();
        HitSearch.axes.add(vector3Double);
        // Each plane gets both its + and − diagonal, because the two are not parallel; their
        // opposite directions are not added.
        final Vector3Double vector3Double2 = new Vector3Double(Geometry2.UNIT, -Geometry2.UNIT, 0.0);
        vector3Double2.normalize();
        HitSearch.axes.add(vector3Double2);
        final Vector3Double vector3Double3 = new Vector3Double(Geometry2.UNIT, 0.0, Geometry2.UNIT);
        vector3Double3.normalize();
        HitSearch.axes.add(vector3Double3);
        final Vector3Double vector3Double4 = new Vector3Double(Geometry2.UNIT, 0.0, -Geometry2.UNIT);
        vector3Double4.normalize();
        HitSearch.axes.add(vector3Double4);
        final Vector3Double vector3Double5 = new Vector3Double(0.0, Geometry2.UNIT, Geometry2.UNIT);
        vector3Double5.normalize();
        HitSearch.axes.add(vector3Double5);
        final Vector3Double vector3Double6 = new Vector3Double(0.0, Geometry2.UNIT, -Geometry2.UNIT);
        vector3Double6.normalize();
        HitSearch.axes.add(vector3Double6);
    }
}
