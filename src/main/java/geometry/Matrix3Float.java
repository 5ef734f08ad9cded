/*
 * Matrix3f subclass adding constructors only; a Matrix3Double source is narrowed to float, and
 * arrays supply nine row-major values.
 */
package geometry;

import org.jogamp.vecmath.Matrix3f;

public class Matrix3Float extends Matrix3f {
	private static final long serialVersionUID = 1L;

	public Matrix3Float() {
	}

	public Matrix3Float(Matrix3Float m1) {
		super(m1);
	}

	public Matrix3Float(Matrix3Double m1) {
		super(m1);
	}

	public Matrix3Float(float[] v) {
		super(v);
	}
}
