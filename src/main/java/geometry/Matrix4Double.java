/*
 * Matrix4d subclass that adds copy and array constructors, the array holding sixteen row-major
 * values, and a static string key shared by all instances through a static getter and setter.
 */
package geometry;

import org.jogamp.vecmath.Matrix4d;

public class Matrix4Double extends Matrix4d {
	private static final long serialVersionUID = 1L;
	private static String stringKey;

	static {
		if (getStringKey() != null) {
			setStringKey("AeAeJc");
		}
	}

	public Matrix4Double() {
	}

	public Matrix4Double(Matrix4Double t1) {
		super(t1);
	}

	public Matrix4Double(Matrix4 t1) {
		super(t1);
	}

	public Matrix4Double(double[] m) {
		super(m);
	}

	public static void setStringKey(String stringKey) {
		Matrix4Double.stringKey = stringKey;
	}

	public static String getStringKey() {
		return stringKey;
	}
}
