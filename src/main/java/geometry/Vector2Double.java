/*
 * Double two-component vector that fits the vecmath Vector2d into Vector2Base. It overrides the
 * double side of each delegating pair from Vector2Base, so the float-side defaults return narrowed
 * double results, and Vector2d's own scale(double) fulfils the abstract scale. Float setters widen
 * exactly, while float getters round.
 */
package geometry;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2d;

public class Vector2Double extends Vector2d implements Vector2Base {
	private static final long serialVersionUID = -5235292775665234315L;

	public Vector2Double() { }
	public Vector2Double(Tuple2d t1) { super(t1); }
	public Vector2Double(Tuple2f t1) { super(t1); }
	public Vector2Double(double x, double y) { super(x, y); }
	public Vector2Double(double[] tuple) { super(tuple); }
	public Vector2Double(float[] p) { super(p[0], p[1]); }
	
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
		return (float) x;
	}
	
	@Override
	public float getYFloat() {
		return (float) y;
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
	public void setXFloat(float x) {
		this.x = x;
	}
	
	@Override
	public void setYFloat(float y) {
		this.y = y;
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
	public void normalizeFrom(Vector2Base v1) {
		boolean cond = FeatureFlag.isEnabled();
		// A Vector2Float argument is widened into a double copy, since Vector2d.normalize needs a
		// Vector2d; any other argument is cast to Vector2Double and must be one.
		if (v1 instanceof Vector2Float) {
			super.normalize(new Vector2Double((Vector2Float) v1));
			if (cond) {
				return;
			}
		}
		super.normalize((Vector2Double) v1);
	}

	/**
	 * Same value as getLengthSquared without the superclass call; for (3,4) it gives 25.
	 */
	public final double squaredNorm() {
		return this.x * this.x + this.y * this.y;
	}

	/**
	 * Null passes through as null; any other input is copied through its double getters into a new
	 * vector.
	 */
	public static Vector2Double from(Vector2Base vector2Base) {
		if (vector2Base == null) {
			return null;
		} else {
			return new Vector2Double(vector2Base.getXDouble(), vector2Base.getYDouble());
		}
	}

	/**
	 * Scales the vector by the factor when it is not the zero vector.
	 *
	 * @return whether the vector is not zero (and was scaled)
	 */
	public boolean scaleIfNonZero(double factor) {
		if (x == 0.0 && y == 0.0) {
			return false;
		}
		scale(factor);
		return true;
	}
}
