/*
 * Two 3D end points with a step count and a style.
 */
package unnamed;

import geometry.MutablePoint3d;

record StyledSegment(
        MutablePoint3d from,
        MutablePoint3d to,
        int steps,
        SegmentStyle style)
{}
