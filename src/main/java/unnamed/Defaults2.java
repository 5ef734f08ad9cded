package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.util.List;

/**
 * The centroid and the normal of a closed outline.
 */
public final class Defaults2 {

	private Defaults2() {
	}

	/** The mean of the points. */
	public static MutablePoint3d centroid(List<MutablePoint3d> points) {
		MutablePoint3d c = new MutablePoint3d(0, 0, 0);
		if (points.isEmpty()) {
			return c;
		}
		for (MutablePoint3d p : points) {
			c.add(p);
		}
		c.scale(1.0 / points.size());
		return c;
	}

	/** The unit normal of the outline through the points, by Newell's method. */
	public static Vector3Double normal(List<MutablePoint3d> points) {
		double nx = 0, ny = 0, nz = 0;
		int n = points.size();
		for (int i = 0; i < n; i++) {
			MutablePoint3d a = points.get(i);
			MutablePoint3d b = points.get((i + 1) % n);
			nx += (a.y - b.y) * (a.z + b.z);
			ny += (a.z - b.z) * (a.x + b.x);
			nz += (a.x - b.x) * (a.y + b.y);
		}
		Vector3Double normal = new Vector3Double(nx, ny, nz);
		if (normal.length() > 0) {
			normal.normalize();
		}
		return normal;
	}
}
