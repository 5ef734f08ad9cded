/*
 * Predicate over Point2 that takes the absolute distance from the stored metric object to the
 * point's 3D form. It accepts the point only when that distance is below minDistance and not above
 * maxDistance.
 */
package filter;

import geometry.Tuple3Distance;

import java.util.function.Predicate;

import unnamed.Item2;
import unnamed.Point2;

class RangeFilter implements Predicate<Point2> {
  private final Item2 metric;
  private final double maxDistance;
  private final double minDistance;

  RangeFilter(Item2 metric, double maxDistance, double minDistance) {
    this.metric = metric;
    this.maxDistance = maxDistance;
    this.minDistance = minDistance;
  }

  @Override
  public boolean test(Point2 edge) {
    double dist = metric.distanceTo((Tuple3Distance) edge.toPoint3d());
    // With maxDistance 10 and minDistance 2, a distance of 12 fails here, 1 passes on the next
    // line, and 5 reaches the final false.
    if (Math.abs(dist) > maxDistance) return false;
    if (Math.abs(dist) < minDistance) return true;
    return false;
  }
}
