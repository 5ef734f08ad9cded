/*
 * Immutable Point2 and SpatialTile pair with a scale factor.
 */
package unnamed;

record ScaledPair(Point2 first, SpatialTile second, double scale) {}
