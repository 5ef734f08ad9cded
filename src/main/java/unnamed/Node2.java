package unnamed;

import geometry.MutablePoint3d;

/**
 * A point picked or sampled in a scene, as a {@link Point2}: its position, and the key of the item
 * it belongs to when it is known.
 */
public class Node2 implements Point2 {

	private final MutablePoint3d point;
	private Object itemKey;
	private SceneNode root;

	public Node2(MutablePoint3d point) {
		this.point = point == null ? new MutablePoint3d() : new MutablePoint3d(point);
	}

	/** A node at the position of {@code source}. */
	public Node2(Point2 source) {
		this(new MutablePoint3d(source.getX(), source.getY(), source.getZ()));
	}

	@Override
	public double getX() {
		return point.x;
	}

	@Override
	public double getY() {
		return point.y;
	}

	@Override
	public double getZ() {
		return point.z;
	}

	@Override
	public Point2 transformedA() {
		Node2 node = new Node2(point);
		CoordinateSystemUtil.applyMirrorTransform(node.point);
		return node;
	}

	@Override
	public Point2 transformedB() {
		Node2 node = new Node2(point);
		CoordinateSystemUtil.applyTransform(node.point);
		return node;
	}

	/** The key of the item the point belongs to; null when it is not known. */
	public Object getItemKey() {
		return itemKey;
	}

	public void setItemKey(Object itemKey) {
		this.itemKey = itemKey;
	}

	/** The menu node of the point; null until one is set. */
	public SceneNode getRoot() {
		return root;
	}

	public void setRoot(SceneNode root) {
		this.root = root;
	}
}
