package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Point3Base;

/**
 * A line feature of a site: a polyline (open or closed) through its points, with a radius (a pipe,
 * a traced contour) and a cross-section profile. Tools take it as an input like a pick: its
 * element is its first point.
 */
public class Feature2 extends Item2 implements Behavior {

	private final List<MutablePoint3d> points = new ArrayList<>();
	private final List<MutablePoint2d> profile = new ArrayList<>();
	private boolean closed;
	private boolean exportable = true;
	private double radius;
	/** The length given to the feature; its polyline's length when none was given. */
	private double nominalLength = Double.NaN;

	public Feature2(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	// ------------------------------------------------------------------ points

	/** Takes {@code points} (3D points of any kind) as the points of the feature. */
	public void setPoints(List<?> points) {
		this.points.clear();
		if (points != null) {
			for (Object p : points) {
				MutablePoint3d point = toPoint(p);
				if (point != null) {
					this.points.add(point);
				}
			}
		}
		updateShape();
	}

	/** Takes {@code points} as the points of the feature and {@code radius} as its radius. */
	public void setPoints(List<?> points, double radius) {
		this.radius = radius;
		setPoints(points);
	}

	private static MutablePoint3d toPoint(Object p) {
		if (p instanceof Tuple3d) {
			return new MutablePoint3d((Tuple3d) p);
		}
		if (p instanceof Tuple3f) {
			Tuple3f t = (Tuple3f) p;
			return new MutablePoint3d(t.x, t.y, t.z);
		}
		return null;
	}

	/** Copies of the points of the feature; moved into the document when {@code world} is set. */
	public List<Point3Base> getPoints(boolean world) {
		List<Point3Base> result = new ArrayList<>(points.size());
		for (int i = 0; i < points.size(); i++) {
			result.add(getPoint(i, world));
		}
		return result;
	}

	public int getPointCount() {
		return points.size();
	}

	/** A copy of the point {@code index}; moved into the document when {@code world} is set. */
	public MutablePoint3d getPoint(int index, boolean world) {
		MutablePoint3d p = new MutablePoint3d(points.get(index));
		if (world) {
			getWorldMatrix().transform(p);
		}
		return p;
	}

	/** The first point of the feature; null when it has none. */
	public MutablePoint3d getPoint() {
		return points.isEmpty() ? null : getPoint(0, false);
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/** Whether the feature is an open line. */
	public boolean isLine() {
		return !closed;
	}

	public boolean isExportable() {
		return exportable;
	}

	public void setExportable(boolean exportable) {
		this.exportable = exportable;
	}

	// ------------------------------------------------------------------ sizes

	/** The radius of the feature; in the document's units when {@code scaled} is set. */
	public double getRadius(boolean scaled) {
		return scaled ? radius * getScaleFactor() : radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		updateShape();
	}

	/** The length of the feature: the one given, else the length of its polyline. */
	public double getLength(boolean scaled) {
		double length = Double.isNaN(nominalLength) ? polylineLength() : nominalLength;
		return scaled ? length * getScaleFactor() : length;
	}

	public double getLength() {
		return getLength(false);
	}

	/** Gives the feature the length {@code length}; tells the listeners when {@code notify} is set. */
	public void setLength(double length, boolean notify) {
		this.nominalLength = length;
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	/** Sets the radius and the length of the feature. */
	public void setBounds(double radius, double length) {
		this.radius = radius;
		this.nominalLength = length;
		updateShape();
	}

	/** The width and the height of the feature's cross-section: its diameter. */
	public double getWidth() {
		return 2.0 * radius;
	}

	public double getHeight() {
		return 2.0 * radius;
	}

	private double polylineLength() {
		double length = 0.0;
		for (int i = 1; i < points.size(); i++) {
			length += points.get(i - 1).distance(points.get(i));
		}
		if (closed && points.size() > 2) {
			length += points.get(points.size() - 1).distance(points.get(0));
		}
		return length;
	}

	/** A copy of the feature whose radius is smaller by {@code extra}; null when nothing would be left. */
	public Item2 shrink(double extra) {
		double r = radius - extra;
		if (r <= 0.0) {
			return null;
		}
		Feature2 copy = new Feature2(appContext, getDocument());
		copy.closed = closed;
		copy.nominalLength = nominalLength;
		copy.profile.addAll(profile);
		copy.setPoints(points, r);
		return copy;
	}

	// ------------------------------------------------------------------ shape

	/** The cross-section of the feature, in its own plane. */
	public List<MutablePoint2d> getProfile() {
		return profile;
	}

	public void setProfile(List<MutablePoint2d> profile) {
		this.profile.clear();
		if (profile != null) {
			this.profile.addAll(profile);
		}
	}

	/** Takes the bounds of the points, widened by the radius, as the feature's bounds. */
	public void updateShape() {
		BoundingBox2 box = new BoundingBox2();
		for (MutablePoint3d p : points) {
			box.add(p); // counted: the box has points
		}
		if (box.hasPoints() && radius > 0.0) {
			box.expand(radius);
		}
		localBounds = box.hasPoints() ? box : null;
		updateBounds();
		markDirty(true);
	}

	/** Ends the feature's build: its shape and bounds. */
	public void finish() {
		updateShape();
		finishUpdate();
	}

	/**
	 * Gives the feature the style {@code style} (its own when null), with the category of
	 * {@code item}; sets it visible, drawn and locked as told; tells the listeners when {@code notify}
	 * is set.
	 */
	public void applyStyle(Item item, String style, boolean visible, boolean drawn, boolean locked, boolean notify) {
		if (style != null && !style.isEmpty()) {
			setStyle(style, false);
		}
		if (item != null && item.getName() != null) {
			setCategory(item.getName());
		}
		setVisible(visible);
		setDrawn(drawn, false);
		setLocked(locked);
		if (notify) {
			fireChange(ChangeType.APPEARANCE_MODIFIED, false);
		}
	}

	/** The group the feature belongs to. */
	public Item3 getParentGroup() {
		return getParent();
	}

	// ------------------------------------------------------------------ as the input of a tool

	/** A feature gives no view bounds as the input of a tool. */
	@Override
	public ViewBounds getTarget() {
		return null;
	}

	/** The point of the feature as the input of a tool; null when it has none. */
	@Override
	public Point2 getNode() {
		MutablePoint3d p = getPoint();
		return p != null ? new Node2(p) : null;
	}

	/** The point of the feature as a 3D point. */
	@Override
	public MutablePoint3d getElement() {
		return getPoint();
	}
}
