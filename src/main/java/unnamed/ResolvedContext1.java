package unnamed;

import geometry.MapScale;

/**
 * A style resolved against a selector: the paths a feature's shape is tested in.
 */
public record ResolvedContext1(PathKey style, PathKey selector) {

	/**
	 * The transform from the selector's coordinates (where a tested box or point is given) to the
	 * style's coordinates (where the feature's shape lies); the identity when both are the same.
	 */
	public MapScale getMatrix() {
		return PathKey.toMatrix(selector, style, false);
	}
}
