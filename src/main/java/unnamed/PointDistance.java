/*
 * Immutable pairing of a 3D point with a distance value.
 */
package unnamed;

import geometry.MutablePoint3d;

record PointDistance(MutablePoint3d point, double distance)
{
}
