package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Float 3D position (a vertex of a mesh, a corner of a voxel): the name the mesh code uses for a
 * MutablePoint3f.
 */
public class Vector3 extends MutablePoint3f {
	private static final long serialVersionUID = 1L;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		super(x, y, z);
	}

	public Vector3(float[] p) {
		super(p);
	}

	public Vector3(double[] p) {
		super(p);
	}

	public Vector3(Tuple3f t1) {
		super(t1);
	}

	public Vector3(Tuple3d t1) {
		super(t1);
	}

	/**
	 * The same position as a new double point.
	 */
	public Point3 toPoint() {
		return new Point3(this);
	}
}
