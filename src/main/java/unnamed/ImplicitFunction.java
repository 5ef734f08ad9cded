package unnamed;

import java.util.function.Predicate;

import org.jogamp.vecmath.Matrix4d;

import geometry.MapScale;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;

/**
 * A region of space (a shape, a half-space, a view volume) that can say whether a point lies in it,
 * how far a point is from it, and where a box stands against it.
 * <p>
 * The optional parts (a transform, markers, building a transform, moving the region) are not
 * supported unless an implementation overrides them: by default they throw
 * UnsupportedOperationException.
 */
public interface ImplicitFunction extends Predicate<Point2> {

	// ----------------------------------------------------------------------
	// the region
	// ----------------------------------------------------------------------

	/** Where the box stands against the region. */
	Containment classify(BoundingBox2 box);

	/** Whether the point lies in the region. */
	boolean contains(double x, double y, double z);

	/** The distance of the point from the region (0 inside). */
	double distance(double x, double y, double z);

	/** The value of the function at the point: negative or zero inside, positive outside. */
	default double valueAt(double x, double y, double z) {
		throw new UnsupportedOperationException();
	}

	/** Whether the region has a finite extent. */
	default boolean isBounded() {
		return true;
	}

	/** Whether the region is well defined. */
	default boolean isValid() {
		return true;
	}

