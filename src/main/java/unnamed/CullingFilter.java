package unnamed;

import java.util.function.Predicate;

/**
 * Selects the octree nodes inside a view volume, by the culling mode it was made for.
 */
public class CullingFilter implements Predicate<Node3> {

	private final CullingMode mode;
	private final Predicate<Node3> inside;

	public CullingFilter(CullingMode mode, Predicate<Node3> inside) {
		this.mode = mode;
		this.inside = inside;
	}

	public CullingMode getMode() {
		return mode;
	}

	@Override
	public boolean test(Node3 node) {
		return inside == null || inside.test(node);
	}
}
