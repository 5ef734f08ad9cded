package unnamed;

import geometry.Color3Float;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.IndexedTriangleArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;

/**
 * Builds the point rings and the Java3D shapes of the markers and faces of the items: circles in
 * a frame, rings round a point, filled polygons, outlines, lines, indexed triangle meshes, and the
 * pick box of a label.
 */
public final class MeshBuilder {

	private MeshBuilder() {
	}

	// ------------------------------------------------------------------ rings

	/** The circle of the radius round the frame's origin in the frame's plane, in n points. */
	public static MutablePoint3f[] circleVertices(Frame2 frame, double radius, int n) {
		if (frame == null || n < 3) {
			return null;
		}
		MutablePoint3f[] points = new MutablePoint3f[n];
		for (int i = 0; i < n; i++) {
			double angle = 2.0 * Math.PI * i / n;
			points[i] = new MutablePoint3f(frame.toWorld(radius * Math.cos(angle), radius * Math.sin(angle), 0.0));
		}
		return points;
	}

	/** The points of {@link #circleVertices(Frame2, double, int)} as vectors. */
	public static Vector3[] sampleOutline(Frame2 frame, double radius, int n) {
		MutablePoint3f[] points = circleVertices(frame, radius, n);
		if (points == null) {
			return null;
		}
		Vector3[] result = new Vector3[points.length];
		for (int i = 0; i < points.length; i++) {
			result[i] = new Vector3(points[i]);
		}
		return result;
	}

	/** Same as {@link #circleVertices(Frame2, double, int)}. */
	public static MutablePoint3f[] createDisk(Frame2 frame, double radius, int n) {
		return circleVertices(frame, radius, n);
	}

	/**
	 * The ring of {@code parts} points round {@code center} in the plane normal to {@code axis},
	 * starting in the direction {@code start}: its radius is {@code unit * size} (a size given in
	 * screen units and the length of one of them). With {@code closed} the first point is repeated
	 * at the end. Null when the axes are degenerate.
	 */
	public static MutablePoint3f[] createRing(MutablePoint3f center, boolean closed, Vector3Float axis, Vector3Float start,
			float unit, float size, int parts) {
		if (center == null || axis == null || start == null || parts < 3) {
			return null;
		}
		Vector3Float n = new Vector3Float(axis);
		Vector3Float u = new Vector3Float(start);
		if (n.lengthSquared() == 0.0f) {
			return null;
		}
		n.normalize();
		// the start direction made normal to the axis
		Vector3Float along = new Vector3Float(n);
		along.scale(u.dot(n));
		u.sub(along);
		if (u.lengthSquared() == 0.0f) {
			return null;
		}
		u.normalize();
		Vector3Float v = new Vector3Float();
		v.cross(n, u);
		double radius = (double) unit * size;
		MutablePoint3f[] ring = new MutablePoint3f[closed ? parts + 1 : parts];
		for (int i = 0; i < parts; i++) {
			double angle = 2.0 * Math.PI * i / parts;
			double c = radius * Math.cos(angle);
			double s = radius * Math.sin(angle);
			ring[i] = new MutablePoint3f((float) (center.x + c * u.x + s * v.x), (float) (center.y + c * u.y + s * v.y),
					(float) (center.z + c * u.z + s * v.z));
		}
		if (closed) {
			ring[parts] = new MutablePoint3f(ring[0]);
		}
		return ring;
	}

	/** The unit normal of the polygon through the points (Newell's method); null when degenerate. */
	private static Vector3Float normalOf(List<? extends MutablePoint3f> points) {
		double nx = 0.0, ny = 0.0, nz = 0.0;
		int n = points.size();
		for (int i = 0; i < n; i++) {
			MutablePoint3f a = points.get(i);
			MutablePoint3f b = points.get((i + 1) % n);
			nx += (a.y - b.y) * (a.z + b.z);
			ny += (a.z - b.z) * (a.x + b.x);
			nz += (a.x - b.x) * (a.y + b.y);
		}
		Vector3Float normal = new Vector3Float((float) nx, (float) ny, (float) nz);
		if (normal.lengthSquared() == 0.0f) {
			return null;
		}
		normal.normalize();
		return normal;
	}

