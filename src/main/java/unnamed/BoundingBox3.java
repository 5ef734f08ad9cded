/*
 * Keeps an axis-aligned 2D rectangle as a min corner and a max corner, starting empty with min at
 * positive infinity and max at negative infinity. Points of several types, optionally passed
 * through a Frame2 transform, all funnel into extend(double, double), which widens the corners.
 * Most queries (corners, containment, segment and polygon tests, overlap, intersection) check
 * isValid first and return null, false or 0 for an empty box. getMin and getMax return the owned
 * corner objects, so changing what they return changes the box.
 */
package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Point4Float;
import geometry.Vector2Double;

import java.text.MessageFormat;
import java.util.List;
import java.util.function.BiPredicate;

public class BoundingBox3
{
	/**
	 * Lower-left and upper-right corners; after reset they hold opposite infinities, so the first
	 * extended point wins every comparison and sets both corners.
	 */
	private MutablePoint2d min;
	private MutablePoint2d max;

	/**
	 * Returns a new point for each corner in order around the rectangle: 0 is (min.x, min.y), 1 is
	 * (max.x, min.y), 2 is (max.x, max.y), 3 is (min.x, max.y); any other index or an empty box
	 * gives null.
	 */
	public MutablePoint2d getCorner(int i)
	{
		if (!isValid()) return null;
		if (i == 0) return new MutablePoint2d(min.x, min.y);
		if (i == 1) return new MutablePoint2d(max.x, min.y);
		if (i == 2) return new MutablePoint2d(max.x, max.y);
		if (i == 3) return new MutablePoint2d(min.x, max.y);
		return null;
	}

	public MutablePoint2d getMin() { if (!isValid()) return null; return min; }
	public MutablePoint2d getMax() { if (!isValid()) return null; return max; }

	public MutablePoint2d getCenter()
	{
		if (!isValid()) return null;
		return Geometry2.midpoint(min, max);
	}

	/**
	 * Width and height skip the validity check, so an empty box gives negative infinity here.
	 */
	public double getWidth() { return max.x - min.x; }
	public double getHeight() { return max.y - min.y; }

	public double getMaxSide() { return Math.max(getWidth(), getHeight()); }

	/**
	 * Only the infinite sentinels mark emptiness; a box holding one point has zero width and
	 * height and is still valid.
	 */
	public boolean isValid()
	{
		if (min.x==Double.POSITIVE_INFINITY) return false;
		if (min.y==Double.POSITIVE_INFINITY) return false;
		if (max.x==Double.NEGATIVE_INFINITY) return false;
		if (max.y==Double.NEGATIVE_INFINITY) return false;
		return true;
	}

	public static boolean isUsable(BoundingBox3 box)
	{
		if (box==null) return false;
		return (box.isValid());
	}

	public void expand(double size)
	{
		expandBy(new Vector2Double(size, size));
	}

	public void expand(double x, double y)
	{
		expandBy(new Vector2Double(x, y));
	}

	/**
	 * Moves each side outward by size, or inward for negative values; on an empty box the infinite
	 * corners stay infinite, so the box stays invalid.
	 */
	public void expandBy(Vector2Double size)
	{
		min.sub(size);
		max.add(size);
	}

	public BoundingBox3()
	{
		min = new MutablePoint2d();
		max = new MutablePoint2d();

		reset();
	}

	/**
	 * Copies the coordinates into new points, so the two boxes share no corner objects.
	 */
	public BoundingBox3(BoundingBox3 source)
	{
		min = new MutablePoint2d();
		max = new MutablePoint2d();

		min.set(source.min);
		max.set(source.max);
	}

