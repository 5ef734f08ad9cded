package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.MutablePoint3d;
import geometry.Vector3Base;
import geometry.Vector3Double;

import java.util.List;
import java.util.function.BiPredicate;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

public class PathSampler {

    /**
     * Fits an axis transform to a sequence of points. The normal is
     * oriented along the direction from the first point to the last.
     *
     * @param points       ordered collection of points along the path.
     * @return the fitted transform, or null if it cannot be computed.
     */
    public static Frame2 fromPoints(final @TypeUseAnnotation List<?> points) {
        // At least two points are needed so the first and last differ and give an orientation
        // direction.
        if (points == null || points.size() < 2) {
            return null;
        }
        BiPredicate<Object, double[]> yielder = CollectionUtil.predicateFor(points);
        if (yielder == null) {
            return null;
        }
        double[] start = new double[3];
        double[] end = new double[3];
        // Only the end points are converted here; the fit itself reads the whole list.
        if (! yielder.test(points.get(0), start)) {
            return null;
        }
        if (! yielder.test(points.get(points.size() - 1), end)) {
            return null;
        }
        // The direction from the start point to the end point orients the
        // fitted result.
        Vector3Double primaryDir = Geometry2.directionBetween(
                start[0], start[1], start[2], end[0], end[1], end[2]
        );
        DataSeries series = SphereFit.fit(points, (short[]) null);

        // The vector at endIndex is taken as the fitted axis; its sign is arbitrary, so it is
        // flipped below to point from the first point toward the last.
        Vector3Double toCenter = series.points[series.endIndex];
        if (Geometry2.dot((Vector3Base) toCenter, (Vector3Base) primaryDir) < 0) {
            // Copied before negating so the vector held by the series is left unchanged.
            toCenter = new Vector3Double(toCenter);
            toCenter.negate();
        }
        Frame2 result = new Frame2();
        result.setOrigin((Tuple3d) series.style);
        result.setNormal((Vector3Base) toCenter, true);

        return result;
    }

    /**
    * Computes the extents of a path, relative to a major axis.
    *
    * @param points       points to extract extents.
    * @param axisTransform transform whose z axis is the major axis.
    * @return pair consisting of lower and upper points along the axis.
    */
    public static Pair<MutablePoint3d, MutablePoint3d> projectionExtent(
            final @TypeUseAnnotation List<?> points,
            final @TypeUseAnnotation Frame2 axisTransform) {
        if (points == null || points.size() < 1) {
            return null;
        }
        BiPredicate<Object, double[]> yielder = CollectionUtil.predicateFor(points);
        if (yielder == null) {
            return null;
        }
        double[] coord = new double[3];
        // The first point is converted once up front so a list the converter cannot read yields
        // null instead of a partial extent.
        if (!yielder.test(points.get(0), coord)) {
            return null;
        }
        double lower = Double.POSITIVE_INFINITY;
        double upper = Double.NEGATIVE_INFINITY;

        for (Object point : points) {
            // The return value is ignored here; the first point already passed, so coord keeps its
            // last value if a later conversion fails.
            yielder.test(point, coord);
            double pos = axisTransform.projectedOffset(coord);
            if (pos < lower) {
                lower = pos;
            }
            if (pos > upper) {
                upper = pos;
            }
        }

        // Guards against every projection being NaN, which leaves both bounds at their infinite
        // start values.
        if (lower == Double.POSITIVE_INFINITY || upper == Double.NEGATIVE_INFINITY) {
            return null;
        }
        // Both ends lie on the transform's z axis, at the smallest and largest projected offsets.
        MutablePoint3d lowerPt = axisTransform.pointAt(0, 0, lower);
        MutablePoint3d upperPt = axisTransform.pointAt(0, 0, upper);
        return new Pair<>(lowerPt, upperPt);
    }

    public static Pair<MutablePoint3d, MutablePoint3d> boundsOfPoints(final @TypeUseAnnotation List<?> points) {
        if (points == null || points.size() < 2) {
            return null;
        }
        // fromPoints can return null for an unreadable list; no extent is computed then.
        Frame2 axis = fromPoints(points);
        if (axis == null) {
            return null;
        }
        Pair<MutablePoint3d,MutablePoint3d> result = projectionExtent(
                points, axis
        );
        return result;
    }
}
