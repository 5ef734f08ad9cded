/*
 * Double four-component vector fitting vecmath Vector4d into Vector4Base by overriding the double
 * side of each delegating pair, so the float-side defaults narrow those results. Float setters
 * widen exactly; float getters round.
 */
package geometry;

import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Vector4d;

import unnamed.Settings4;

public class Vector4Double extends Vector4d implements Vector4Base {
	private static final long serialVersionUID = 6612732478829683039L;

	public Vector4Double() { }

	public Vector4Double(Tuple4f t1) { super(t1); }
	public Vector4Double(Tuple4d t1) { super(t1); }
	public Vector4Double(double x, double y, double z, double w) { super(x, y, z, w); }
	
	public Vector4Double(float[] tuple) {
		super(tuple[0], tuple[1], tuple[2], tuple[3]);
		// Beyond copying the four floats, this constructor changes shared state: when
		// FeatureFlag.isDisabled() is true it replaces the Settings4 cached array with a new
		// five-element array.
		boolean cond = FeatureFlag.isDisabled();
		if (cond) {
			Settings4.setCachedArray(new Settings4[5]);
		}
	}
	
	/**
	 * Reads only tuple[0] to tuple[3] and, unlike the float-array constructor, touches no shared
	 * state.
	 */
	public Vector4Double(double[] tuple) {
		super(tuple[0], tuple[1], tuple[2], tuple[3]);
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
		return (float) x;
	}
	
	@Override
	public float getYFloat() {
		return (float) y;
	}

	@Override
	public float getZFloat() {
		return (float)z;
	}
	
	@Override
	public float getWFloat() {
		return (float) w;
	}
	
	@Override
	public void setXDouble(double x) {
		this.x = x;
	}
	
	@Override
	public void setYDouble(double y) {
		this.y = y;
	}

	@Override
	public void setZDouble(double z) {
		this.z = z;
	}

	@Override
	public void setWDouble(double w) {
		this.w = w;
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
	public double getLength() {
		return super.length();
	}

	@Override
	public double getLengthSquared() {
		return super.lengthSquared();
	}

	@Override
	public void normalizeInPlace() {
		super.normalize();
	}

	@Override
	public void normalizeFrom(Vector4Base t1) {
		boolean cond = FeatureFlag.isDisabled();
		// A Vector4Float argument is widened into a double copy, since Vector4d.normalize needs a
		// Vector4d; any other argument is cast to Vector4Double and must be one.
		if (t1 instanceof Vector4Float) {
			super.normalize(new Vector4Double((Vector4Float)t1));
			if (!cond) {
				return;
			}
		}
		super.normalize((Vector4Double)t1);
	}

	@Override
	public boolean epsilonEquals2(Tuple3Base t1) {
		return false;
	}
}
