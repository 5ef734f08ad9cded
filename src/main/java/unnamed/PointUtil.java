package unnamed;

import geometry.MutablePoint2d;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Point set helpers.
 */
public final class PointUtil {

    private PointUtil() {
    }

    /**
     * The smallest-area rectangle enclosing the points: for each edge of their convex hull the
     * points are measured along the edge and across it, and the edge that gives the smallest area
     * fixes the rectangle's direction. The four corners are returned in turn (counter-clockwise);
     * null for fewer than one point.
     */
    public static Point2D.Double[] boundingRectangle(List<MutablePoint2d> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        List<MutablePoint2d> hull = new ArrayList<>();
        List<Integer> indices = points.size() >= 3 ? ConvexHullUtil.findConvexPolygon(points) : null;
        if (indices != null && indices.size() >= 3) {
            for (int index : indices) {
                hull.add(points.get(index));
            }
        } else {
            hull.addAll(points);
        }

        double bestArea = Double.POSITIVE_INFINITY;
        double[] best = null;
        int n = hull.size();
        for (int i = 0; i < Math.max(n, 1); i++) {
            MutablePoint2d a = hull.get(i);
            MutablePoint2d b = hull.get((i + 1) % n);
            double ux = b.x - a.x;
            double uy = b.y - a.y;
            double length = Math.sqrt(ux * ux + uy * uy);
            if (length == 0.0) {
                ux = 1.0;
                uy = 0.0;
            } else {
                ux /= length;
                uy /= length;
            }
            // v is u turned a quarter left
            double vx = -uy;
            double vy = ux;
            double minU = Double.POSITIVE_INFINITY, maxU = Double.NEGATIVE_INFINITY;
            double minV = Double.POSITIVE_INFINITY, maxV = Double.NEGATIVE_INFINITY;
            for (MutablePoint2d p : hull) {
                double pu = p.x * ux + p.y * uy;
                double pv = p.x * vx + p.y * vy;
                minU = Math.min(minU, pu);
                maxU = Math.max(maxU, pu);
                minV = Math.min(minV, pv);
                maxV = Math.max(maxV, pv);
            }
            double area = (maxU - minU) * (maxV - minV);
            if (area < bestArea) {
                bestArea = area;
                best = new double[] { ux, uy, vx, vy, minU, maxU, minV, maxV };
            }
        }

        double ux = best[0], uy = best[1], vx = best[2], vy = best[3];
        double[][] uv = { { best[4], best[6] }, { best[5], best[6] }, { best[5], best[7] }, { best[4], best[7] } };
        Point2D.Double[] corners = new Point2D.Double[4];
        for (int k = 0; k < 4; k++) {
            corners[k] = new Point2D.Double(uv[k][0] * ux + uv[k][1] * vx, uv[k][0] * uy + uv[k][1] * vy);
        }
        return corners;
    }
}
