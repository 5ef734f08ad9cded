package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Double 3D point: the name the import and survey code use for a MutablePoint3d.
 */
public class Point3 extends MutablePoint3d {
	private static final long serialVersionUID = 1L;

	public Point3() {
	}

	public Point3(double x, double y, double z) {
		super(x, y, z);
	}

	public Point3(double[] p) {
		super(p);
	}

	public Point3(float[] p) {
		super(p);
	}

	public Point3(Tuple3d t1) {
		super(t1);
	}

	public Point3(Tuple3f t1) {
		super(t1);
	}

	/**
	 * A null source gives null; otherwise a new point with the source's double components.
	 */
	public static Point3 from(Tuple3Base t1) {
		return t1 == null ? null : new Point3(t1.getXDouble(), t1.getYDouble(), t1.getZDouble());
	}
}
