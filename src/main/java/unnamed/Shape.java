package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

/**
 * A flat surface found in the clouds around a point: the frame of its plane (origin on the plane, Z its normal),
 * the points it was found from and their outline in that plane (their convex hull), in the document it was
 * searched in. {@link #build} makes it a {@link Plane} item; {@link #handler} is the log of the search.
 */
public class Shape {

	/** The log the search of the shape writes to. */
	public Log2 handler;

	protected final Document3 document;
	protected final Frame2 frame;
	protected final List<Point2> points;
	protected final List<MutablePoint3d> outline;

	public Shape(Document3 document, Frame2 frame, List<Point2> points) {
		this.document = document;
		this.frame = frame;
		this.points = points != null ? new ArrayList<>(points) : new ArrayList<>();
		this.outline = outlineOf(frame, this.points);
	}

	/** The shape of {@code source} (same document, plane and log) made of {@code points} only. */
	protected Shape(Shape source, List<Point2> points) {
		this(source.document, source.frame, points);
		this.handler = source.handler;
	}

	public Document3 getDocument() {
		return document;
	}

	public Frame2 getFrame() {
		return frame;
	}

	/** The points the shape was found from, in its document. */
	public List<Point2> getPoints() {
		return Collections.unmodifiableList(points);
	}

	/** The outline of the points in the shape's plane, in its document; empty for fewer than three points. */
	public List<MutablePoint3d> getOutline() {
		return Collections.unmodifiableList(outline);
	}

	/** Whether the shape has an outline (three corners at least). */
	public boolean isValid() {
		return outline.size() >= 3;
	}

	/** The convex hull of the points projected on the plane of {@code frame}, in the document. */
	protected static List<MutablePoint3d> outlineOf(Frame2 frame, List<Point2> points) {
		List<MutablePoint3d> result = new ArrayList<>();
		if (frame == null || points == null || points.size() < 3) {
			return result;
		}
		List<MutablePoint2d> projected = new ArrayList<>(points.size());
		for (Point2 p : points) {
			projected.add(new MutablePoint2d(frame.localX(p.getX(), p.getY(), p.getZ()),
					frame.localY(p.getX(), p.getY(), p.getZ())));
		}
		List<Integer> hull = ConvexHullUtil.convexHullIndices(projected);
		if (hull == null || hull.size() < 3) {
			return result;
		}
		for (int index : hull) {
			MutablePoint2d q = projected.get(index);
			result.add(new MutablePoint3d(frame.toWorld(q.x, q.y, 0.0)));
		}
		return result;
	}

	/**
	 * The shape as a {@link Plane} item of the document of {@code group} (the shape's own document when the group
	 * has none), its outline moved into that document; null for a shape without an outline. With {@code update}
	 * the item's bounds are worked out; with {@code inverted} the outline is turned the other way (the plane's
	 * normal flipped). {@code record} is for shapes that keep the groups they were built for ({@link Shape2}).
	 */
	public Item2 build(boolean update, AppContext context, Item3 group, boolean inverted, boolean record) {
		if (!isValid()) {
			return null;
		}
		Document3 target = group != null && group.getDocument() != null ? group.getDocument() : document;
		List<MutablePoint3d> corners = new ArrayList<>(outline.size());
		for (MutablePoint3d p : outline) {
			corners.add(target != document ? AppContext3.transformPoint(p, document, target) : new MutablePoint3d(p));
		}
		if (inverted) {
			Collections.reverse(corners);
		}
		Plane plane = new Plane(context, target);
		plane.setPoints(corners);
		if (update) {
			plane.update();
		}
		return plane;
	}
}
