package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Float;

import java.util.List;

/**
 * Fits a plane frame to points.
 */
public final class FrameFitter {

	private FrameFitter() {
	}

	/**
	 * The frame of the plane that fits the points best; null for fewer than three points. With a
	 * second axis given, the frame's axes are fitted in the plane the points span.
	 */
	public static Frame2 fit(List<MutablePoint3d> points, Vector3Float secondAxis) {
		if (points == null || points.size() < 3) {
			return null;
		}
		return Frame2.fromPoints(points, secondAxis != null);
	}
}
