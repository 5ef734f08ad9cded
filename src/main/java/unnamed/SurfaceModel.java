package unnamed;

import geometry.MutablePoint3d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A surface given by sample points (for example the points of a scanned surface that picks are snapped
 * to).
 */
public class SurfaceModel {

	private final List<MutablePoint3d> points = new ArrayList<>();

	public SurfaceModel() {
	}

	public SurfaceModel(List<MutablePoint3d> points) {
		if (points != null) {
			this.points.addAll(points);
		}
	}

	public List<MutablePoint3d> getPoints() {
		return Collections.unmodifiableList(points);
	}

	/** The sample point of the surface nearest to the given point, or null when it has none. */
	public MutablePoint3d nearest(MutablePoint3d point) {
		MutablePoint3d best = null;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (MutablePoint3d p : points) {
			double d = p.distance(point);
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}
}
