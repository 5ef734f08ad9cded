package unnamed;

import geometry.MutablePoint3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A part of a shape: one closed polygon given by its points.
 */
public class PolygonPart {

	private final List<MutablePoint3f> points;

	public PolygonPart(List<MutablePoint3f> points) {
		this.points = points != null ? new ArrayList<>(points) : new ArrayList<>();
	}

	public List<MutablePoint3f> getPoints() {
		return Collections.unmodifiableList(points);
	}
}
