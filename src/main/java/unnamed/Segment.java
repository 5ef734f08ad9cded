/*
 * Immutable start and end 2D points.
 */
package unnamed;

import geometry.MutablePoint2d;

public record Segment(
        MutablePoint2d start,
        MutablePoint2d end)
{
}
