/*
 * Treats a group of implicit functions as their union. A point is inside when any child contains
 * it, box classification keeps the strongest child answer, and distance is the smallest child
 * distance. Transform, value, intersects and origin queries throw UnsupportedOperationException.
 * Marker, count, depth and flag queries return fixed values.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3f;

public class CompositeShape implements ImplicitFunction {

	private ImplicitFunction[] children;
	
	public ImplicitFunction[] getChildren() {
		return this.children;
	}
	
	/**
	 * Keeps the passed array itself, so getChildren exposes it and changes to that array change
	 * the shape.
	 */
	public CompositeShape(ImplicitFunction... children) {
		this.children = children;
	}
	
	
	@Override
	public Containment classify(BoundingBox2 box) {
		// The loop keeps the strongest answer: INCLUDED ends it at once, PARTIALLY overrides
		// EXCLUDED, and no children leaves EXCLUDED. Children giving EXCLUDED, PARTIALLY, EXCLUDED
		// yield PARTIALLY.
		Containment result = Containment.EXCLUDED;
		
		for (ImplicitFunction f : this.children) {
			Containment p = f.classify(box);
			
			if (p == Containment.INCLUDED) {
				result = p;
				break;
			}
			else if (p == Containment.PARTIALLY) {
				result = p;
			}
		}
		
		return result;
	}
	
	
	@Override
	public boolean contains(double x, double y, double z) {
		// True as soon as any child contains the point; false when there are no children.
		for (ImplicitFunction f : this.children) {
			if (f.contains(x, y, z)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	@Override
	public double valueAt(double x, double y, double z) {
		throw new UnsupportedOperationException();
	}
	
	
	@Override
	public double distance(double x, double y, double z) {
		// Starting at positive infinity means a shape with no children reports infinite distance.
		double result = Double.POSITIVE_INFINITY;
		
		for (ImplicitFunction f : this.children) {
			double d = f.distance(x, y, z);
			
			if (d < result)
				result = d;
		}
		
		return result;
	}
	
	
	@Override
	public Matrix4 getTransform() {
		throw new UnsupportedOperationException();
	}
	
	
	@Override
	public void setTransform(Matrix4 m) {
		throw new UnsupportedOperationException();
	}
	
	
	@Override
	public Matrix4 buildTransform(Matrix4Double origin, PropertyStore properties,
			boolean compiledFlag, boolean identityFlag, boolean temporaryFlag) {
		throw new UnsupportedOperationException();
	}
	
	
	@Override
	public Matrix4 buildTransform(Matrix4Double m, PropertyStore properties, boolean isOld,
			boolean isClone) {
		throw new UnsupportedOperationException();
	}
	
	
	@Override
	public boolean intersects(float dx, float width, float x, boolean threeDeeFlag) {
		throw new UnsupportedOperationException();
	}
	
	
	public MutablePoint3f getOrigin() {
		throw new UnsupportedOperationException();
	}
	
	
	@Override
	public Marker3 getMarker(int index) {
		return null;
	}
	
	
	@Override
	public Marker3 getMarkerAt(int index) {
		return null;
	}
	
	
	@Override
	public int getChildCount() {
		return 0;
	}
	
	
	@Override
	public int getDepth() {
		return 0;
	}
	
	
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	
	@Override
	public boolean hasMarker(final int index) {
		return false;
	}
	
	@Override
	public int getFlags() {
		return 0;
	}
	
	
	@Override
	public void setMarker(int index, @TypeUseAnnotation Marker3 marker) {
		
	}
	
	
	private static final String tag;
	
	
	@Override
	public boolean mayIntersect(BoundingBox2 boundingBox) {
		String s = tag;
		Log.LOG.debug(s);
		// Logs tag on every call, then returns the negation of isDisjoint.
		return !this.isDisjoint(boundingBox);
	}
	private static UnsupportedOperationException passThrough(
		final UnsupportedOperationException unsupportedOperationException) {
		return unsupportedOperationException;
	}
	
	// decodes the log message
	static {
		char[] decrypted = "".toCharArray();
		int j = decrypted.length;
		boolean active = (j > 1 ? true : false);
		if (j > 0) for (int k = 0; (!active && k == 0) || k < j; k++) {
			decrypted[k] ^= 46 ^ switch (k % 7) {
			case 0 -> 9;
			case 1 -> 54;
			case 2 -> 65;
			case 3 -> 119;
			case 4 -> 46;
			case 5 -> 66;
			default -> 25;
			};
		}
		String s = new String(decrypted).intern();
		tag = s;
	}

}