	/** The points moved by {@code offset} along the normal of their polygon. */
	private static List<MutablePoint3f> lifted(List<? extends MutablePoint3f> points, float offset) {
		List<MutablePoint3f> result = new ArrayList<MutablePoint3f>(points.size());
		Vector3Float normal = offset != 0.0f && points.size() >= 3 ? normalOf(points) : null;
		for (MutablePoint3f p : points) {
			MutablePoint3f q = new MutablePoint3f(p);
			if (normal != null) {
				q.x += offset * normal.x;
				q.y += offset * normal.y;
				q.z += offset * normal.z;
			}
			result.add(q);
		}
		return result;
	}

	// ------------------------------------------------------------------ lines

	/**
	 * The line through the points in one colour, closed back to the first with {@code closed};
	 * {@code offset} moves it along the normal of the points' plane. Null for fewer than 2 points.
	 */
	public static Geometry createOutline(MutablePoint3f[] points, boolean closed, Color3Float color, float offset) {
		if (points == null || points.length < 2) {
			return null;
		}
		List<MutablePoint3f> list = new ArrayList<MutablePoint3f>();
		for (MutablePoint3f p : points) {
			list.add(p);
		}
		List<MutablePoint3f> placed = lifted(list, offset);
		int n = placed.size() + (closed ? 1 : 0);
		int format = GeometryArray.COORDINATES | (color != null ? GeometryArray.COLOR_3 : 0);
		LineStripArray line = new LineStripArray(n, format, new int[] { n });
		for (int i = 0; i < n; i++) {
			line.setCoordinate(i, new Point3f(placed.get(i % placed.size())));
			if (color != null) {
				line.setColor(i, color);
			}
		}
		return line;
	}

	/** The segment (x1, y1, z1)-(x2, y2, z2) in one colour. */
	public static LineArray createLine(double x1, double y1, double z1, double x2, double y2, double z2, Color3Float color) {
		LineArray line = new LineArray(2, GeometryArray.COORDINATES | (color != null ? GeometryArray.COLOR_3 : 0));
		line.setCoordinate(0, new Point3d(x1, y1, z1));
		line.setCoordinate(1, new Point3d(x2, y2, z2));
		if (color != null) {
			line.setColor(0, color);
			line.setColor(1, color);
		}
		line.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
		return line;
	}

	// ------------------------------------------------------------------ faces

	/**
	 * The filled polygon through the points, moved by (dx, dy, dz) and by {@code offset} along its
	 * normal, drawn on both sides with {@code twoSided}; its colour is given to the appearance's
	 * material when there is one. Null for fewer than 3 points.
	 */
	public static Shape3D buildShape(List<? extends MutablePoint3f> points, double dx, double dy, double dz, boolean twoSided,
			Color3Float color, float offset, Appearance appearance, boolean pickable) {
		if (points == null || points.size() < 3) {
			return null;
		}
		List<MutablePoint3f> placed = lifted(points, offset);
		for (MutablePoint3f p : placed) {
			p.x += dx;
			p.y += dy;
			p.z += dz;
		}
		GeometryArray geometry = GeometryUtil.buildGeometry(placed);
		if (geometry == null) {
			return null;
		}
		Shape3D shape = new Shape3D();
		shape.addGeometry(geometry);
		if (twoSided) {
			List<MutablePoint3f> reversed = new ArrayList<MutablePoint3f>(placed);
			java.util.Collections.reverse(reversed);
			GeometryArray back = GeometryUtil.buildGeometry(reversed);
			if (back != null) {
				shape.addGeometry(back);
			}
		}
		Appearance a = appearance != null ? appearance : new Appearance();
		if (color != null && a.getMaterial() != null && !a.getMaterial().isLive()) {
			a.getMaterial().setDiffuseColor(color);
		}
		shape.setAppearance(a);
		shape.setPickable(pickable);
		return shape;
	}

	/** {@link #buildShape} with a colour given as a Color. */
	public static Shape3D buildShape3D(List<? extends MutablePoint3f> points, double dx, double dy, double dz, boolean twoSided,
			Color color, float offset, Appearance appearance, boolean pickable) {
		return buildShape(points, dx, dy, dz, twoSided, color != null ? AppearanceFactory.toVectorExact(color) : null, offset,
				appearance, pickable);
	}

	/** Same as {@link #buildShape3D}. */
	public static Shape3D buildColoredShape(List<? extends MutablePoint3f> points, double dx, double dy, double dz,
			boolean twoSided, Color color, float offset, Appearance appearance, boolean pickable) {
		return buildShape3D(points, dx, dy, dz, twoSided, color, offset, appearance, pickable);
	}

