/*
 * Predicate that keeps a Point2 only when the stored metric object measures the point's 3D form as
 * strictly closer than a fixed limit.
 */
package filter;

import geometry.Tuple3Distance;

import java.util.function.Predicate;

import unnamed.Item2;
import unnamed.Point2;

class MaxDistanceFilter implements Predicate<Point2> {
  private final Item2 metric;
  private final double limit;

  MaxDistanceFilter(Item2 metric, double limit) {
    this.metric = metric;
    this.limit = limit;
  }

  @Override
  public boolean test(Point2 edge) {
    // The result of toPoint3d is cast to Tuple3Distance, so a value of another type throws
    // ClassCastException. A distance exactly equal to the limit is rejected.
    return metric.distanceToAsDouble((Tuple3Distance) edge.toPoint3d()) < limit;
  }
}
