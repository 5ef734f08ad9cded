/*
 * Matrix3d subclass adding constructors only; a Matrix3Float source is widened, and arrays supply
 * nine row-major values.
 */
package geometry;

import org.jogamp.vecmath.Matrix3d;

public class Matrix3Double extends Matrix3d {
	private static final long serialVersionUID = 1;

	public Matrix3Double() {
	}

	public Matrix3Double(Matrix3Double m1) {
		super(m1);
	}

	public Matrix3Double(Matrix3Float m1) {
		super(m1);
	}

	public Matrix3Double(double[] v) {
		super(v);
	}
}