	/** The filled polygon of the ring of points (see {@link #buildShape}). */
	public static Node createPrimitive(MutablePoint3f[] ring, boolean twoSided, Color3Float color, float offset,
			Appearance appearance, boolean pickable) {
		if (ring == null) {
			return null;
		}
		List<MutablePoint3f> points = new ArrayList<MutablePoint3f>();
		for (MutablePoint3f p : ring) {
			points.add(p);
		}
		return buildShape(points, 0.0, 0.0, 0.0, twoSided, color, offset, appearance, pickable);
	}

	/** The mesh of the triangles {@code indices} (three vertex indices each) over the vertices. */
	public static Shape3D buildShape(List<? extends MutablePoint3f> vertices, int[] indices, Appearance appearance,
			boolean pickable) {
		Shape3D shape = new Shape3D();
		shape.setPickable(pickable);
		shape.setAppearance(appearance);
		if (vertices == null || vertices.isEmpty() || indices == null || indices.length < 3) {
			return shape;
		}
		Point3f[] coordinates = new Point3f[vertices.size()];
		for (int i = 0; i < coordinates.length; i++) {
			coordinates[i] = new Point3f(vertices.get(i));
		}
		int count = indices.length - indices.length % 3;
		int[] triangles = java.util.Arrays.copyOf(indices, count);
		GeometryInfo info = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
		info.setCoordinates(coordinates);
		info.setCoordinateIndices(triangles);
		new NormalGenerator().generateNormals(info);
		shape.setGeometry(info.getIndexedGeometryArray());
		return shape;
	}

	// ------------------------------------------------------------------ pick boxes

	/**
	 * The pick box of a label placed in the frame: a box of the footprint {@code size} (x, y) with
	 * corners rounded by {@code radius}, {@code height} high, lifted by {@code offset} along the
	 * frame's normal, under a transform group that places it. The item flags are kept as the
	 * shape's user data. Null without a frame or with an empty footprint.
	 */
	public static TransformGroup build(Frame2 frame, MutablePoint2d size, double radius, double height, double offset,
			Appearance appearance, int flags) {
		if (frame == null || size == null || size.x <= 0.0 || size.y <= 0.0) {
			return null;
		}
		double hx = 0.5 * size.x;
		double hy = 0.5 * size.y;
		double r = Math.max(0.0, Math.min(radius, Math.min(hx, hy)));
		int arc = r > 0.0 ? 4 : 1;
		// the rounded rectangle, counter-clockwise
		List<MutablePoint3d> footprint = new ArrayList<MutablePoint3d>();
		double[][] centres = { { hx - r, hy - r }, { -hx + r, hy - r }, { -hx + r, -hy + r }, { hx - r, -hy + r } };
		for (int c = 0; c < 4; c++) {
			for (int k = 0; k < arc; k++) {
				double angle = 0.5 * Math.PI * (c + (arc > 1 ? (double) k / (arc - 1) : 0.5));
				footprint.add(new MutablePoint3d(centres[c][0] + r * Math.cos(angle), centres[c][1] + r * Math.sin(angle), 0.0));
			}
		}
		int n = footprint.size();
		Point3f[] coordinates = new Point3f[2 * n];
		for (int i = 0; i < n; i++) {
			MutablePoint3d p = footprint.get(i);
			coordinates[i] = new Point3f((float) p.x, (float) p.y, (float) offset);
			coordinates[n + i] = new Point3f((float) p.x, (float) p.y, (float) (offset + height));
		}
		// sides (two triangles each) and the two caps (fans)
		List<Integer> triangles = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			triangles.add(i);
			triangles.add(j);
			triangles.add(n + j);
			triangles.add(i);
			triangles.add(n + j);
			triangles.add(n + i);
		}
		for (int i = 1; i + 1 < n; i++) {
			triangles.add(0);
			triangles.add(i + 1);
			triangles.add(i);
			triangles.add(n);
			triangles.add(n + i);
			triangles.add(n + i + 1);
		}
		IndexedTriangleArray box = new IndexedTriangleArray(coordinates.length, GeometryArray.COORDINATES, triangles.size());
		box.setCoordinates(0, coordinates);
		for (int i = 0; i < triangles.size(); i++) {
			box.setCoordinateIndex(i, triangles.get(i));
		}
		Shape3D shape = new Shape3D(box, appearance);
		shape.setUserData(Integer.valueOf(flags));
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		Transform3D placement = new Transform3D(frame.getMatrix());
		TransformGroup group = new TransformGroup(placement);
		group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		group.addChild(shape);
		return group;
	}
}
