/*
 * Immutable named range between two 3D points with a source vector and a ratio; each get method
 * returns the same value as the matching record accessor.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Float;

public record RangeSpec(
        String name,
        Vector3Float source,
        MutablePoint3d start,
        MutablePoint3d end,
        double ratio)
{
    public String getName() {
        return name;
    }

    public Vector3Float getSource() {
        return source;
    }

    public MutablePoint3d getStart() {
        return start;
    }

    public MutablePoint3d getEnd() {
        return end;
    }

    public double getRatio() {
        return ratio;
    }
}
