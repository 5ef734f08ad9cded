package unnamed;

import geometry.Color3Float;
import geometry.Matrix4;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Point3f;

/**
 * Builds the scene nodes that draw the outlines, lines, markers and polygons of the items, reads
 * and writes the settings text of the items (key/value pairs), measures a drag on the screen, and
 * groups items into the extruded polygon that encloses them.
 */
public final class GroupFactory {

	private GroupFactory() {
	}

	// ------------------------------------------------------------------ settings text

	/** The key/value pairs of the settings text; null for a null text. */
	public static PropertyStore fromText(String text) {
		return text == null ? null : new PropertyStore(text);
	}

	/** Same as {@link #fromText(String)}. */
	public static PropertyStore read(String text) {
		return fromText(text);
	}

	/**
	 * The settings text of the key/value pairs, the form {@link #fromText(String)} reads: each
	 * pair is written with the separators PropertyStore.parseWithSuffix splits on.
	 */
	public static String toText(PropertyStore store) {
		if (store == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (Object item : store.entrySet()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
			if (entry.getKey() == null) {
				continue;
			}
			text.append(entry.getKey()).append("").append(entry.getValue() == null ? "" : entry.getValue()).append("");
		}
		return text.toString();
	}

	/** Same as {@link #toText(PropertyStore)}. */
	public static String format(PropertyStore store) {
		return toText(store);
	}

	// ------------------------------------------------------------------ lines

	/** The colour state of an item that is selected or hovered. */
	private static Colors stateOf(boolean selected, boolean highlighted) {
		if (selected) {
			return Colors.SELECTED;
		}
		return highlighted ? Colors.HOVERED : Colors.UNSELECTED;
	}

	/**
	 * A line through the points (closed back to the first with {@code closed}) in one colour, of
	 * the given width and line pattern (the Java3D LineAttributes patterns, 0 solid, 1 dashed);
	 * {@code offset} pushes it towards the viewer in the depth buffer. Null for fewer than two
	 * points.
	 */
	public static Shape3D createShape(List<? extends MutablePoint3f> points, boolean closed, boolean pickable, float offset,
			Color3Float color, float lineWidth, int pattern) {
		GeometryArray line = lineGeometry(points, closed, color);
		if (line == null) {
			return null;
		}
		Appearance appearance = new Appearance();
		appearance.setLineAttributes(new LineAttributes(lineWidth, pattern < 0 ? LineAttributes.PATTERN_SOLID : pattern, true));
		if (offset != 0.0f) {
			PolygonAttributes polygon = new PolygonAttributes();
			polygon.setPolygonOffset(offset);
			appearance.setPolygonAttributes(polygon);
		}
		Shape3D shape = new Shape3D(line, appearance);
		shape.setPickable(pickable);
		return shape;
	}

	/** Like {@link #createShape}, for points given in the frame of {@code transform}. */
	public static Shape3D createPolyline(List<? extends MutablePoint3f> points, boolean closed, Matrix4 transform, float offset,
			Color3Float color, float lineWidth, int pattern) {
		if (points == null) {
			return null;
		}
		List<MutablePoint3f> placed = new ArrayList<MutablePoint3f>(points.size());
		for (MutablePoint3f p : points) {
			MutablePoint3f q = new MutablePoint3f(p);
			if (transform != null) {
				transform.transform(q);
			}
			placed.add(q);
		}
		return createShape(placed, closed, true, offset, color, lineWidth, pattern);
	}

	private static GeometryArray lineGeometry(List<? extends MutablePoint3f> points, boolean closed, Color3Float color) {
		if (points == null || points.size() < 2) {
			return null;
		}
		int n = points.size() + (closed ? 1 : 0);
		int format = GeometryArray.COORDINATES | (color != null ? GeometryArray.COLOR_3 : 0);
		LineStripArray line = new LineStripArray(n, format, new int[] { n });
		for (int i = 0; i < n; i++) {
			line.setCoordinate(i, new Point3f(points.get(i % points.size())));
			if (color != null) {
				line.setColor(i, color);
			}
		}
		return line;
	}

	/**
	 * Adds the outline through the points, drawn with the appearance the host gives the item name
	 * and style in its state (selected, hovered).
	 */
	public static void addStyledOutline(Group group, List<? extends MutablePoint3f> points, Color color, String name,
			boolean closed, boolean pickable, float offset, boolean transparent, GameHost host, boolean selected,
			boolean highlighted, boolean legacy, String style) {
		if (group == null) {
			return;
		}
		Colors state = stateOf(selected, highlighted);
		Appearance appearance = GameHost.getAppearance(state, name, style, legacy, null, color, host, transparent);
		LineAttributes attributes = appearance != null ? appearance.getLineAttributes() : null;
		float width = attributes != null ? attributes.getLineWidth() : 1.0f;
		Shape3D shape = createShape(points, closed, pickable, offset, GameHost.getSelectionColor(state, name, color, appearance, host),
				width, attributes != null ? attributes.getLinePattern() : LineAttributes.PATTERN_SOLID);
		if (shape != null) {
			shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			group.addChild(shape);
		}
	}

	/** Adds the outline of an item (see {@link #addStyledOutline}). */
	public static void buildGroup(Group group, List<? extends MutablePoint3f> points, Color color, String name,
			boolean closed, boolean pickable, float offset, boolean transparent, GameHost host, boolean selected,
			boolean highlighted, boolean legacy, String style) {
		addStyledOutline(group, points, color, name, closed, pickable, offset, transparent, host, selected, highlighted,
				legacy, style);
	}

	/**
	 * Adds the outline through the points (closed with {@code closed}) in the given line pattern
	 * (a negative pattern keeps the one of the item's appearance).
	 */
	public static void addOutline(Group group, List<? extends MutablePoint3f> points, Color color, int pattern, String name,
			boolean pickable, boolean closed, GameHost host, boolean selected, boolean highlighted, boolean legacy,
			String style) {
		if (group == null) {
			return;
		}
		Colors state = stateOf(selected, highlighted);
		Appearance appearance = GameHost.getAppearance(state, name, style, legacy, null, color, host, false);
		LineAttributes attributes = appearance != null ? appearance.getLineAttributes() : null;
		float width = attributes != null ? attributes.getLineWidth() : 1.0f;
		int linePattern = pattern >= 0 ? pattern : attributes != null ? attributes.getLinePattern() : LineAttributes.PATTERN_SOLID;
		Shape3D shape = createShape(points, closed, pickable, 0.0f, GameHost.getSelectionColor(state, name, color, appearance, host),
				width, linePattern);
		if (shape != null) {
			group.addChild(shape);
		}
	}

	/** Adds the segment a-b (see {@link #addStyledOutline}). */
	public static void addLine(Group group, MutablePoint3f a, MutablePoint3f b, Color color, String name, boolean pickable,
			float offset, boolean transparent, GameHost host, boolean selected, boolean highlighted, boolean legacy,
			String style) {
		List<MutablePoint3f> points = new ArrayList<MutablePoint3f>(2);
		points.add(a);
		points.add(b);
		addStyledOutline(group, points, color, name, false, pickable, offset, transparent, host, selected, highlighted,
				legacy, style);
	}

	/** Adds the segment (x1, y1, z1)-(x2, y2, z2) in the given line pattern (see {@link #addOutline}). */
	public static void addLine(Group group, double x1, double y1, double z1, double x2, double y2, double z2, Color color,
			String name, boolean pickable, int pattern, boolean legacy, GameHost host, boolean selected,
			boolean highlighted, boolean transparent, String style) {
		List<MutablePoint3f> points = new ArrayList<MutablePoint3f>(2);
		points.add(new MutablePoint3f((float) x1, (float) y1, (float) z1));
		points.add(new MutablePoint3f((float) x2, (float) y2, (float) z2));
		addOutline(group, points, color, pattern, name, pickable, false, host, selected, highlighted, legacy, style);
	}

	/** Adds markers at the points, of the point size of the item's appearance. */
	public static void addPointMarkers(Group group, List<? extends MutablePoint3f> points, Color color, String name,
			boolean closed, boolean pickable, float offset, boolean transparent, GameHost host, boolean selected,
			boolean highlighted, boolean legacy, String style) {
		if (group == null || points == null || points.isEmpty()) {
			return;
		}
		Colors state = stateOf(selected, highlighted);
		Appearance appearance = GameHost.getAppearance(state, name, style, legacy, null, color, host, transparent);
		Color3Float markerColor = GameHost.getSelectionColor(state, name, color, appearance, host);
		PointArray markers = new PointArray(points.size(), GeometryArray.COORDINATES
				| (markerColor != null ? GeometryArray.COLOR_3 : 0));
		for (int i = 0; i < points.size(); i++) {
			markers.setCoordinate(i, new Point3f(points.get(i)));
			if (markerColor != null) {
				markers.setColor(i, markerColor);
			}
		}
		Shape3D shape = new Shape3D(markers, appearance);
		shape.setPickable(pickable);
		group.addChild(shape);
	}

	/** Adds the filled polygon through the points, in the appearance of the item's state. */
	public static void addPolygon(Group group, List<MutablePoint3f> points, Color color, String name, boolean pickable,
			boolean transparent, GameHost host, boolean selected, boolean highlighted, boolean legacy, String style) {
		if (group == null || CollectionUtil.isEmpty(points)) {
			return;
		}
		GeometryArray geometry = GeometryUtil.buildGeometry(points);
		if (geometry == null) {
			return;
		}
		Appearance appearance = GameHost.getAppearance(stateOf(selected, highlighted), name, style, legacy, null, color,
				host, transparent);
		Shape3D shape = new Shape3D(geometry, appearance);
		shape.setPickable(pickable);
		group.addChild(shape);
	}

	// ------------------------------------------------------------------ drags

	/**
	 * How much a drag scales the distance from a centre, as seen on the screen: the point
	 * {@code start} was grabbed at the screen point (clickX, clickY) and the pointer is now at
	 * (x, y); the result is the distance of the moved point from the centre's image over the
	 * distance of the grabbed point from it. 0 when the host cannot project, or the grabbed point
	 * lies on the centre. The points are given in the document's coordinates.
	 */
	public static double computeDistance(int clickX, int clickY, int x, int y, GameHost host, MutablePoint3d start,
			MutablePoint3d center, Document3 document) {
		if (host == null || start == null || center == null) {
			return 0.0;
		}
		MutablePoint2d grabbed = host.project(PathKey.toWorld(start, document));
		MutablePoint2d middle = host.project(PathKey.toWorld(center, document));
		if (grabbed == null || middle == null) {
			return 0.0;
		}
		double before = grabbed.distance((org.jogamp.vecmath.Point2d) middle);
		if (before == 0.0) {
			return 0.0;
		}
		MutablePoint2d moved = new MutablePoint2d(grabbed.x + (x - clickX), grabbed.y + (y - clickY));
		return moved.distance((org.jogamp.vecmath.Point2d) middle) / before;
	}

	// ------------------------------------------------------------------ groups

	/**
	 * The extruded polygon that encloses the items, {@code margin} away from them all round: the
	 * convex hull of the corners of their bounds seen along the up axis, extruded from their lowest
	 * to their highest point. Null when none of the items has bounds.
	 */
	public static ExtrudedPolygon createGroup(List<Item3> items, double margin, Item3 owner) {
		if (CollectionUtil.isEmpty(items)) {
			return null;
		}
		Vector3Double up = CoordinateSystemUtil.transformedCopyOfDirection(new Vector3Double(0.0, 0.0, 1.0));
		up.normalize();
		Frame2 frame = new Frame2();
		frame.setOrigin(new MutablePoint3d());
		frame.setNormal(up, true);
		List<MutablePoint2d> footprint = new ArrayList<MutablePoint2d>();
		double low = Double.POSITIVE_INFINITY;
		double high = Double.NEGATIVE_INFINITY;
		for (Item3 item : items) {
			BoundingBox2 box = item != null ? item.getBounds() : null;
			if (!BoundingBox2.isValid(box)) {
				continue;
			}
			for (int i = 0; i < 8; i++) {
				MutablePoint3d corner = box.getCorner(i);
				footprint.add(new MutablePoint2d(frame.coordX(corner), frame.coordY(corner)));
				double h = frame.coordZ(corner);
				low = Math.min(low, h);
				high = Math.max(high, h);
			}
		}
		if (footprint.size() < 3) {
			return null;
		}
		List<Integer> hull = ConvexHullUtil.findConvexPolygon(footprint);
		if (hull == null || hull.size() < 3) {
			return null;
		}
		double cx = 0.0;
		double cy = 0.0;
		for (int index : hull) {
			cx += footprint.get(index).x;
			cy += footprint.get(index).y;
		}
		cx /= hull.size();
		cy /= hull.size();
		List<MutablePoint3f> outline = new ArrayList<MutablePoint3f>();
		for (int index : hull) {
			MutablePoint2d p = footprint.get(index);
			double dx = p.x - cx;
			double dy = p.y - cy;
			double length = Math.sqrt(dx * dx + dy * dy);
			double grow = length > 0.0 ? (length + margin) / length : 1.0;
			outline.add(new MutablePoint3f((float) (cx + dx * grow), (float) (cy + dy * grow), 0.0f));
		}
		Frame2 base = new Frame2(frame);
		base.setOrigin(frame.toWorld(0.0, 0.0, low - margin));
		ExtrudedPolygon polygon = new ExtrudedPolygon(null, owner != null ? owner.getDocument() : null);
		polygon.setOutline(outline, null, null, high - low + 2.0 * margin, true);
		polygon.setTransform(base.toMatrix());
		polygon.initialize();
		return polygon;
	}
}
