package unnamed;

import geometry.MutablePoint3f;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.java3d.utils.geometry.Stripifier;

/**
 * Builds a shape from polygon parts: each part is triangulated, and the parts make up one geometry.
 */
public class ShapeAssembler {

	/** The parts of the shape. */
	public List<PolygonPart> parts = new ArrayList<>();
	private final Appearance appearance;

	public ShapeAssembler(Appearance appearance) {
		this.appearance = appearance;
	}

	/**
	 * The shape of the parts: triangulated, with normals when {@code normals} is set and in strips when
	 * {@code strips} is set; null when there is no part with three points or more.
	 *
	 * @param filled   whether the polygons are filled (else only their outlines are drawn)
	 * @param frame    the frame the points are given in (a {@link Frame2}), or null for world points
	 * @param color    the color of the shape (a {@link java.awt.Color}), or null for the appearance's own
	 */
	public ShapeItem build(boolean filled, Object frame, Object color, boolean normals, boolean strips) {
		List<MutablePoint3f> points = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();
		for (PolygonPart part : parts) {
			List<MutablePoint3f> p = part.getPoints();
			if (p.size() >= 3) {
				for (MutablePoint3f point : p) {
					MutablePoint3f placed = new MutablePoint3f(point);
					if (frame instanceof Frame2 f) {
						f.toMatrix().transform(placed);
					}
					points.add(placed);
				}
				counts.add(p.size());
			}
		}
		if (counts.isEmpty()) {
			return null;
		}
		int[] stripCounts = new int[counts.size()];
		for (int i = 0; i < stripCounts.length; i++) {
			stripCounts[i] = counts.get(i);
		}
		ShapeItem shape = new ShapeItem(stripCounts.length);
		if (filled) {
			GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
			info.setCoordinates(points.toArray(new MutablePoint3f[0]));
			info.setStripCounts(stripCounts);
			if (normals) {
				new NormalGenerator().generateNormals(info);
			}
			if (strips) {
				new Stripifier().stripify(info);
			}
			shape.setGeometry(info.getGeometryArray());
		} else {
			LineStripArray outline = new LineStripArray(points.size(), GeometryArray.COORDINATES, stripCounts);
			outline.setCoordinates(0, points.toArray(new MutablePoint3f[0]));
			shape.setGeometry(outline);
		}
		if (appearance != null) {
			shape.setAppearance(appearance);
			if (color instanceof java.awt.Color c) {
				Appearance2.applyColor(appearance, c);
			}
		}
		return shape;
	}
}
