/*
 * Abstracts over float and double two-component tuples: implementations supply the eight x/y
 * accessors, and each set and conversion default is built only from those, so they work the same
 * whatever the storage type. Each conversion returns a new object and leaves this tuple unchanged.
 */
package geometry;

public interface Tuple2Base extends Countable {
	public default void set(float x, float y) {
		setXFloat(x);
		setYFloat(y);
	}
	
	public default void set(double x, double y) {
		setXDouble(x);
		setYDouble(y);
	}
	
	/**
	 * Only p[0] and p[1] are read; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public default void set(float[] p) {
		setXFloat(p[0]);
		setYFloat(p[1]);
	}
	
	public default void set(double[] p) {
		setXDouble(p[0]);
		setYDouble(p[1]);
	}
	
	@Override
	public default int count() {
		return 2;
	}
	
	public abstract double getXDouble();
	
	public abstract double getYDouble();
	
	public abstract float getXFloat();
	
	public abstract float getYFloat();
	
	public abstract void setXDouble(double x);
	
	public abstract void setYDouble(double y);
	
	public abstract void setXFloat(float x);
	
	public abstract void setYFloat(float y);
	
	public default MutablePoint2f toPoint2f() {
		return new MutablePoint2f(getXFloat(), getYFloat());
	}

	public default MutablePoint2d toPoint2d() {
		return new MutablePoint2d(getXDouble(), getYDouble());
	}

	public default Vector2Float toVector2f() {
		return new Vector2Float(getXFloat(), getYFloat());
	}

	public default Vector2Double toVector2d() {
		return new Vector2Double(getXDouble(), getYDouble());
	}
}
