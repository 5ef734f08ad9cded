package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.MutablePoint2f;

/**
 * Regular polygons.
 */
public final class PolygonUtil {
	private PolygonUtil() {
	}

	/** The corners of the regular polygon with the given number of sides on the unit circle. */
	public static List<MutablePoint2f> circlePoints(int sides) {
		List<MutablePoint2f> points = new ArrayList<MutablePoint2f>(sides);
		for (int i = 0; i < sides; i++) {
			double a = 2.0 * Math.PI * i / sides;
			points.add(new MutablePoint2f((float) Math.cos(a), (float) Math.sin(a)));
		}
		return points;
	}
}
