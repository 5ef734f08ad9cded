/*
 * Keeps a point only when the absolute probe value at that point is above the minimum and at most
 * the maximum.
 */
package filter;

import java.util.function.Predicate;

import geometry.Tuple3Distance;
import unnamed.Item2;
import unnamed.Point2;

/**
 * Selects points whose probe value magnitude lies in (min, max].
 */
class ValueRangeFilter implements Predicate<Point2> {

    private final double maxMagnitude;
    private final double minMagnitude;
    private final Item2 probe;

    /**
     * Takes the maximum before the minimum.
     */
    ValueRangeFilter(Item2 probe, double maxMagnitude, double minMagnitude) {
        this.probe = probe;
        this.maxMagnitude = maxMagnitude;
        this.minMagnitude = minMagnitude;
    }

    @Override
    public boolean test(Point2 p) {
        double v = probe.valueAt((Tuple3Distance) p.toPoint3d());
        // With max 4 and min 1, values 5 or -5 fail here, 4 passes, and 1 fails next.
        if (Math.abs(v) > maxMagnitude) return false;
        return Math.abs(v) > minMagnitude;
    }
}
