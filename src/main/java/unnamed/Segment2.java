package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.Distanceable;
import geometry.MutablePoint2d;

/**
 * A chain of 2D points read as one line segment from its first to its last point.
 */
public class Segment2 {
	private final List<MutablePoint2d> points = new ArrayList<MutablePoint2d>();

	/** The chain of points (copied); it needs at least one point. */
	public Segment2(List<? extends Distanceable> chain) {
		for (Distanceable p : chain) {
			points.add(new MutablePoint2d(p.getXDouble(), p.getYDouble()));
		}
		if (points.isEmpty()) {
			throw new IllegalArgumentException();
		}
	}

	public MutablePoint2d getStart() {
		return new MutablePoint2d(points.get(0));
	}

	public MutablePoint2d getEnd() {
		return new MutablePoint2d(points.get(points.size() - 1));
	}

	/** The x coordinates of the points. */
	public List<Double> getFirstValues() {
		List<Double> values = new ArrayList<Double>(points.size());
		for (MutablePoint2d p : points) {
			values.add(p.x);
		}
		return values;
	}

	/** The y coordinates of the points. */
	public List<Double> getSecondValues() {
		List<Double> values = new ArrayList<Double>(points.size());
		for (MutablePoint2d p : points) {
			values.add(p.y);
		}
		return values;
	}
}
