/*
 * Float two-component vector that fits the vecmath Vector2f into Vector2Base by overriding the
 * float side of each delegating pair, so the double-side defaults widen float results. Double
 * setters and the double-array constructor narrow to float.
 */
package geometry;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2f;

public class Vector2Float extends Vector2f implements Vector2Base {
	private static final long serialVersionUID = 7657952100211680048L;

	public Vector2Float() { }
	public Vector2Float(Tuple2f v1) { super(v1); }
	public Vector2Float(Tuple2d v1) { super(v1); }
	public Vector2Float(float x, float y) { super(x, y); }
	public Vector2Float(float[] v) { super(v); }
	public Vector2Float(double[] p) { super((float)p[0], (float)p[1]); }
	
	@Override
	public double getXDouble() {
		return x;
	}
	
	@Override
	public double getYDouble() {
		return y;
	}
	
	@Override
	public float getXFloat() {
		return x;
	}
	
	@Override
	public float getYFloat() {
		return y;
	}
	
	@Override
	public void setXDouble(double x) {
		this.x = (float) x;
	}
	
	@Override
	public void setYDouble(double y) {
		this.y = (float) y;
	}
	
	@Override
	public void setXFloat(float x) {
		this.x = x;
	}
	
	@Override
	public void setYFloat(float y) {
		this.y = y;
	}
	
	@Override
	public float getLengthFloat() {
		return super.length();
	}
	
	@Override
	public float getLengthSquaredFloat() {
		return super.lengthSquared();
	}
	
	@Override
	public void normalizeSelf() {
		super.normalize();
	}
	
	@Override
	public void normalizeFromFloat(Vector2Base t1) {
		boolean cond = FeatureFlag.isEnabled();
		// A Vector2Double argument is narrowed into a float copy because Vector2f.normalize needs
		// a Vector2f; any other argument is cast to Vector2Float and must be one.
		if (t1 instanceof Vector2Double) {
			super.normalize(new Vector2Float((Vector2Double) t1));
			if (cond) {
				return;
			}
		}
		super.normalize((Vector2Float) t1);
	}
	
	/**
	 * Bridges the interface's double scale to Vector2f.scale(float); the narrowing cast picks the
	 * float overload instead of calling this method again.
	 */
	@Override
	public void scale(double s) {
		this.scale((float) s);
	}

	/**
	 * Null passes through; otherwise the float getters are copied, so a double source is rounded.
	 */
	public static Vector2Float from(Vector2Base vector2Base) {
		if (vector2Base == null) {
			return null;
		} else {
			return new Vector2Float(vector2Base.getXFloat(), vector2Base.getYFloat());
		}
	}
}
