package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.Vector3Base;
import geometry.MapScale;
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
	public boolean isInside(double x, double y, double z) {
		return clampedDistance(x, y, z) <= 0;
	}

	@Override
	public double clampedDistance(double x, double y, double z) {
		return Math.max(0, rawDistance(x, y, z));
	}

	@Override
	public double distanceAt(double x, double y, double z) {
		return clampedDistance(x, y, z);
	}

	@Override
	public double rawDistance(double x, double y, double z) {
		Ray3d v = new Ray3d(x - origin.x, y - origin.y, z - origin.z);
		double dot = Geometry2.dot((Vector3Base) v, (Vector3Base) target);
		return dot;
	}

	@Override
	public double minDistance(BoundingBox2 box) {
		Vector3 c[] = box.getCorners();
		double minDistance = Double.POSITIVE_INFINITY;
		for (int i = 0, z = c.length; i < z; i++) {
			minDistance = Math.min(minDistance, distanceToPoint(c[i]));
		}
		return minDistance;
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
		if (onSide == 0) {
			return Containment.EXCLUDED;
		} else if (onSide == 8) {
			return Containment.INCLUDED;
		} else {
			return Containment.PARTIALLY;
		}
	}

	@Override
	public Matrix4 getSurface() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setSurface(Matrix4 m) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Matrix4 intersect(
			MapScale cellMap,
			PropertyStore counters, boolean append,
			boolean defer, boolean capNearPlane) {
		throw new UnsupportedOperationException();
	}
	@Override
	public Matrix4 intersectSimple(
			MapScale cellMap,
			PropertyStore counters, boolean append,
			boolean defer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean moveTo(float x, float y, float z, boolean relative) {
		origin.set(x, y, z);
		return true;
	}

	@Override
	public Vector3 getOrigin() {
		return new Vector3(origin); // don't pass a reference to the private object
	}

	@Override
	public Marker3 getTexture(int i) {
		return null;
	}

	@Override
	public Marker3 getMaterial(int i) {
		return null;
	}

	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public boolean isVisible(int i) {
		return false;
	}

	@Override
	public int getFlags() {
		return 0;
	}

	@Override
	public void setTexture(int i, @TypeUseAnnotation Marker3 m) {
	}

	@Override
	public boolean containsMesh(BoundingBox2 box) {
		Log.LOG.debug(logTag);
		return containsAll(box);
	}

}
