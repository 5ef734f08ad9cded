package unnamed;

import geometry.Matrix3Double;
import geometry.Matrix4Double;
import geometry.Tuple3Base;

/**
 * Builds affine 4x4 transforms from a rotation and a translation.
 */
public final class MatrixMath {

	private MatrixMath() {
	}

	/** A new identity matrix. */
	public static Matrix4Double newMatrix() {
		Matrix4Double m = new Matrix4Double();
		m.setIdentity();
		return m;
	}

	/** Multiplies {@code m} on the right by the rotation, leaving its translation as it is. */
	public static void multiply(Matrix4Double m, Matrix3Double rotation) {
		Matrix4Double r = newMatrix();
		r.setRotationScale(rotation);
		m.mul(r);
	}

	/** Adds the offset to the translation of {@code m}: the offset is applied after {@code m}. */
	public static void translate(Matrix4Double m, Tuple3Base offset) {
		m.m03 += offset.getXDouble();
		m.m13 += offset.getYDouble();
		m.m23 += offset.getZDouble();
	}
}
