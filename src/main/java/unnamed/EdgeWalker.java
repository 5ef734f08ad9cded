package unnamed;

import geometry.MutablePoint2d;
import java.awt.geom.Point2D;
import java.util.List;

public class EdgeWalker {

    /** Represents a small delta that considers an angle to be 0. */
    final static double EPSILON = 1E-11;

    public EdgeWalker (
            final List<Integer> indices,
            final List<MutablePoint2d> points,
            int index,
            double angle) {
        this.indices = indices;
        this.points = points;
        this.index = index;
        this.angle = angle;
    }
    final List<Integer> indices;
    final List<MutablePoint2d> points;
    int index;
    double angle;

    /**
     * Provides the angle of the segment from the point at the index
     * to the point that follows it. Angle is 0 horizontal to the right.
     * Negative values are shifted into the positive range.
     *
     * @return angle [0, 360)
     */
    double segmentAngle() {
        final int x = indices.get(index);
        // The modulo wraps the last index to the first, so the polygon is treated as closed.
        final int y = indices.get((index + 1) % indices.size());

        final MutablePoint2d d = points.get(x);
        final MutablePoint2d e = points.get(y);

        final double dx = e.x - d.x;
        final double r = Math.atan2(e.y - d.y, dx);

        final double angl = r * 180d / Math.PI;
        // atan2 gives (-180, 180]; adding 360 to negatives maps it to [0, 360), e.g. -90 becomes
        // 270.
        return (angl < 0) ? 360d + angl : angl;
    }

    /**
     * Provides the value where the line through the index point with the
     * current slope intersects the vertical line x = 0.
     *
     * @return {@code y}
     */
    double intercept() {
        if (index == indices.size()) {
            int i = 0;
            int j = 1;
        }
        final int x = indices.get(index);

        final MutablePoint2d a = points.get(x);

        // Fails for vertical lines, where the slope is unbounded; intersect avoids calling it on
        // this walker in that case.
        return a.y - slope() * a.x;
    }

    /**
     * Determines the difference between the angle of the segment at the
     * index and the current angle; a negative difference yields 360.
     */
    double angleDelta() {
        final double angle = segmentAngle();
        final double delta = (angle < 0) ?
                360 + angle - this.angle :
                angle - this.angle;
        // A negative difference is reported as 360 so it never looks like the smallest available
        // step.
        return (delta < 0) ? 360 : delta;
    }
    /**
     * Provides the point where the current line intersects with the other
     * line.
     *
     * @param other second line to intercept.
     * @return point in 2-space
     */
    Point2D.Double intersect(EdgeWalker other) {
        double x;

        if (isVertical()) {
            final int a1 = indices.get(index);
            final MutablePoint2d a = points.get(a1);
            x = a.x;
        } else if (isHorizontal()) {
            final int b1 = other.indices.get(other.index);
            final MutablePoint2d b = other.points.get(b1);
            x = b.x;
        } else {
            // Equal slopes make the denominator zero, giving an infinite or NaN result for
            // parallel lines.
            x = (other.intercept() - intercept()) / (slope() - other.slope());
        }
        double y;

        if (isVertical()) {
            y = other.intercept();
        } else if (isHorizontal()) {
            y = intercept();
        } else {
            y = slope() * x + intercept();
        }
        return new Point2D.Double(x, y);
    }

    /**
     * Computes the slope of the line given by the current angle.
     *
     * @return slope of the line
     */
    double slope() {
        return Math.tan(Math.toRadians(angle));
    }

    /**
    * Tests whether the line is horizontal, at 0 or 180 degrees.
     *
    * @return true if horizontal
    */
    boolean isHorizontal() {
    return Math.abs(angle) < EPSILON ||
    Math.abs(angle -180) < EPSILON;
    }

    /**
     * Tests whether the line is vertical, at 90 or 270 degrees.
     *
     * @return boolean value indicating the line is vertical
     */
    boolean isVertical() {
    return Math.abs(angle - 90) < EPSILON ||
    Math.abs(angle - 270) < EPSILON;
    }
    /**
     * Rotates the current angle by the step, moving on to the next index
     * when the step equals the angle delta.
     *
     * @param step     to apply
     */
    void advance(double step) {
        // Exact comparison: the index moves on only when the step was taken from this walker's own
        // angleDelta.
        if (angleDelta() == step) {
            index++;
            if (index == indices.size()) {
                index = 0;
            }
        }
        // The angle is not reduced modulo 360, so the horizontal and vertical checks only match
        // values within that range.
        angle += step;
    }
}
