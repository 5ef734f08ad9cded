/*
 * Bridges java.awt.Color and the vecmath Color3f so a color can be handled through Tuple3Base like
 * any three-component tuple. Double getters widen the stored floats and double setters narrow
 * before storing; alpha is dropped in both conversions.
 */
package geometry;

import java.awt.Color;

import org.jogamp.vecmath.Color3f;

public class Color3Float extends Color3f implements Tuple3Base {
	public static Color3Float fromColor(Color col) {
		return new Color3Float(col);
	}
	
	public Color3Float(Color col) {
		// getColorComponents yields three components in the color's own color space, each from 0
		// to 1.
		super(col.getColorComponents(new float[3]));
	}
	
	public Color3Float() {
		super(0, 0, 0);
	}
	
	public Color3Float(float x, float y, float z) {
		super(x, y, z);
	}

	public Color3Float(Tuple3Base t1) {
		super(t1.getXFloat(), t1.getYFloat(), t1.getZFloat());
	}

	public Color toColor() {
		// The float Color constructor throws IllegalArgumentException if any component lies
		// outside 0 to 1.
		return new Color(this.x, this.y, this.z);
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
	public float getXFloat() {
		return this.x;
	}
	
	@Override
	public float getYFloat() {
		return this.y;
	}
	
	@Override
	public void setXDouble(double x) {
		setXFloat((float) x);
	}
	
	@Override
	public void setYDouble(double y) {
		setYFloat((float) y);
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
	public double getZDouble() {
		return this.z;
	}

	@Override
	public float getZFloat() {
		return this.z;
	}

	@Override
	public void setZDouble(double z) {
		setZFloat((float) z);
	}
	
	@Override
	public void setZFloat(float z) {
		this.z = z;
	}

	@Override
	public boolean epsilonEquals2(Tuple3Base t1) {
		return epsilonEquals(t1.toPoint3f(), 1e-7f);
	}
}
