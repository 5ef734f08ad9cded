/*
 * Extends the two-component contract with z: implementations add the four z accessors and
 * epsilonEquals2, and the defaults build three-value setters, array setters and new point and
 * vector copies from the accessors alone. The array set overloads and count replace the
 * two-component defaults, so calls made through a Tuple2Base reference get the three-component
 * behavior.
 */
package geometry;

public interface Tuple3Base extends Tuple2Base {
	public default void set(float x, float y, float z) {
		setXFloat(x);
		setYFloat(y);
		setZFloat(z);
	}
	
	public default void set(double x, double y, double z) {
		setXDouble(x);
		setYDouble(y);
		setZDouble(z);
	}
	
	/**
	 * Reads p[0] to p[2]; an array shorter than three throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public default void set(float[] p) {
		setXFloat(p[0]);
		setYFloat(p[1]);
		setZFloat(p[2]);
	}
	
	@Override
	public default void set(double[] p) {
		setXDouble(p[0]);
		setYDouble(p[1]);
		setZDouble(p[2]);
	}
	
	@Override
	public default int count() {
		return 3;
	}
	
	public abstract double getZDouble();
	
	public abstract float getZFloat();
	
	public abstract void setZDouble(double z);
	
	public abstract void setZFloat(float z);
	
	public default MutablePoint3f toPoint3f() {
		return new MutablePoint3f(getXFloat(), getYFloat(), getZFloat());
	}
	
	public default MutablePoint3d toPoint3d() {
		return new MutablePoint3d(getXDouble(), getYDouble(), getZDouble());
	}
	
	public default Vector3Float toVector3f() {
		return new Vector3Float(getXFloat(), getYFloat(), getZFloat());
	}
	
	public default Vector3Double toVector3d() {
		return new Vector3Double(getXDouble(), getYDouble(), getZDouble());
	}

	/** The coordinates as an array of three floats. */
	public default float[] toFloatArray() {
		return new float[] { getXFloat(), getYFloat(), getZFloat() };
	}

	/**
	 * The float vector and the color compare componentwise within 1e-7f, the double vector within
	 * 1e-20.
	 */
	public abstract boolean epsilonEquals2(Tuple3Base t1);

	/**
	 * This tuple as a new double point.
	 */
	public default MutablePoint3d toPoint() {
		return toPoint3d();
	}

	/**
	 * This tuple as a new double vector.
	 */
	public default Vector3Double toVector() {
		return toVector3d();
	}
}
