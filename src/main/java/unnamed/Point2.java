/*
 * Defines the common view of a point: three required coordinates plus optional attributes. By
 * default the attributes report nothing set: zero alpha, style, group and level, an empty long
 * array and an undefined kind. Conversions build new geometry objects from the getters. Two region
 * tests decide whether a point counts: one checks it against target spots with a distance limit
 * and a facing check, the other against include and exclude feature lists.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.MutablePoint4d;
import geometry.Point4Float;
import geometry.Tuple3Distance;
import geometry.Vector3Double;
import geometry.Vector3Float;
import app.image.FilterType;

import java.util.Iterator;
import java.util.List;

public interface Point2 {
	long[] EMPTY = new long[0];

	default float getFloatX() {
		return (float)this.getX();
	}

	default float getFloatY() {
		return (float)this.getY();
	}

	default float getFloatZ() {
		return (float)this.getZ();
	}

	double getX();

	double getY();

	double getZ();

	default float getAlpha() {
		return 0.0f;
	}

	default int getAlphaByte() {
		// Scales alpha from 0..1 to 0..255 by truncation, so 0.5 gives 127.
		return (int)(this.getAlpha() * 255.0f);
	}

	default int getStyle() {
		return 0;
	}

	default int getGroup() {
		return 0;
	}

	default FilterType getKind() {
		return FilterType.UNDEFINED;
	}

	default MutablePoint3f toVector() {
		return new MutablePoint3f(this.getFloatX(), this.getFloatY(), this.getFloatZ());
	}

	default MutablePoint3d toPoint3d() {
		return new MutablePoint3d(this.getX(), this.getY(), this.getZ());
	}

	@Deprecated
	default Point4Float toVector4() {
		// Uses the style value as the fourth component.
		return new Point4Float(this.getFloatX(), this.getFloatY(), this.getFloatZ(), this.getStyle());
	}

	@Deprecated
	default MutablePoint4d toPoint4d() {
		return new MutablePoint4d(this.getX(), this.getY(), this.getZ(), this.getStyle());
	}

	@Deprecated
	default Point4Float toPoint4() {
		return new Point4Float(this.toVector4());
	}

	default Object getTag() {
		return null;
	}

	default long[] getLongs() {
		return Point2.EMPTY;
	}

	default long getLong(final int index) {
		return 0L;
	}

	default float getWeight() {
		return 0.0f;
	}

	default boolean matchesMask(final long mask) {
		final long first = this.getLong(0);
		// A point whose first long is 0, including one with no longs at all, never matches.
		return first != 0L && Checks.hasBits(mask, first);
	}

	default Vector3Float getFormat() {
		// The direction is decoded from the level value.
		return NormalMapRenderer.decodeDirection(this.getLevel());
	}

	default int getLevel() {
		return 0;
	}

	Point2 transformedA();

	Point2 transformedB();

	default boolean isNearAny(final List<Tuple3Distance> targets, final double maxDistance) {
		final String basePath = PersistentMap.getBasePath();
		// An empty target list imposes no restriction, so the point counts as near.
		if (Checks.isEmpty(targets)) {
			return true;
		}
		final MutablePoint3d point3d = this.toPoint3d();
		final Vector3Float format = this.getFormat();
		final Iterator<Tuple3Distance> iterator = targets.iterator();
		// When PersistentMap.getBasePath() is non-null, each target is tried in turn. A target is
		// skipped when no offset can be formed or when it is farther than maxDistance. A target
		// within range accepts the point when the point has no direction or when the offset's dot
		// product with that direction is negative. Running out of targets returns false.
		boolean advance = basePath != null;
		while (true) {
			while (advance) {
				if (!iterator.hasNext()) {
					return false;
				}
				advance = false;
			}
			final Tuple3Distance tuple3Distance = iterator.next();
			final Vector3Double offset = Geometry2.offsetTo(tuple3Distance.first(), tuple3Distance.second(), tuple3Distance.third(), point3d.x, point3d.y, point3d.z);
			if (offset == null && basePath != null) {
				advance = true;
				continue;
			}
			if (Geometry2.distanceTo(tuple3Distance.first(), tuple3Distance.second(), tuple3Distance.third(), point3d.x, point3d.y, point3d.z) > maxDistance && basePath != null) {
				advance = true;
				continue;
			}
			if (format == null || !(Geometry2.dot(offset, format) >= 0.0) || basePath == null) {
				break;
			}
			advance = true;
		}
		return true;
	}

	default boolean passesFilters(final List<AbstractFeature> includes, final List<AbstractFeature> excludes, final PathKey key) {
		// Coordinates are narrowed to float first, so digits beyond about seven significant
		// figures are rounded away before the hit tests.
		return passesFilters(this.getFloatX(), this.getFloatY(), this.getFloatZ(), includes, excludes, key);
	}

	static boolean passesFilters(final double x, final double y, final double z, final List<AbstractFeature> includes, final List<AbstractFeature> excludes, final PathKey key) {
		final String basePath = PersistentMap.getBasePath();
		// An empty include list rejects every point.
		if (Checks.isEmpty(includes)) {
			return false;
		}
		// The point passes only when at least one include feature hit-tests it and no exclude
		// feature does. An empty exclude list excludes nothing.
		boolean found = false;
		final Iterator<AbstractFeature> iterator = includes.iterator();
		boolean advance = basePath != null;
		while (true) {
			if (advance) {
				if (iterator.hasNext()) {
					advance = false;
					continue;
				}
				break;
			}
			if (!iterator.next().hitTestPoint(x, y, z, key)) {
				advance = true;
				continue;
			}
			found = true;
			if (basePath == null) {
				advance = true;
				continue;
			}
			break;
		}
		if (!found) {
			return false;
		}
		if (Checks.isEmpty(excludes)) {
			return true;
		}
		final Iterator<AbstractFeature> excludeIterator = excludes.iterator();
		advance = basePath != null;
		while (true) {
			while (advance) {
				if (!excludeIterator.hasNext()) {
					return true;
				}
				advance = false;
			}
			if (excludeIterator.next().hitTestPoint(x, y, z, key)) {
				return false;
			}
			advance = true;
		}
	}
}
