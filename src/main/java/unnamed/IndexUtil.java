package unnamed;

import geometry.MutablePoint3d;

import java.util.List;

/**
 * Searches point lists.
 */
public final class IndexUtil {

	private IndexUtil() {
	}

	/** The point of the list nearest to {@code target}; null for an empty list. */
	public static MutablePoint3d nearest(List<MutablePoint3d> points, MutablePoint3d target) {
		MutablePoint3d best = null;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (MutablePoint3d p : points) {
			double d = p.distanceSquared(target);
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}
}
