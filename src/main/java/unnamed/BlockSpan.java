/*
 * Pairs a plane block with start and end 2D points.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import geometry.MutablePoint2d;

record BlockSpan(
        @TypeUseAnnotation Plane block,
        MutablePoint2d start,
        MutablePoint2d end)
{}
