/*
 * Keeps the first two points given to addPoint as the shape's anchors; once both are set, further
 * points change nothing.
 */
package unnamed;

import java.awt.geom.Point2D;

public abstract class AbstractPointAnnotation implements PointInputAnnotation {
    Point2D firstPoint = null;
    Point2D secondPoint = null;

    @Override
    public void addPoint(final Point2D p) {
        final String s = AnnotationType.getTag();
        if (this.firstPoint == null) {
            this.firstPoint = p;
            if (s == null) {
                return;
            }
        }
        if (this.secondPoint == null) {
            this.secondPoint = p;
        }
    }

}
