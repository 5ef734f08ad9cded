package unnamed;

import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Ray3d;

/**
 * Tests bounding boxes against the viewing volume of a parallel camera: a box of the given width and
 * height across the camera's view direction (its -Z axis), between the near and far distances.
 */
public final class FrustumCulling {

	private FrustumCulling() {
	}

	/** Whether the box overlaps the viewing volume of the camera frame. */
	public static boolean isWithinFrustum(BoundingBox2 box, Frame2 camera, double width, double height, double near,
			double far) {
		if (box == null || camera == null || !BoundingBox2.isValid(box)) {
			return false;
		}
		Point3 origin = camera.getOrigin();
		Ray3d x = camera.getAxisX();
		Ray3d y = camera.getAxisY();
		Ray3d z = camera.getAxisZ();
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		double minD = Double.POSITIVE_INFINITY, maxD = Double.NEGATIVE_INFINITY;
		for (MutablePoint3d corner : box.corners(new MutablePoint3d())) {
			double dx = corner.x - origin.x;
			double dy = corner.y - origin.y;
			double dz = corner.z - origin.z;
			double px = dx * x.x + dy * x.y + dz * x.z;
			double py = dx * y.x + dy * y.y + dz * y.z;
			double depth = -(dx * z.x + dy * z.y + dz * z.z);
			minX = Math.min(minX, px);
			maxX = Math.max(maxX, px);
			minY = Math.min(minY, py);
			maxY = Math.max(maxY, py);
			minD = Math.min(minD, depth);
			maxD = Math.max(maxD, depth);
		}
		return maxX >= -width / 2 && minX <= width / 2 && maxY >= -height / 2 && minY <= height / 2 && maxD >= near
				&& minD <= far;
	}
}
