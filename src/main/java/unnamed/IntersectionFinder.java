package unnamed;

import geometry.MutablePoint3d;

import java.util.List;

/**
 * Chooses where a pick meets a surface among candidate points.
 */
public final class IntersectionFinder {

	private IntersectionFinder() {
	}

	/**
	 * The candidate nearest to the picked point (or to the end of the pick ray when nothing was picked),
	 * snapped to the nearest sample of the surface when there is one; null without candidates.
	 */
	public static MutablePoint3d find(List<MutablePoint3d> candidates, SurfaceModel surface, MutablePoint3d rayEnd,
			MutablePoint3d picked, Object key) {
		if (candidates == null || candidates.isEmpty()) {
			return null;
		}
		MutablePoint3d reference = picked != null ? picked : rayEnd;
		MutablePoint3d best = candidates.get(0);
		if (reference != null) {
			double bestDistance = Double.POSITIVE_INFINITY;
			for (MutablePoint3d candidate : candidates) {
				double d = candidate.distance(reference);
				if (d < bestDistance) {
					bestDistance = d;
					best = candidate;
				}
			}
		}
		if (surface != null) {
			MutablePoint3d snapped = surface.nearest(best);
			if (snapped != null) {
				return new MutablePoint3d(snapped);
			}
		}
		return new MutablePoint3d(best);
	}
}
