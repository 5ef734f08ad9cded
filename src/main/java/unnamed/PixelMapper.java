package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

/**
 * Maps the pixels of a panorama taken at a point to view directions: the panorama covers the
 * full circle horizontally and half of it vertically, {@code angle} radians per pixel.
 */
public class PixelMapper {

	private final MutablePoint3d center;
	private final Frame2 frame;
	private final double angle;

	public PixelMapper(MutablePoint3d center, Frame2 frame, double angle) {
		this.center = center;
		this.frame = frame;
		this.angle = angle;
	}

	public MutablePoint3d getCenter() {
		return center;
	}

	/** The angles the panorama covers: the full circle across and half of it up and down. */
	public MutablePoint2d getExtent() {
		return new MutablePoint2d(2 * Math.PI, Math.PI);
	}

	/** Radians per pixel. */
	public double getAngle() {
		return angle;
	}
}
