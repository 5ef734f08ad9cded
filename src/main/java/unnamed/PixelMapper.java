package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

/**
 * Maps the pixels of a panorama taken at a point to view directions: the panorama covers the
 * full circle horizontally and half of it vertically, {@code angle} radians per pixel. As a mapper
 * it looks at every tile around the point and rates it by how many pixels it covers, a tile of one
 * pixel or more scoring 1.
 */
public class PixelMapper extends BaseBehavior {

	public PixelMapper(MutablePoint3d center, PathKey key, double angle) {
		super(center, key, angle);
	}

	public MutablePoint3d getCenter() {
		return origin;
	}

	/** The angles the panorama covers: the full circle across and half of it up and down. */
	public MutablePoint2d getExtent() {
		return new MutablePoint2d(2 * Math.PI, Math.PI);
	}

	/** Radians per pixel. */
	public double getAngle() {
		return radius;
	}

	@Override
	public CullingMode getBoundingMode() {
		return CullingMode.DEFAULT;
	}

	@Override
	public MutablePoint2d getBoundingSize() {
		return getExtent();
	}

	@Override
	public Mapper copyWith(DefaultValues levels, CullingMode mode) {
		return new PixelMapper(origin, getKey(), radius);
	}

	@Override
	public Mapper copyWithTransform(PathKey key, Matrix4Double matrix) {
		MutablePoint3d moved = new MutablePoint3d(origin);
		if (matrix != null) {
			matrix.transform(moved);
		}
		return new PixelMapper(moved, key, radius);
	}
}
