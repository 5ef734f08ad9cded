package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Decides which octree tiles to show for a view and how important each one is: a tile the
 * mapper accepts becomes a {@link SamplePoint} whose fraction is its importance, 0 to 1, raised by
 * the shared offset.
 */
public abstract class Mapper implements Predicate<Node3>, ToDoubleFunction<Node3> {

	private static double offset;

	/** The amount added to every importance. */
	public static double getOffset() {
		return offset;
	}

	public static void setOffset(double value) {
		offset = value;
	}

	public static CullingMode defaultCullingMode() {
		return CullingMode.DEFAULT;
	}

	/** How much wider than the view the tiles are looked for: not at all. */
	public static double defaultSpread() {
		return 0.0;
	}

	/** A mapper that rates tiles by their apparent size seen from the position. */
	public static Mapper create(MutablePoint3d position, GameHost host, PathKey key, double radius, CullingMode mode) {
		return new FallbackBehavior(position != null ? position : new MutablePoint3d(), key, radius);
	}

	public abstract CullingMode getBoundingMode();

	public abstract MutablePoint2d getBoundingSize();

	/** This mapper for the levels in the range and the culling mode. */
	public abstract Mapper copyWith(DefaultValues levels, CullingMode mode);

	/** This mapper seen from the path, moved by the matrix. */
	public abstract Mapper copyWithTransform(PathKey key, Matrix4Double matrix);

	/** The tile as a sample with its importance; null when it scores nothing. */
	public SamplePoint samplePoint(Node3 node) {
		double importance = applyAsDouble(node);
		if (importance <= 0 || !(node instanceof SpatialTile)) {
			return null;
		}
		double fraction = Math.min(1.0, importance + offset);
		return new SamplePoint((SpatialTile) node, fraction, importance);
	}

	/** The sample of the tile if the mapper accepts it, else null. */
	public SamplePoint map(SpatialTile node) {
		return test(node) ? samplePoint(node) : null;
	}
}
