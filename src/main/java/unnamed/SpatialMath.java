package unnamed;

import geometry.MutablePoint3d;

/**
 * Distances between view positions and octree tiles.
 */
public final class SpatialMath {

	private SpatialMath() {
	}

	/** How far a tile lies from a position. */
	public static final class Measure {
		private final double distance;

		Measure(double distance) {
			this.distance = distance;
		}

		/** The distance to the tile's bounding sphere; 0 inside it. */
		public double getDistance() {
			return distance;
		}
	}

	public static Measure measure(MutablePoint3d observer, SpatialTile tile) {
		return new Measure(tile.distanceTo(observer.x, observer.y, observer.z));
	}
}
