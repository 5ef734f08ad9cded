package unnamed;

import geometry.Point3;

/**
 * A layer that keeps its content in a tree of nodes over a box of space (an octree): it makes the
 * nodes, holds the root and knows the document it belongs to.
 * <p>
 * The members come in pairs of names, each the same as the other ({@link #getRoot()} and
 * {@link #getModel()}, {@link #createChunk} and {@link #createNode}, {@link #getConfig()} and
 * {@link #getListener()}, {@link #setConfig} and {@link #setListener}, {@link #getDensity()} and
 * {@link #getTolerance()}): an implementation overrides one name of each pair.
 */
public interface Layer2 {

	/** Makes {@code root} the root of the tree; returns the root now in place. */
	Node3 setRoot(Node3 root);

	/** The root of the tree; null while there is none. */
	default Node3 getRoot() {
		return getModel();
	}

	/** Same as {@link #getRoot()}. */
	default Node3 getModel() {
		return getRoot();
	}

	/** A new node of the tree over {@code bounds}, owned by this layer. */
	default Node3 createChunk(BoundingBox2 bounds) {
		return createNode(bounds);
	}

	/** Same as {@link #createChunk(BoundingBox2)}. */
	default Node3 createNode(BoundingBox2 bounds) {
		return createChunk(bounds);
	}

	/** The document the layer belongs to. */
	default Document3 getConfig() {
		return getListener();
	}

	/** Same as {@link #getConfig()}. */
	default Document3 getListener() {
		return getConfig();
	}

	default void setConfig(Document3 document) {
		setListener(document);
	}

	/** Same as {@link #setConfig(Document3)}. */
	default void setListener(Document3 document) {
		setConfig(document);
	}

	/** The size scale of the layer's nodes. */
	default double getDensity() {
		return getTolerance();
	}

	/** Same as {@link #getDensity()}. */
	default double getTolerance() {
		return getDensity();
	}

	/** {@code bounds} with each side times {@code density}, about its centre; null for no or invalid bounds. */
	static BoundingBox2 scaleBounds(BoundingBox2 bounds, double density) {
		if (!BoundingBox2.isValid(bounds)) {
			return null;
		}
		return bounds.scaled((float) density);
	}

	/**
	 * The root box of a tree whose nodes at some level are {@code tolerance} wide: the cube about the
	 * centre of {@code range} whose side is {@code tolerance} doubled until it holds the range. Null
	 * for no or invalid range, or a tolerance that is not positive.
	 */
	static BoundingBox2 rootBounds(BoundingBox2 range, double tolerance) {
		if (!BoundingBox2.isValid(range) || !(tolerance > 0.0)) {
			return null;
		}
		double side = tolerance;
		double needed = range.getMaxSide();
		while (side < needed) {
			side *= 2.0;
		}
		Point3 c = range.getCenter();
		double h = 0.5 * side;
		BoundingBox2 root = new BoundingBox2();
		root.include(c.x - h, c.y - h, c.z - h);
		root.include(c.x + h, c.y + h, c.z + h);
		return root;
	}

	/** The first level (0 for the root) whose nodes, {@code nodeSize} wide at the root, are at most {@code extent} wide. */
	static int levelFor(double extent, double nodeSize) {
		int level = 0;
		if (!(extent > 0.0)) {
			return level;
		}
		double size = nodeSize;
		while (size > extent && level < 62) {
			size /= 2.0;
			level++;
		}
		return level;
	}
}
