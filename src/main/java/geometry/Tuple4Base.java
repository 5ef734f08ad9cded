/*
 * Adds w to the three-component contract in the same way: implementations supply the four w
 * accessors, and the defaults build four-value setters, array setters, count and new float and
 * double point and vector copies from the accessors only. toPoint4f is the conversion Point4Float
 * applies to every argument of its distance and projection methods.
 */
package geometry;

public interface Tuple4Base extends Tuple3Base {
	public default void set(float x, float y, float z, float w) {
		setXFloat(x);
		setYFloat(y);
		setZFloat(z);
		setWFloat(w);
	}
	
	public default void set(double x, double y, double z, double w) {
		setXDouble(x);
		setYDouble(y);
		setZDouble(z);
		setWDouble(w);
	}
	
	/**
	 * Reads p[0] to p[3]; where a superclass already has a public method with this signature, that
	 * method is used instead of this default.
	 */
	@Override
	public default void set(float[] p) {
		setXFloat(p[0]);
		setYFloat(p[1]);
		setZFloat(p[2]);
		setWFloat(p[3]);
	}
	
	@Override
	public default void set(double[] p) {
		setXDouble(p[0]);
		setYDouble(p[1]);
		setZDouble(p[2]);
		setWDouble(p[3]);
	}
	
	@Override
	public default int count() {
		return 4;
	}
	
	public abstract double getWDouble();

	public abstract float getWFloat();

	public abstract void setWDouble(double w);
	
	public abstract void setWFloat(float w);
	
	public default Point4Float toPoint4f() {
		return new Point4Float(getXFloat(), getYFloat(), getZFloat(), getWFloat());
	}

	public default MutablePoint4d toPoint4d() {
		return new MutablePoint4d(getXDouble(), getYDouble(), getZDouble(), getWDouble());
	}
	
	public default Vector4Float toVector4f() {
		return new Vector4Float(getXFloat(), getYFloat(), getZFloat(), getWFloat());
	}
	
	public default Vector4Double toVector4d() {
		return new Vector4Double(getXDouble(), getYDouble(), getZDouble(), getWDouble());
	}
}
