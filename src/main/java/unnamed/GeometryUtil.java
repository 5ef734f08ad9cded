package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Point3f;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

/**
 * Builders of Java3D geometry and of meshes for the simple shapes of the program (polygons,
 * discs, rectangles, tubes and boxes between two frames, wire boxes and frustums), and loading of
 * named geometry resources (Wavefront OBJ files on the class path).
 */
public final class GeometryUtil {
	/** Sides of the polygons that stand for circles. */
	private static final int CIRCLE_SIDES = 32;
	/** Angle step of torus segments: 7.5 degrees. */
	private static final float TORUS_STEP = (float) Math.toRadians(7.5);

	private GeometryUtil() {
	}

	// ----------------------------------------------------------------------
	// Java3D geometry
	// ----------------------------------------------------------------------

	/**
	 * The filled polygon through the points (triangulated, with normals); null for fewer than three
	 * points.
	 */
	public static GeometryArray buildGeometry(List<? extends MutablePoint3f> points) {
		if (points == null || points.size() < 3) {
			return null;
		}
		Point3f[] coordinates = new Point3f[points.size()];
		for (int i = 0; i < coordinates.length; i++) {
			coordinates[i] = new Point3f(points.get(i));
		}
		GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
		info.setCoordinates(coordinates);
		info.setStripCounts(new int[] { coordinates.length });
		new NormalGenerator().generateNormals(info);
		return info.getGeometryArray();
	}

	public static GeometryArray buildArray(MutablePoint3f[] points) {
		List<MutablePoint3f> list = new ArrayList<MutablePoint3f>();
		Collections.addAll(list, points);
		return buildGeometry(list);
	}

	/** The twelve edges of the cube of the given size centred on the origin. */
	public static List<Geometry> createGeometry(double size, Color color) {
		double h = 0.5 * size;
		BoundingBox2 box = new BoundingBox2();
		box.include(-h, -h, -h);
		box.include(h, h, h);
		List<Geometry> result = new ArrayList<Geometry>();
		result.add(boxEdges(box, color));
		return result;
	}

	public static List<Geometry> createBox(int size, Color color) {
		return createGeometry(size, color);
	}