	public void reset()
	{
		min.set(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
		max.set(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	}

	/**
	 * Example: on an empty box, extend(3, 5) sets min and max to (3, 5); then extend(1, 8) gives
	 * min (1, 5) and max (3, 8).
	 */
	public void extend(double x, double y)
	{
		if (x < min.x) min.x = x;
		if (y < min.y) min.y = y;
		if (x > max.x) max.x = x;
		if (y > max.y) max.y = y;
	}

	public void extend(MutablePoint2d p) { extend(p.x, p.y); }
	public void extend(MutablePoint2f p) { extend(p.x, p.y); }

	public void extend(MutablePoint3d p) { extend(p.x, p.y); }
	public void extend(MutablePoint3f p) { extend(p.x, p.y); }
	public void extend(Point4Float p) { extend(p.x, p.y); }

	public void extendAll(Iterable<?> points)
	{
		extendAll(points, null, null);
	}

	public void extendAll(Iterable<?> points, Frame2 frame)
	{
		extendAll(points, null, frame);
	}

	/**
	 * The descriptors array runs parallel to points, and only elements whose entry is 1 are added;
	 * i advances for every element, skipped or not, to keep that alignment. The reader fills x, y,
	 * z into temp and returns false for elements it cannot read, which are skipped. With a frame,
	 * all three coordinates are transformed and only the resulting x and y are kept.
	 */
	public void extendAll(Iterable<?> points, short[] descriptors, Frame2 frame)
	{
		if (CollectionUtil.isEmptyIterable(points)) return;

		// fills a double[3] with the coordinates of an element
		BiPredicate<Object, double[]> action = CollectionUtil.getCoordinateReader(points);
		if (action == null) return;

		int i = 0;
		double[] temp = new double[3];
		for (Object o: points)
		{
			if ((descriptors == null) || (descriptors[i] == 1))
			{
				if (action.test(o, temp))
				{
					extend(((frame==null) ? (temp[0]) : (frame.transformX(temp[0], temp[1], temp[2]))),
					       ((frame==null) ? (temp[1]) : (frame.transformY(temp[0], temp[1], temp[2]))));
				}
			}
			
			i++;
		}
	}

	/**
	 * Bounds are inclusive, so points on an edge count as inside.
	 */
	public boolean contains(double x, double y)
	{
		if (!isValid()) return false;
		if (x < min.x) return false;
		if (y < min.y) return false;
		if (x > max.x) return false;
		if (y > max.y) return false;

		return true;
	}

	/**
	 * A closed polygon also tests the edge from the last point back to the first through the
	 * modulo, so three points give edges 0-1, 1-2 and 2-0; an open one tests only size minus one
	 * edges. A single point falls back to contains.
	 */
	public boolean intersectsPolygon(List<MutablePoint2d> poly, boolean closed)
	{
		if (!isValid()) return false;

		if (CollectionUtil.isEmpty(poly)) return false;
		if (poly.size() == 1)
		{
			MutablePoint2d pt = poly.get(0);
			return contains(pt.x, pt.y);
		}

		int length = poly.size();
		int max = ((closed) ? (length) : (length - 1));
		for (int i=0; i < max; i++)
		{
			MutablePoint2d pt1 = poly.get(i);
			MutablePoint2d pt2 = poly.get((i + 1) % length);

			if (intersectsSegment(pt1.x, pt1.y, pt2.x, pt2.y)) return true;
		}

		return false;
	}

	public boolean intersectsSegment(double x1, double y1, double x2, double y2)
	{
		if (!isValid()) return false;

		// Endpoint checks catch segments lying wholly inside, which cross none of the four edges
		// tested below.
		if (contains(x1, y1)) return true;
		if (contains(x2, y2)) return true;

		if (LineMath.segmentsIntersect(x1, y1, x2, y2, min.x, min.y, min.x, max.y)) return true;
		if (LineMath.segmentsIntersect(x1, y1, x2, y2, max.x, min.y, max.x, max.y)) return true;
		if (LineMath.segmentsIntersect(x1, y1, x2, y2, min.x, max.y, max.x, max.y)) return true;
		if (LineMath.segmentsIntersect(x1, y1, x2, y2, min.x, min.y, max.x, min.y)) return true;

		return false;
	}

	public void extend(List<MutablePoint2d> poly)
	{
		for (MutablePoint2d pt: poly)
		{
			extend(pt.x, pt.y);
		}
	}

	public void extend2(List<? extends MutablePoint2f> poly)
	{
		for (MutablePoint2f pt: poly)
		{
			extend(pt);
		}
	}

	/**
	 * Without a frame, x and y are used as they are; with one, each point is transformed into a
	 * single reused temp point before its x and y are added.
	 */
	public void extendTransformed(List<MutablePoint3d> poly, Frame2 frame)
	{
		if (frame == null)
		{
			for (MutablePoint3d pt: poly)
			{
				extend(pt);
			}

			return;
		}

		MutablePoint3d temp = new MutablePoint3d();
		for (MutablePoint3d pt: poly)
		{
			frame.transform(pt.x, pt.y, pt.z, temp);
			extend(temp);
		}
	}

	public void extendTransformed2(List<MutablePoint3f> poly, Frame2 frame)
	{
		if (frame == null)
		{
			for (MutablePoint3f pt: poly)
			{
				extend(pt);
			}

			return;
		}

		MutablePoint3d temp = new MutablePoint3d();
		for (MutablePoint3f pt: poly)
		{
			frame.transform(pt.x, pt.y, pt.z, temp);
			extend(temp);
		}
	}

	public void extendTransformed3(List<Point4Float> poly, Frame2 frame)
	{
		if (frame == null)
		{
			for (Point4Float pt: poly)
			{
				extend(pt);
			}

			return;
		}

		MutablePoint3d temp = new MutablePoint3d();
		for (Point4Float pt: poly)
		{
			frame.transform(pt.x, pt.y, pt.z, temp);
			extend(temp);
		}
	}

	public void extendTransformed4(List<Point2> poly, Frame2 frame)
	{
		if (frame == null)
		{
			for (Point2 pt: poly)
			{
				extend(pt.getX(), pt.getY());
			}

			return;
		}

		MutablePoint3d temp = new MutablePoint3d();
		for (Point2 pt: poly)
		{
			frame.transform(pt.getX(), pt.getY(), pt.getZ(), temp);
			extend(temp);
		}
	}

	public String toString()
	{
		return MessageFormat.format(toStringPattern, getMin(), getMax());
	}

	private static final String toStringPattern = "".intern();

	/**
	 * Copies the corner values into the caller's points rather than handing out the box's own
	 * objects.
	 */
	public void getCorners(MutablePoint2d min, MutablePoint2d max)
	{
		min.set(getMin());
		max.set(getMax());
	}

	public double getArea()
	{
		Vector2Double size = getSize();
		return (size.x * size.y);
	}

	public Vector2Double getSize()
	{
		return Geometry2.difference(getMax(), getMin());
	}

	/**
	 * Overlap width and height are clamped at zero, so disjoint boxes give 0. Example: a =
	 * [0,4]x[0,2], b = [3,6]x[1,5] gives x = 4-3 = 1, y = 2-1 = 1, area 1.
	 */
	public static double overlapArea(BoundingBox3 a, BoundingBox3 b)
	{
		if (!isUsable(a)) return 0;
		if (!isUsable(b)) return 0;

		MutablePoint2d aMin = a.getMin();
		MutablePoint2d bMin = b.getMin();
		MutablePoint2d aMax = a.getMax();
		MutablePoint2d bMax = b.getMax();

		double x = (Math.min(bMax.x, aMax.x) - Math.max(bMin.x, aMin.x));
		double y = (Math.min(bMax.y, aMax.y) - Math.max(bMin.y, aMin.y));

		return (Math.max(x, 0) * Math.max(y, 0));
	}

	public static BoundingBox3 intersection(BoundingBox3 a, BoundingBox3 b)
	{
		BoundingBox3 result = new BoundingBox3();
		if (!intersectInto(a, b, result)) return null;
		return result;
	}

	public static boolean intersectInto(BoundingBox3 a, BoundingBox3 b, BoundingBox3 result)
	{
		// Resetting first leaves result empty whenever false is returned.
		result.reset();

		if (!isUsable(a)) return false;
		if (!isUsable(b)) return false;

		MutablePoint2d aMin = a.getMin();
		MutablePoint2d bMin = b.getMin();
		MutablePoint2d aMax = a.getMax();
		MutablePoint2d bMax = b.getMax();

		double left = Math.max(bMin.x, aMin.x);
		double bottom = Math.max(bMin.y, aMin.y);
		double right = Math.min(bMax.x, aMax.x);
		double top = Math.min(bMax.y, aMax.y);

		double x = right - left;
		// Zero is allowed, so boxes that only touch intersect and yield a flat or single-point
		// box.
		if (x < 0) return false;
		double y = top - bottom;
		if (y < 0) return false;

		// Extending an empty box with both corners rebuilds it as exactly
		// [left,right]x[bottom,top].
		result.extend(left, bottom);
		result.extend(right, top);

		return true;
	}
}
