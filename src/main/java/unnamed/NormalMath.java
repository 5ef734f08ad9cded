package unnamed;

import java.util.List;

import geometry.MutablePoint3f;
import geometry.Ray3d;
import geometry.Vector3Double;

/**
 * Normals of triangles and of sets of normals.
 */
public final class NormalMath {
	private NormalMath() {
	}

	/** The unit normal of the triangle a, b, c (counter-clockwise seen from its front); null when degenerate. */
	public static Ray3d normalOf(MutablePoint3f a, MutablePoint3f b, MutablePoint3f c) {
		Ray3d n = Geometry2.cross(Geometry2.difference(b, a), Geometry2.difference(c, a));
		if (n.length() == 0.0) {
			return null;
		}
		n.normalize();
		return n;
	}

	/** The unit mean direction of the normals; null for none or when they cancel out. */
	public static Ray3d mean(List<? extends Vector3Double> normals) {
		if (normals == null || normals.isEmpty()) {
			return null;
		}
		Ray3d sum = new Ray3d(0.0, 0.0, 0.0);
		for (Vector3Double n : normals) {
			sum.add(n);
		}
		if (sum.length() == 0.0) {
			return null;
		}
		sum.normalize();
		return sum;
	}
}
