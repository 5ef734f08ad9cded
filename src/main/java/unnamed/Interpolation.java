/*
 * Record of one interpolation step whose interpolate method returns the point a given fraction of
 * the way between two points.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import geometry.MutablePoint3d;
import geometry.Tuple3Distance;

public record Interpolation(
        int step,
        double total,
        double fraction,
        @TypeUseAnnotation Tuple3Distance from,
        @TypeUseAnnotation Tuple3Distance to)
{
    public MutablePoint3d interpolate()
    {
        // Fraction is not clamped: 0 gives from, 1 gives to, and 0.25 from x=0 to x=8 gives x=2.
        final double x = from.getXDouble() + fraction * (to.getXDouble() - from.getXDouble());
        final double y = from.getYDouble() + fraction * (to.getYDouble() - from.getYDouble());
        final double z = from.getZDouble() + fraction * (to.getZDouble() - from.getZDouble());
        return new MutablePoint3d(x,y,z);
    }
}
