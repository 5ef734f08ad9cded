package unnamed;

/**
 * Where a bounding sphere lies along a view direction: the distances of its near and far sides
 * and the size it appears with (its radius over its distance).
 */
public record SphereInfo(double nearDistance, double farDistance, double apparentSize) {
}
