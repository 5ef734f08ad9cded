/*
 * Models a half-space bounded by the plane through origin, with target as its normal. valueAt is
 * the dot product of (point − origin) with target, clampedDistance floors it at zero, and contains
 * and distance build on that, so points with a non-positive value count as inside. Box queries
 * test corners, transform building is unsupported, and the marker and child queries return fixed
 * empty answers.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.Vector3Base;
import geometry.Matrix4Double;
import geometry.Matrix4;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Vector3;

public class SolidRegionFilter implements ImplicitFunction {
	private Ray3d target;
	private Point3 origin;
	private static final String logTag;

	// decode the XOR-masked log message
	static {
		char[] chars = "".toCharArray();
		int[] masks = { 40, 7, 93, 47, 23, 45, 98 };
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (85 ^ masks[i % 7]));
		}
		logTag = new String(chars).intern();
	}

	public SolidRegionFilter(Point3 origin, Ray3d target) {
		this.origin = origin;
		this.target = target;
	}

	@Override
	public boolean contains(double x, double y, double z) {
		// Since the clamp never goes below zero, this is true exactly when valueAt is zero or
		// negative; with origin (0,0,0) and target (0,0,1), the point (1,2,-3) gives -3 and is
		// inside, while (0,0,2) gives 2 and is not.
		return clampedDistance(x, y, z) <= 0;
	}

	public double clampedDistance(double x, double y, double z) {
		return Math.max(0, valueAt(x, y, z));
	}

	@Override
	public double distance(double x, double y, double z) {
		return clampedDistance(x, y, z);
	}

	@Override
	public double valueAt(double x, double y, double z) {
		// The result scales with target's length, so it equals the signed distance to the plane
		// only when target has unit length.
		Ray3d v = new Ray3d(x - origin.x, y - origin.y, z - origin.z);
		return Geometry2.dot((Vector3Base) v, (Vector3Base) target);
	}

	public double minDistance(BoundingBox2 box) {
		Vector3 c[] = box.getCorners();
		double minDistance = Double.POSITIVE_INFINITY;
		// Keeps the smallest corner distance; an empty corner array leaves positive infinity.
		for (int i = 0, z = c.length; i < z; i++) {
			minDistance = Math.min(minDistance, distanceToPoint(c[i]));
		}
		return minDistance;
	}

	/** A half-space has no finite extent. */
	@Override
	public boolean isBounded() {
		return false;
	}

	@Override
	public Containment classify(BoundingBox2 box) {
		Vector3 c[] = box.getCorners();
		int onSide = 0;
		for (int i = 0, z = c.length; i < z; i++) {
			if (containsPoint(c[i])) {
				onSide++;
			}
		}
		// No contained corner gives EXCLUDED, exactly eight gives INCLUDED, and any other count
		// gives PARTIALLY.
		if (onSide == 0) {
			return Containment.EXCLUDED;
		} else if (onSide == 8) {
			return Containment.INCLUDED;
		} else {
			return Containment.PARTIALLY;
		}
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
	public Matrix4 buildTransform(
			Matrix4Double cellMap,
			PropertyStore counters, boolean append,
			boolean defer, boolean capNearPlane) {
		throw new UnsupportedOperationException();
	}
	@Override
	public Matrix4 buildTransform(
			Matrix4Double cellMap,
			PropertyStore counters, boolean append,
			boolean defer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean intersects(float x, float y, float z, boolean relative) {
		// Overwrites the plane's origin with the given point, ignores relative and always reports
		// true; the new origin applies to every later query.
		origin.set(x, y, z);
		return true;
	}

	public Vector3 getOrigin() {
		return new Vector3(origin); // don't pass a reference to the private object
	}

	@Override
	public Marker3 getMarker(int i) {
		return null;
	}

	@Override
	public Marker3 getMarkerAt(int i) {
		return null;
	}

	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean hasMarker(int i) {
		return false;
	}

	@Override
	public int getFlags() {
		return 0;
	}

	@Override
	public void setMarker(int i, @TypeUseAnnotation Marker3 m) {
	}

	@Override
	public boolean mayIntersect(BoundingBox2 box) {
		// The logged text comes from the static initializer; the answer is whatever containsAll
		// reports for the box.
		Log.LOG.debug(logTag);
		return containsAll(box);
	}

}
