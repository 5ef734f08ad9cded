/*
 * Immutable layout values for one plane block: position, scale, size and clusters.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.List;

public record BlockLayout(
        @TypeUseAnnotation Plane   block,
        double x,
        double y, double scale, int width, int height, List<Cluster> items)
{
}