	default boolean containsPoint(Tuple3Base p) {
		return contains(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	/** Whether the point, moved by the matrix when one is given, lies in the region. */
	default boolean containsPoint(MutablePoint3d p, Matrix4d m) {
		return containsPoint(m == null ? p : TransformUtil.transformPoint(p, m));
	}

	/** Whether the point, moved by the matrix when one is given, lies in the region. */
	default boolean contains(Point2 p, Matrix4d m) {
		return containsPoint(p.toPoint3d(), m);
	}

	default double distanceToPoint(Tuple3Base p) {
		return distance(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	/** Whether the box lies wholly in the region. */
	default boolean containsAll(BoundingBox2 box) {
		return classify(box) == Containment.INCLUDED;
	}

	/** Whether the box lies wholly outside the region. */
	default boolean isDisjoint(BoundingBox2 box) {
		return classify(box) == Containment.EXCLUDED;
	}

	/** Whether the point lies in the region. */
	@Override
	default boolean test(Point2 p) {
		return contains(p.getX(), p.getY(), p.getZ());
	}

	/** Whether the box meets the region. */
	default boolean test(BoundingBox2 box) {
		return !isDisjoint(box);
	}

	/** Whether the box, moved by the matrix when one is given, meets the region. */
	default boolean intersects(BoundingBox2 box, Matrix4d m) {
		return test(m == null ? box : box.transformed(m));
	}

	/** The points outside the region. */
	default Predicate<Point2> negate() {
		return p -> !contains(p.getX(), p.getY(), p.getZ());
	}

	// ----------------------------------------------------------------------
	// optional parts
	// ----------------------------------------------------------------------

	default Matrix4 getTransform() {
		throw new UnsupportedOperationException();
	}

	default Matrix4Double getMatrix() {
		Matrix4 m = getTransform();
		return m == null ? null : new Matrix4Double(m);
	}

	default void setTransform(Matrix4 m) {
		throw new UnsupportedOperationException();
	}

	default Matrix4 buildTransform(Matrix4Double origin, PropertyStore properties, boolean compiled, boolean identity,
			boolean temporary) {
		throw new UnsupportedOperationException();
	}

	default Matrix4 buildTransform(Matrix4Double m, PropertyStore properties, boolean old, boolean clone) {
		throw new UnsupportedOperationException();
	}

	/** Moves the region to (or, relative, by) the given position. */
	default boolean intersects(float x, float y, float z, boolean relative) {
		throw new UnsupportedOperationException();
	}

	default Marker3 getMarker(int index) {
		throw new UnsupportedOperationException();
	}

	default Marker3 getMarkerAt(int index) {
		throw new UnsupportedOperationException();
	}

	default void setMarker(int index, Marker3 marker) {
		throw new UnsupportedOperationException();
	}

	default boolean hasMarker(int index) {
		throw new UnsupportedOperationException();
	}

	default int getChildCount() {
		throw new UnsupportedOperationException();
	}

	default int getDepth() {
		throw new UnsupportedOperationException();
	}

	default int getFlags() {
		throw new UnsupportedOperationException();
	}

	default boolean isEmpty() {
		throw new UnsupportedOperationException();
	}

	/** Whether the box may meet the region (a quick test). */
	default boolean mayIntersect(BoundingBox2 box) {
		return test(box);
	}

	// ----------------------------------------------------------------------
	// building regions
	// ----------------------------------------------------------------------

	/** The union or intersection of the regions. */
	static ImplicitFunction create(SetMode mode, ImplicitFunction[] parts) {
		if (mode == SetMode.INTERSECTION) {
			return new Intersection(parts);
		}
		return new CompositeShape(parts);
	}

	/** The complement of the region: the points outside it. */
	static ImplicitFunction create(ImplicitFunction region) {
		return new Complement(region);
	}

	/** The box placed by the transform (box coordinates to world), or the box itself without one. */
	static ImplicitFunction create(BoundingBox2 box, Matrix4d transform) {
		return new Box(box, transform);
	}

	/**
	 * The points in every one of the regions.
	 */
	final class Intersection implements ImplicitFunction {
		private final ImplicitFunction[] parts;

		Intersection(ImplicitFunction[] parts) {
			this.parts = parts.clone();
		}

		@Override
		public Containment classify(BoundingBox2 box) {
			Containment result = Containment.INCLUDED;
			for (ImplicitFunction f : parts) {
				Containment c = f.classify(box);
				if (c == Containment.EXCLUDED) {
					return c;
				}
				if (c != Containment.INCLUDED) {
					result = Containment.PARTIALLY;
				}
			}
			return result;
		}

		@Override
		public boolean contains(double x, double y, double z) {
			for (ImplicitFunction f : parts) {
				if (!f.contains(x, y, z)) {
					return false;
				}
			}
			return true;
		}

		/** The largest distance from one of the regions: a lower bound of the distance. */
		@Override
		public double distance(double x, double y, double z) {
			double result = 0.0;
			for (ImplicitFunction f : parts) {
				result = Math.max(result, f.distance(x, y, z));
			}
			return result;
		}

		@Override
		public boolean isBounded() {
			for (ImplicitFunction f : parts) {
				if (f.isBounded()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The points outside a region.
	 */
	final class Complement implements ImplicitFunction {
		private final ImplicitFunction region;

		Complement(ImplicitFunction region) {
			this.region = region;
		}

		@Override
		public Containment classify(BoundingBox2 box) {
			Containment c = region.classify(box);
			if (c == Containment.INCLUDED) {
				return Containment.EXCLUDED;
			}
			if (c == Containment.EXCLUDED) {
				return Containment.INCLUDED;
			}
			return c;
		}

		@Override
		public boolean contains(double x, double y, double z) {
			return !region.contains(x, y, z);
		}

		/** 0 outside the region; inside it, 0 as well, since the depth is not known. */
		@Override
		public double distance(double x, double y, double z) {
			return 0.0;
		}

		@Override
		public boolean isBounded() {
			return false;
		}
	}

	/**
	 * A box placed in space by a transform.
	 */
	final class Box implements ImplicitFunction {
		private final BoundingBox2 box;
		private final Matrix4Double toWorld;
		private final Matrix4Double toBox;

		Box(BoundingBox2 box, Matrix4d transform) {
			this.box = BoundingBox2.of(box);
			this.toWorld = transform == null ? null : new MapScale(transform);
			this.toBox = transform == null ? null : TransformUtil.invert(transform);
		}

		@Override
		public boolean isValid() {
			return BoundingBox2.isValid(box) && (toWorld == null || toBox != null);
		}

		@Override
		public Containment classify(BoundingBox2 other) {
			if (!isValid() || !BoundingBox2.isValid(other)) {
				return Containment.EXCLUDED;
			}
			int inside = 0;
			for (int i = 0; i < 8; i++) {
				if (containsPoint(other.getCorner(i))) {
					inside++;
				}
			}
			if (inside == 8) {
				return Containment.INCLUDED;
			}
			BoundingBox2 world = box.transformed(toWorld);
			return inside > 0 || world.intersects(other) ? Containment.PARTIALLY : Containment.EXCLUDED;
		}

		@Override
		public boolean contains(double x, double y, double z) {
			if (!isValid()) {
				return false;
			}
			if (toBox == null) {
				return box.containsCoords(x, y, z);
			}
			return box.contains(TransformUtil.transformPoint(new MutablePoint3d(x, y, z), toBox));
		}

		/** The distance in the box's coordinates (equal to world distances for rigid transforms). */
		@Override
		public double distance(double x, double y, double z) {
			if (!isValid()) {
				return Double.POSITIVE_INFINITY;
			}
			if (toBox == null) {
				return box.distanceTo(x, y, z);
			}
			return box.distanceTo(TransformUtil.transformPoint(new MutablePoint3d(x, y, z), toBox));
		}

		@Override
		public Matrix4 getTransform() {
			return toWorld == null ? TransformUtil.newMatrix() : new Matrix4(toWorld);
		}
	}
}