	private static LineArray boxEdges(BoundingBox2 box, Color color) {
		int[][] edges = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 0, 2 }, { 1, 3 }, { 4, 6 }, { 5, 7 }, { 0, 4 },
				{ 1, 5 }, { 2, 6 }, { 3, 7 } };
		LineArray lines = new LineArray(2 * edges.length, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
		Color3f c = new Color3f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f);
		int k = 0;
		for (int[] edge : edges) {
			for (int corner : edge) {
				lines.setCoordinate(k, box.getCorner(corner));
				lines.setColor(k, c);
				k++;
			}
		}
		return lines;
	}

	/**
	 * The edges of a camera frustum: the apex at the origin looking along -Z, the base at the given
	 * length with the horizontal field of view (radians) and the height-to-width aspect. The bounds
	 * are grown to hold the frustum.
	 */
	public static List<Geometry> createFrustum(double length, double aspect, double fieldOfView, BoundingBox2 bounds,
			Color color) {
		double hw = length * Math.tan(0.5 * fieldOfView);
		double hh = hw * aspect;
		MutablePoint3d apex = new MutablePoint3d(0.0, 0.0, 0.0);
		MutablePoint3d[] base = { new MutablePoint3d(-hw, -hh, -length), new MutablePoint3d(hw, -hh, -length),
				new MutablePoint3d(hw, hh, -length), new MutablePoint3d(-hw, hh, -length) };
		LineArray lines = new LineArray(16, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
		Color3f c = new Color3f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f);
		int k = 0;
		for (int i = 0; i < 4; i++) {
			lines.setCoordinate(k, apex);
			lines.setColor(k++, c);
			lines.setCoordinate(k, base[i]);
			lines.setColor(k++, c);
			lines.setCoordinate(k, base[i]);
			lines.setColor(k++, c);
			lines.setCoordinate(k, base[(i + 1) % 4]);
			lines.setColor(k++, c);
		}
		if (bounds != null) {
			bounds.include(apex);
			for (MutablePoint3d p : base) {
				bounds.include(p);
			}
		}
		List<Geometry> result = new ArrayList<Geometry>();
		result.add(lines);
		return result;
	}

	/**
	 * The closed outline through the edge points as lines, and the faces (four points each) as
	 * quads, all in the colour.
	 */
	public static List<Geometry> createLines(List<MutablePoint3d> edges, List<MutablePoint3d> faces, Color color) {
		List<Geometry> result = new ArrayList<Geometry>();
		Color3f c = new Color3f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f);
		if (edges != null && edges.size() > 1) {
			int n = edges.size();
			LineArray lines = new LineArray(2 * n, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
			for (int i = 0; i < n; i++) {
				lines.setCoordinate(2 * i, edges.get(i));
				lines.setColor(2 * i, c);
				lines.setCoordinate(2 * i + 1, edges.get((i + 1) % n));
				lines.setColor(2 * i + 1, c);
			}
			result.add(lines);
		}
		if (faces != null && faces.size() >= 4) {
			int n = faces.size() / 4 * 4;
			QuadArray quads = new QuadArray(n, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
			for (int i = 0; i < n; i++) {
				quads.setCoordinate(i, faces.get(i));
				quads.setColor(i, c);
			}
			result.add(quads);
		}
		return result;
	}

	/** Replaces the shape's geometry by the list's geometries. */
	public static void setGeometry(Shape3D shape, List<? extends Geometry> geometries) {
		shape.removeAllGeometries();
		if (geometries != null) {
			for (Geometry g : geometries) {
				shape.addGeometry(g);
			}
		}
	}

	public static void setGeometries(Shape3D shape, List<? extends Geometry> geometries) {
		setGeometry(shape, geometries);
	}

	/** Replaces the shape's geometry by a Geometry or a list of them; null clears it. */
	public static void setGeometry(Shape3D shape, Object geometry) {
		if (geometry instanceof List) {
			shape.removeAllGeometries();
			for (Object g : (List<?>) geometry) {
				shape.addGeometry((Geometry) g);
			}
		} else {
			shape.removeAllGeometries();
			if (geometry != null) {
				shape.addGeometry((Geometry) geometry);
			}
		}
	}

	/** A shape with the geometry (a Geometry or a list of them) and the appearance. */
	public static Shape3D createShape(Object geometry, Appearance appearance) {
		Shape3D shape = new Shape3D();
		setGeometry(shape, geometry);
		shape.setAppearance(appearance);
		return shape;
	}

	public static Rectangle rectangle(int x, int y, int width, int height) {
		return new Rectangle(x, y, width, height);
	}

	// ----------------------------------------------------------------------
	// named geometry
	// ----------------------------------------------------------------------

	/**
	 * The geometries of the named OBJ resource on the class path (one a part), or null when there
	 * is no such resource or it can't be read.
	 */
	public static List<Geometry> loadGeometry(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		URL url = GeometryUtil.class.getResource(name);
		if (url == null) {
			return null;
		}
		ObjFileLoader loader = new ObjFileLoader();
		try {
			loader.load(url);
		} catch (Exception e) {
			Log.LOG.error(Log.formatError(e));
			return null;
		}
		return toGeometries(loader.toSceneData());
	}

	private static List<Geometry> toGeometries(Mesh mesh) {
		List<Geometry> result = new ArrayList<Geometry>();
		if (mesh == null || !mesh.isValid()) {
			return result;
		}
		for (MeshPart part : mesh.parts) {
			List<Point3f> coordinates = new ArrayList<Point3f>();
			List<Integer> counts = new ArrayList<Integer>();
			for (IndexSelection face : part.parts) {
				for (int index : face.firstIndices) {
					coordinates.add(new Point3f(mesh.vertices[index]));
				}
				counts.add(face.firstIndices.size());
			}
			if (counts.isEmpty()) {
				continue;
			}
			GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
			info.setCoordinates(coordinates.toArray(new Point3f[0]));
			int[] strips = new int[counts.size()];
			for (int i = 0; i < strips.length; i++) {
				strips[i] = counts.get(i);
			}
			info.setStripCounts(strips);
			new NormalGenerator().generateNormals(info);
			result.add(info.getGeometryArray());
		}
		return result;
	}

	/**
	 * A shape of the triangles (three corner indices a triangle) of the vertices, moved by the
	 * transform when one is given, with generated normals, coloured per vertex when colours are
	 * given, and drawn with the appearance.
	 */
	public static Shape3D buildShape(MutablePoint3f[] vertices, int[] indices, Appearance appearance,
			Matrix4f transform, Color3f[] colors) {
		Shape3D shape = new Shape3D();
		if (vertices != null && vertices.length > 0 && indices != null && indices.length >= 3) {
			Point3f[] coordinates = new Point3f[vertices.length];
			for (int i = 0; i < vertices.length; i++) {
				coordinates[i] = new Point3f(vertices[i]);
				if (transform != null) {
					transform.transform(coordinates[i]);
				}
			}
			GeometryInfo info = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
			info.setCoordinates(coordinates);
			info.setCoordinateIndices(indices.length % 3 == 0 ? indices
					: java.util.Arrays.copyOf(indices, indices.length - indices.length % 3));
			if (colors != null && colors.length == vertices.length) {
				info.setColors(colors);
				info.setColorIndices(info.getCoordinateIndices());
			}
			new NormalGenerator().generateNormals(info);
			shape.setGeometry(info.getIndexedGeometryArray());
		}
		shape.setAppearance(appearance);
		return shape;
	}

	public static List<Geometry> createGeometry(String name) {
		return loadGeometry(name);
	}

	public static List<Geometry> create(String name) {
		return loadGeometry(name);
	}

	/** Gives the shape the geometry of the named resource (none when it can't be loaded). */
	public static void applyGeometry(Shape3D shape, String name) {
		setGeometry(shape, loadGeometry(name));
	}

	/** A list holding the one value. */
	public static <T> List<T> wrap(T value) {
		List<T> result = new ArrayList<T>();
		result.add(value);
		return result;
	}

	/** A new list with the entries of the first list followed by those of the second. */
	public static <T> List<T> concat(List<? extends T> first, List<? extends T> second) {
		List<T> result = new ArrayList<T>();
		if (first != null) {
			result.addAll(first);
		}
		if (second != null) {
			result.addAll(second);
		}
		return result;
	}

	// ----------------------------------------------------------------------
	// meshes
	// ----------------------------------------------------------------------

	/** A mesh of the closed polygon (one face), moved by the transform when one is given. */
	public static Mesh createShapeFrom(List<? extends MutablePoint3f> outline, Matrix4d transform) {
		if (outline == null || outline.size() < 3) {
			return null;
		}
		MutablePoint3d[] vertices = new MutablePoint3d[outline.size()];
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = new MutablePoint3d(outline.get(i));
		}
		Mesh mesh = prismMesh(vertices, null, false);
		mesh.transform(transform);
		return mesh;
	}

	/** A disc of the radius in the frame's plane. */
	public static Mesh createShape(Frame2 frame, double radius) {
		return prismMesh(circle(frame, radius), null, false);
	}

	/** A width by height rectangle centred in the frame's plane. */
	public static Mesh createShape(Frame2 frame, double width, double height) {
		return prismMesh(rectangle(frame, width, height), null, false);
	}

	/** The tube between the disc of the first frame and that of the second, capped when asked. */
	public static Mesh createShape(Frame2 a, double radiusA, Frame2 b, double radiusB, boolean capped) {
		return prismMesh(circle(a, radiusA), circle(b, radiusB), capped);
	}

	/** The box between the rectangle of the first frame and that of the second, capped when asked. */
	public static Mesh createShape(Frame2 a, double widthA, double heightA, Frame2 b, double widthB, double heightB,
			boolean capped) {
		return prismMesh(rectangle(a, widthA, heightA), rectangle(b, widthB, heightB), capped);
	}

	/**
	 * The torus section between the two radii over the angle (radians), with the given number of
	 * sides around the tube and end caps when closed.
	 */
	public static Mesh createTorus(float innerRadius, float outerRadius, float angle, int sides, boolean closed) {
		return TorusBuilder.createTorus(angle, innerRadius, outerRadius, sides, TORUS_STEP).toMesh(closed);
	}

	private static MutablePoint3d[] circle(Frame2 frame, double radius) {
		MutablePoint3d[] points = new MutablePoint3d[CIRCLE_SIDES];
		for (int i = 0; i < CIRCLE_SIDES; i++) {
			double a = 2.0 * Math.PI * i / CIRCLE_SIDES;
			points[i] = frame.toWorld(radius * Math.cos(a), radius * Math.sin(a), 0.0);
		}
		return points;
	}

	private static MutablePoint3d[] rectangle(Frame2 frame, double width, double height) {
		return frame.outline(0.0, 0.0, 0.0, width, height).toArray(new MutablePoint3d[0]);
	}

	/**
	 * A mesh of the polygon alone (one face), or of the side faces between the polygon and a second
	 * one with as many corners, plus the two polygons as caps when asked.
	 */
	private static Mesh prismMesh(MutablePoint3d[] first, MutablePoint3d[] second, boolean capped) {
		int n = first.length;
		Mesh mesh = new Mesh(null);
		mesh.vertices = new MutablePoint3d[second == null ? n : 2 * n];
		System.arraycopy(first, 0, mesh.vertices, 0, n);
		MeshPart part = new MeshPart("");
		if (second == null || capped) {
			IndexSelection cap = new IndexSelection();
			for (int i = 0; i < n; i++) {
				cap.addFirstIndex(i);
			}
			part.addPart(cap);
		}
		if (second != null) {
			System.arraycopy(second, 0, mesh.vertices, n, n);
			for (int i = 0; i < n; i++) {
				IndexSelection side = new IndexSelection();
				side.addFirstIndex(i);
				side.addFirstIndex((i + 1) % n);
				side.addFirstIndex(n + (i + 1) % n);
				side.addFirstIndex(n + i);
				part.addPart(side);
			}
			if (capped) {
				IndexSelection cap = new IndexSelection();
				for (int i = n - 1; i >= 0; i--) {
					cap.addFirstIndex(n + i);
				}
				part.addPart(cap);
			}
		}
		mesh.parts = new ArrayList<MeshPart>();
		mesh.parts.add(part);
		mesh.finish();
		return mesh;
	}
}
