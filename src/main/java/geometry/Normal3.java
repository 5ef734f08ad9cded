package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Float 3D normal or axis direction: the name the mesh and clip code use for a Vector3Float.
 */
public class Normal3 extends Vector3Float {
	private static final long serialVersionUID = 1L;

	public Normal3() {
	}

	public Normal3(float x, float y, float z) {
		super(x, y, z);
	}

	public Normal3(double x, double y, double z) {
		super((float) x, (float) y, (float) z);
	}

	public Normal3(Tuple3f t1) {
		super(t1);
	}

	public Normal3(Tuple3d t1) {
		super(t1);
	}
}
