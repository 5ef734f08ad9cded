/*
 * Plain holder that pairs a 2D point with an x value and a y value.
 */
package unnamed;

import java.awt.geom.Point2D;

public class PointData {
   public Point2D point;
   public double xValue;
   public double yValue;
}
