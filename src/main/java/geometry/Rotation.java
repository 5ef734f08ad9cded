package geometry;

import org.jogamp.vecmath.Matrix3d;

/**
 * A 3x3 rotation, plus the conversions between directions and spherical angles used by the
 * panorama code. Spherical angles are (longitude, latitude) in radians: the longitude is measured
 * in the x-y plane from the x axis towards the y axis and lies in [0, 2*PI); the latitude is the
 * elevation above the x-y plane and lies in [-PI/2, PI/2].
 */
public class Rotation extends Matrix3Double {
	private static final long serialVersionUID = 1L;

	/**
	 * The identity rotation.
	 */
	public Rotation() {
		setIdentity();
	}

	public Rotation(Matrix3d m) {
		set(m);
	}

	/**
	 * Writes the longitude into result.x and the latitude into result.y. The zero vector gives
	 * (0, 0).
	 */
	public static void toSpherical(double x, double y, double z, MutablePoint2d result) {
		double horizontal = Math.sqrt(x * x + y * y);
		double longitude = Math.atan2(y, x);
		if (longitude < 0.0) {
			longitude += 2.0 * Math.PI;
		}
		double latitude = Math.atan2(z, horizontal);
		result.x = longitude;
		result.y = latitude;
	}

	public static MutablePoint2d toSpherical(double x, double y, double z) {
		MutablePoint2d result = new MutablePoint2d();
		toSpherical(x, y, z, result);
		return result;
	}

	/**
	 * The spherical angles of the point (x, y, z) seen from the origin (ox, oy, oz) of a frame with
	 * the axes a, b and c: the offset is first expressed in the frame's coordinates.
	 */
	public static void toSphericalInFrame(double x, double y, double z,
			double ox, double oy, double oz,
			double ax, double ay, double az,
			double bx, double by, double bz,
			double cx, double cy, double cz,
			MutablePoint2d result) {
		double dx = x - ox;
		double dy = y - oy;
		double dz = z - oz;
		double u = dx * ax + dy * ay + dz * az;
		double v = dx * bx + dy * by + dz * bz;
		double w = dx * cx + dy * cy + dz * cz;
		toSpherical(u, v, w, result);
	}

	/**
	 * The unit direction with the given longitude and latitude.
	 */
	public static void fromSpherical(double longitude, double latitude, MutablePoint3d result) {
		double c = Math.cos(latitude);
		result.x = c * Math.cos(longitude);
		result.y = c * Math.sin(longitude);
		result.z = Math.sin(latitude);
	}
}
