package unnamed;

import org.jogamp.vecmath.Tuple3f;

import annotations2.TypeUseAnnotation;
import geometry.MutablePoint2d;

/**
 * Maps between the pixels of a panorama and the directions they look at: the longitude runs
 * across the width from 0 to 2 pi, the latitude down the height from +pi/2 to -pi/2.
 */
public final class Facing {

	private Facing() {
	}

	/**
	 * Sets the unit vector of the direction a pixel position looks at.
	 */
	public static void direction(double x, double y, int width, int height, @TypeUseAnnotation Tuple3f out) {
		double longitude = 2 * Math.PI * x / width;
		double latitude = Math.PI * (height / 2.0 - y) / height;
		double cp = Math.cos(latitude);
		out.set((float) (Math.cos(longitude) * cp), (float) (Math.sin(longitude) * cp), (float) Math.sin(latitude));
	}

	/**
	 * The pixel position a direction falls on; the direction need not be a unit vector.
	 */
	public static MutablePoint2d toPixel(double x, double y, double z, int width, int height) {
		double length = Math.sqrt(x * x + y * y + z * z);
		if (length == 0) {
			return new MutablePoint2d(0, height / 2.0);
		}
		double longitude = Math.atan2(y, x);
		if (longitude < 0) {
			longitude += 2 * Math.PI;
		}
		double latitude = Math.asin(Math.max(-1, Math.min(1, z / length)));
		double px = longitude * width / (2 * Math.PI);
		double py = height / 2.0 - latitude * height / Math.PI;
		return new MutablePoint2d(Math.min(px, Math.nextDown((double) width)), Math.max(0, Math.min(py, Math.nextDown((double) height))));
	}
}
