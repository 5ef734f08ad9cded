/*
 * Fits a circle whose state is the centre x, the centre y and the radius. The residual is a
 * measured range minus the radius, and the Jacobian entries are the partial derivatives over those
 * three parameters. The factories seed the centre and radius from the points' bounding box and
 * then run fit.
 */
package unnamed;

import geometry.MutablePoint2d;
import java.util.List;

public class RangeLocalizer extends AbstractLocalizer {

    /**
     * Returned by modelId, so describe writes it as the first line.
     */
    public static final int MODEL_ID = 100001;
    public static final int DIMENSION = 3;
    public static final int X_INDEX = 0;
    public static final int Y_INDEX = 1;
    public static final int Z_INDEX = 2;

    @Override
    public int modelId(){
        return MODEL_ID;
    }

    /**
     * Three slots: centre x, centre y and radius.
     */
    public RangeLocalizer(){
        allocate(DIMENSION);
    }

    @Override
    public double residual(double xe, double ye, double ze, double[] state, double[] offsets, double range){
        // Ignores the point coordinates; for example, range 5 and radius 4 give 1.
        return range - state[Z_INDEX];
    }

    @Override
    public double distanceTo(double xe, double ye, double ze, double[] state, double[] offsets){
        double xc = state[X_INDEX];
        double yc = state[Y_INDEX];
        return Math.sqrt((xe - xc) * (xe - xc) + (ye - yc) * (ye - yc));
    }

    @Override
    public double jacobianEntry(int j, double xe, double ye, double ze, double[] state, double[] offsets, double range){
        double xc = state[X_INDEX];
        double yc = state[Y_INDEX];
        double zc = state[Z_INDEX];
        switch (j){
            case 0: return xPartial(xe, ye, xc, yc, zc, range);
            case 1: return yPartial(xe, ye, xc, yc, zc, range);
            case 2: return constantPartial(xe, ye, xc, yc, zc);
            default: return 0;
        }
    }

    private static double xPartial(double xe, double ye, double xc, double yc, double zc, double range){
        return (xc - xe) / range;
    }

    private static double yPartial(double xe, double ye, double xc, double yc, double zc, double range){
        return (yc - ye) / range;
    }

    private static double constantPartial(double xe, double ye, double xc, double yc, double zc){
        return -1;
    }

    public static CircleFit createFromPoint(MutablePoint2d p, double radius, List<Point2> puck, short[] mask){
        if (p == null || CollectionUtil.isEmpty(puck))
            return null;
        CircleFit localizer = new RangeLocalizer();
        localizer.setState(new double[]{p.x, p.y, radius});
        // One zeroed density slot per point, passed to fit.
        double[] densities = new double[puck.size()];
        localizer.fit(puck, mask, densities);
        return localizer;
    }

    public static CircleFit create(List<Point2> points) {
        return createFitted(points, Double.POSITIVE_INFINITY);
    }

    public static CircleFit createFitted(List<Point2> points, double maxRadius){
        BoundingBox3 bounds = fitCircle(points, maxRadius);
        if (!BoundingBox3.isUsable(bounds)){
            return null;
        }
        // A 10 by 6 box seeds the radius as 0.5 times 10, which is 5, centred on the box.
        return createFromPoint(bounds.getCenter(), 0.5 * bounds.getMaxSide(), points, null);
    }

    private static BoundingBox3 fitCircle(List<Point2> points, double maxRadius) {
        if (CollectionUtil.isEmpty(points) || points.size() < 3)
            return null;
        BoundingBox3 bounds = new BoundingBox3();
        for (Point2 point : points){
            bounds.extend(point.getX(), point.getY());
        }
        if (!BoundingBox3.isUsable(bounds)){
            return null;
        }
        // Rejects a box whose longest side exceeds the diameter 2*maxRadius; create passes
        // infinity, so it never rejects on this test.
        if (bounds.getMaxSide() > 2.0 * maxRadius){
            return null;
        }
        return bounds;
    }

    @Override
    public int parameterCount() {
        return DIMENSION;
    }

}
