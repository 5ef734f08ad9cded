package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3f;

/**
 * The rectangle (or parallelogram) given by three of its corners, in order: the fourth corner is
 * {@code first + third - second}.
 */
public class RectanglePolygon extends GeoLayer {

	public RectanglePolygon(MutablePoint3f first, MutablePoint3f second, MutablePoint3f third) {
		super(Arrays.asList(first, second, third, fourthCorner(first, second, third)), false);
	}

	/** The corner that closes the parallelogram of {@code first}, {@code second} and {@code third}. */
	public static MutablePoint3f fourthCorner(MutablePoint3f first, MutablePoint3f second, MutablePoint3f third) {
		return new MutablePoint3f(first.x + third.x - second.x, first.y + third.y - second.y,
				first.z + third.z - second.z);
	}
}
