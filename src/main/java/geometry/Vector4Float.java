/*
 * Float four-component vector fitting vecmath Vector4f into Vector4Base by overriding the float
 * side of each delegating pair, so the double-side defaults widen those results. Double setters
 * and the double-array constructor round to float.
 */
package geometry;

import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Vector4f;

import unnamed.Settings4;

public class Vector4Float extends Vector4f implements Vector4Base {
	private static final long serialVersionUID = -7320598015698055669L;

	public Vector4Float() { }
	public Vector4Float(Tuple4f t1) { super(t1); }
	public Vector4Float(Tuple4d t1) { super(t1); }
	public Vector4Float(float x, float y, float z, float w) { super(x, y, z, w); }
	/**
	 * Only p[0] to p[3] are read; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public Vector4Float(float[] p) { super(p[0], p[1], p[2], p[3]); }
	
	public Vector4Float(double[] q) {
		super((float)q[0], (float)q[1], (float)q[2], (float)q[3]);
		// Beyond rounding the four doubles, this constructor changes shared state: when
		// Settings4.getCachedValue() is null it calls FeatureFlag.setEnabled with the negation of
		// the FeatureFlag.isDisabled() value read just before.
		boolean cond = FeatureFlag.isDisabled();
		if (Settings4.getCachedValue() == null) {
			FeatureFlag.setEnabled(!cond);
		}
	}

	@Override
	public double getXDouble() {
		return x;
	}
	
	@Override
	public double getYDouble() {
		return y;
	}
	
	@Override
	public double getZDouble() {
		return z;
	}

	@Override
	public double getWDouble() {
		return w;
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
	public float getZFloat() {
		return z;
	}

	@Override
	public float getWFloat() {
		return w;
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
	public void setZDouble(double z) {
		this.z = (float) z;
	}

	@Override
	public void setWDouble(double w) {
		this.w = (float) w;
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
	public void setZFloat(float z) {
		this.z = z;
	}

	@Override
	public void setWFloat(float w) {
		this.w = w;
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
	public void normalizeFromFloat(Vector4Base t1) {
		boolean cond = FeatureFlag.isEnabled();
		// A Vector4Double argument is narrowed through the Tuple4d constructor, which leaves
		// shared state alone, because Vector4f.normalize needs a Vector4f; any other argument is
		// cast to Vector4Float and must be one.
		if (t1 instanceof Vector4Double) {
			super.normalize(new Vector4Float((Vector4Double)t1));
			if (cond) {
				return;
			}
		}
		super.normalize((Vector4Float)t1);
	}

	@Override
	public boolean epsilonEquals2(Tuple3Base t1) {
		return false;
	}
}
