package filter;

import unnamed.BoundingBox2;

/**
 * The geometry a renderer projects: the bounds of the active node.
 */
public class NodeGeometry {

	private final BoundingBox2 bounds;

	public NodeGeometry(BoundingBox2 bounds) {
		this.bounds = bounds;
	}

	public BoundingBox2 getBounds() {
		return bounds;
	}
}
