/*
 * Four-component float point that serves both the vecmath Point4f API and the Tuple4Distance
 * interface. Every distance and projection call first copies its argument into a fresh Point4Float
 * through toPoint4f, then hands it to the matching Point4f method, so any Tuple4Distance
 * implementation can be measured against. Double setters narrow to float, and the constructors
 * taking three-component tuples set w to 0.
 */
package geometry;

import org.jogamp.vecmath.Point4f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;

public class Point4Float extends Point4f implements Tuple4Distance {
	private static final long serialVersionUID = -4643231239614665871L;

	public Point4Float() { }
	public Point4Float(Tuple4f t1) { super(t1); }
	public Point4Float(Tuple4d t1) { super(t1); }
	public Point4Float(float x, float y, float z, float w) { super(x, y, z, w); }
	/**
	 * Reads only indices 0 to 3, so a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public Point4Float(float[] p) { super(p[0], p[1], p[2], p[3]); }
	public Point4Float(double[] p) { super((float)p[0], (float)p[1], (float)p[2], (float)p[3]); }
	public Point4Float(Tuple3d t3d) { super((float)t3d.x, (float)t3d.y, (float)t3d.z, 0.0f); }
	public Point4Float(Tuple3f tuple3f) { super(tuple3f.x, tuple3f.y, tuple3f.z, 0); }

	@Override
	public boolean epsilonEquals2(Tuple3Base t1) {
		return false;
	}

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
	public double getWDouble() {
		return this.w;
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
	public float getWFloat() {
		return this.w;
	}
	
	@Override
	public void setXDouble(double value) {
		this.x = (float) value;
	}
	
	@Override
	public void setYDouble(double value) {
		this.y = (float) value;
	}
	
	@Override
	public void setZDouble(double value) {
		this.z = (float) value;
	}
	
	@Override
	public void setWDouble(double value) {
		this.w = (float) value;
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

	/**
	 * Example: from (0,0,0,0) to (1,-2,3,0) the Euclidean distance is sqrt(14), about 3.742, L1
	 * gives 6, Linf gives 3 and squared gives 14.
	 */
	@Override
	public float distanceTo(Tuple4Distance t1) {
		return super.distance(t1.toPoint4f());
	}

	@Override
	public float distanceToL1(Tuple4Distance t1) {
		return super.distanceL1(t1.toPoint4f());
	}

	@Override
	public float distanceToLinf(Tuple4Distance t1) {
		return super.distanceLinf(t1.toPoint4f());
	}

	@Override
	public float distanceToSquared(Tuple4Distance t1) {
		return super.distanceSquared(t1.toPoint4f());
	}

	/**
	 * Point4f.project divides the argument's x, y and z by its w and stores them here with w set
	 * to 1; (2,4,6,2) becomes (1,2,3,1), and a w of 0 yields infinite or NaN components.
	 */
	@Override
	public void project(Tuple4Distance onto) {
		super.project(onto.toPoint4f());
	}
}
