/*
 * Float three-component vector that fits vecmath Vector3f into Vector3Base, overriding the float
 * side of the length pairs and normalizeFromFloat, so the double-side defaults widen float
 * results. Double setters and the double-array constructor round to float. It also converts to a
 * new double vector, either unchanged or as a unit direction.
 */
package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3f;

public class Vector3Float extends Vector3f implements Vector3Base, NormalVector {
	private static final long serialVersionUID = -9060373114328210742L;

	public Vector3Float() { }
	public Vector3Float(Tuple3f t1) { super(t1); }
	public Vector3Float(Tuple3d t1) { super(t1); }
	public Vector3Float(float x, float y, float z) { super(x, y, z); }
	public Vector3Float(float[] v) { super(v); }
	public Vector3Float(double[] p) { super((float)p[0], (float)p[1], (float)p[2]); }

	@Override
	public double getXDouble() {
		return this.x;
	}
	
	@Override
	public double getYDouble() {
		return this.y;
	}
	
	@Override
	public double getZDouble() {
		return this.z;
	}

	@Override
	public float getXFloat() {
		return this.x;
	}
	
	@Override
	public float getYFloat() {
		return this.y;
	}
	
	@Override
	public float getZFloat() {
		return this.z;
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
	public float getLengthFloat() {
		return super.length();
	}
	
	@Override
	public float getLengthSquaredFloat() {
		return super.lengthSquared();
	}
	
	@Override
	public void normalizeFromFloat(Vector3Base t1) {
		boolean cond = FeatureFlag.isEnabled();
		// A Vector3Double argument is narrowed into a float copy because Vector3f.normalize needs
		// a Vector3f; any other argument is cast to Vector3Float and must be one.
		if (t1 instanceof Vector3Double) {
			super.normalize(new Vector3Float((Vector3Double) t1));
			if (cond) {
				return;
			}
		}
		super.normalize((Vector3Float) t1);
	}

	@Override
	public boolean epsilonEquals2(Tuple3Base t1) {
		// The argument is converted to a float vector first, so a double tuple is rounded before
		// the componentwise 1e-7f test.
		return epsilonEquals(t1.toVector3f(), 1e-7f);
	}

	/**
	 * Null passes through; a double source is rounded through the float getters.
	 */
	public static Vector3Float from(Vector3Base vector3Base) {
		if (vector3Base == null) {
			return null;
		} else {
			return new Vector3Float(vector3Base.getXFloat(), vector3Base.getYFloat(), vector3Base.getZFloat());
		}
	}

	/**
	 * The same vector as a new double vector.
	 */
	public Vector3Double toDouble() {
		return new Vector3Double(this);
	}

	/**
	 * The unit direction of this vector as a new double vector; the zero vector stays zero.
	 */
	public Ray3d toDirection() {
		Ray3d d = new Ray3d(this);
		if (d.lengthSquared() > 0.0) {
			d.normalize();
		}
		return d;
	}
}
