/*
 * Annotation built from points added one at a time, with live mouse tracking.
 */
package unnamed;

import java.awt.geom.Point2D;

public interface PointInputAnnotation extends Annotation {

    void setMousePoint(final Point2D point);

    void addPoint(final Point2D point);
}
