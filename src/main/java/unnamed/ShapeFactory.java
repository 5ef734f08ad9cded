package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts of the shape searches: the directions worth searching along from a point of a cloud.
 */
public final class ShapeFactory {

	private ShapeFactory() {
	}

	/**
	 * The normal of the surface round the point: the plane fitted to the points of the list within
	 * {@code spacing} of it. With a positive {@code maxError} a plane fitted worse than that gives
	 * no direction. Null when too few points are near or no plane fits; the debug folder is not
	 * written to here.
	 */
	public static List<Vector3Double> computeNormals(double maxError, MutablePoint3d point, Document3 document,
			List<Point2> points, double spacing, Path debugFolder) {
		if (point == null || CollectionUtil.isEmpty(points)) {
			return null;
		}
		List<Point2> near = new ArrayList<Point2>();
		for (Point2 p : points) {
			if (Geometry2.distance(p.getX(), p.getY(), p.getZ(), point.x, point.y, point.z) <= spacing) {
				near.add(p);
			}
		}
		if (near.size() < Config.MIN_PLANE_POINTS) {
			return null;
		}
		PlaneEstimate plane = PlaneEstimate.fromPoints(near, Config.MIN_PLANE_POINTS, true);
		if (plane == null || plane.normal == null || (maxError > 0.0 && plane.error > maxError)) {
			return null;
		}
		List<Vector3Double> normals = new ArrayList<Vector3Double>();
		Vector3Double normal = new Vector3Double(plane.normal);
		normal.normalize();
		normals.add(normal);
		return normals;
	}
}
