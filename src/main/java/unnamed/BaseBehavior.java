package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.util.Objects;

/**
 * A mapper seen from a position: it accepts the tiles that appear at least {@code radius} large
 * from there and rates them by their apparent size.
 */
public abstract class BaseBehavior extends Mapper {

	protected final MutablePoint3d origin;
	protected final double radius;
	private final PathKey key;
	private boolean active;
	/** Whether tiles below the deepest level of their cloud are left out. */
	protected boolean depthLimited;

	protected BaseBehavior(MutablePoint3d origin, PathKey key, double radius) {
		this.origin = origin;
		this.key = key;
		this.radius = radius;
	}

	public PathKey getKey() {
		return key;
	}

	public synchronized void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	/** Where the bounding sphere of the tile lies along {@code forward} seen from {@code eye}. */
	protected SphereInfo sphereInfo(MutablePoint3d eye, Node3 node, Vector3Double forward) {
		BoundingBox2 box = ((SpatialTile) node).getStats(true);
		MutablePoint3d center = box.getCenter();
		double r = box.getRadius();
		Vector3Double toCenter = new Vector3Double(center.x - eye.x, center.y - eye.y, center.z - eye.z);
		double along = forward != null && forward.length() > 0
				? toCenter.dot(forward) / forward.length() : toCenter.length();
		double distance = toCenter.length();
		double apparent = distance > r ? r / (distance - r) : Double.POSITIVE_INFINITY;
		return new SphereInfo(along - r, along + r, apparent);
	}

	/** Whether the tile is looked at at all. */
	protected boolean accepts(Node3 node) {
		return node instanceof SpatialTile;
	}

	@Override
	public boolean test(Node3 node) {
		return accepts(node);
	}

	/** The apparent size of the tile relative to {@code radius}, at most 1. */
	@Override
	public double applyAsDouble(Node3 node) {
		if (!(node instanceof SpatialTile)) {
			return 0;
		}
		SphereInfo info = sphereInfo(origin, node, null);
		if (radius <= 0) {
			return 1;
		}
		return Math.min(info.apparentSize() / radius, 1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BaseBehavior other) || o.getClass() != getClass()) {
			return false;
		}
		return Objects.equals(origin, other.origin) && radius == other.radius && Objects.equals(key, other.key);
	}

	@Override
	public int hashCode() {
		return Objects.hash(origin, radius, key);
	}
}
