package unnamed;

import geometry.MutablePoint3d;
import geometry.Tuple3Distance;

/**
 * Distances of points from segments.
 */
public final class Distance {

	private Distance() {
	}

	/**
	 * The distance of {@code p} from the segment a-b of a band of the given width: the segment is
	 * taken as reaching half the width beyond each of its ends, as the band's end caps do.
	 */
	public static double pointToSegment(Tuple3Distance p, MutablePoint3d a, MutablePoint3d b, double width) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double dz = b.z - a.z;
		double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
		double ax = a.x, ay = a.y, az = a.z;
		double bx = b.x, by = b.y, bz = b.z;
		if (length > 0.0 && width > 0.0) {
			double ex = 0.5 * width * dx / length;
			double ey = 0.5 * width * dy / length;
			double ez = 0.5 * width * dz / length;
			ax -= ex;
			ay -= ey;
			az -= ez;
			bx += ex;
			by += ey;
			bz += ez;
		}
		return Math.sqrt(LineMath.segmentDistanceSquared(p.getXDouble(), p.getYDouble(), p.getZDouble(), ax, ay, az,
				bx, by, bz));
	}
}
