/*
 * Float 4x4 matrix built on vecmath Matrix4f that adds only copy and array constructors.
 */
package geometry;

import org.jogamp.vecmath.Matrix4f;

@SuppressWarnings({ "java:S2160", "java:S2176" })
public class Matrix4 extends Matrix4f {

	private static final long serialVersionUID = 1L;

	public Matrix4() {
		super();
	}

	public Matrix4(Matrix4 m) {
		super(m);
	}

	public Matrix4(Matrix4Double m) {
		super(m);
	}

	// vecmath reads sixteen values in row-major order, so m[0] to m[3] form the first row.
	public Matrix4(float[] m) {
		super(m);
	}
}
