package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

/**
 * The mapper used when no view frustum can be built: every tile is looked at, rated by the size
 * it appears with from the position.
 */
public class FallbackBehavior extends BaseBehavior {

	public FallbackBehavior(MutablePoint3d position, PathKey key, double radius) {
		super(position, key, radius);
	}

	@Override
	public CullingMode getBoundingMode() {
		return CullingMode.DEFAULT;
	}

	@Override
	public MutablePoint2d getBoundingSize() {
		return null;
	}

	@Override
	public Mapper copyWith(DefaultValues levels, CullingMode mode) {
		return new FallbackBehavior(origin, getKey(), radius);
	}

	@Override
	public Mapper copyWithTransform(PathKey key, Matrix4Double matrix) {
		MutablePoint3d moved = new MutablePoint3d(origin);
		if (matrix != null) {
			matrix.transform(moved);
		}
		return new FallbackBehavior(moved, key, radius);
	}
}
