package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Double 3D direction (a ray or axis direction, a translation): the name the survey code uses for a
 * Vector3Double.
 */
public class Ray3d extends Vector3Double {
	private static final long serialVersionUID = 1L;

	public Ray3d() {
	}

	public Ray3d(double x, double y, double z) {
		super(x, y, z);
	}

	public Ray3d(double[] p) {
		super(p);
	}

	public Ray3d(Tuple3d t1) {
		super(t1);
	}

	public Ray3d(Tuple3f t1) {
		super(t1);
	}

	/**
	 * The unit direction of this ray as a new vector; the zero vector stays zero.
	 */
	public Vector3Double getDirection() {
		Vector3Double d = new Vector3Double(this);
		if (d.lengthSquared() > 0.0) {
			d.normalize();
		}
		return d;
	}
}
