package unnamed;

import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Vector3Double;

/**
 * Tests on the gaps between straight tube segments.
 */
public final class SegmentSplitter {
	private SegmentSplitter() {
	}

	/**
	 * Whether a ring can join two segments: their axes (from the start points along the unit
	 * tangents) must turn by at most the maximum turn (radians) and meet at a point whose distance
	 * from an end of each segment is at most the gap plus the anchor ratio of that segment's
	 * length (widened by the segment's radius).
	 */
	public static boolean isSafeGap(MutablePoint3d startM, MutablePoint3d startN, Vector3Double tangentM,
			Vector3Double tangentN, double radiusM, double radiusN, double lengthM, double lengthN, double gap,
			double anchorRatio, double maxTurn) {
		if (startM == null || startN == null || tangentM == null || tangentN == null) {
			return false;
		}
		double cos = Math.abs(Geometry2.dot(tangentM, tangentN)) / (tangentM.length() * tangentN.length());
		double turn = Math.acos(Math.min(1.0, cos));
		if (turn > maxTurn || Geometry2.cross(tangentM, tangentN).length() < 1.0e-12) {
			return false;
		}
		Point3 meet = Geometry2.lineIntersection(startM, tangentM, startN, tangentN, false);
		if (meet == null) {
			return false;
		}
		return endDistance(meet, startM, tangentM, lengthM) <= gap + anchorRatio * lengthM + radiusM
				&& endDistance(meet, startN, tangentN, lengthN) <= gap + anchorRatio * lengthN + radiusN;
	}

	private static double endDistance(Point3 p, MutablePoint3d start, Vector3Double tangent, double length) {
		Point3 end = Geometry2.addScaled(start, tangent, length / tangent.length());
		return Math.min(p.distance(start), p.distance(end));
	}
}
