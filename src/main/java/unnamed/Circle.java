package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.List;

/**
 * Points on circles in space.
 */
public final class Circle {

	private Circle() {
	}

	/** {@code count} points evenly spaced on the circle of that center and radius, in the plane normal to {@code normal}. */
	public static List<MutablePoint3d> points(MutablePoint3d center, Vector3Double normal, double radius, int count) {
		Vector3Double n = new Vector3Double(normal);
		n.normalize();
		Vector3Double helper = Math.abs(n.x) < 0.9 ? new Vector3Double(1, 0, 0) : new Vector3Double(0, 1, 0);
		Vector3Double u = new Vector3Double();
		u.cross(n, helper);
		u.normalize();
		Vector3Double v = new Vector3Double();
		v.cross(n, u);
		List<MutablePoint3d> result = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			double angle = 2 * Math.PI * i / count;
			double cu = radius * Math.cos(angle);
			double sv = radius * Math.sin(angle);
			result.add(new MutablePoint3d(center.x + cu * u.x + sv * v.x, center.y + cu * u.y + sv * v.y,
					center.z + cu * u.z + sv * v.z));
		}
		return result;
	}
}
