package unnamed;

/**
 * A style resolved against a selector: the paths a feature's shape is tested in.
 */
public record ResolvedContext1(PathKey style, PathKey selector) {
}
