package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Matrix4d;

import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Vector3;
import geometry.Vector3Base;

/**
 * A plane item: a frame and the polygon of its corner points in that plane.
 * <p>
 * The points are kept in the item's own coordinates; getters with {@code world} set give them moved
 * by the item's matrix.
 */
public class Plane extends Item2 implements Behavior {
	private final Frame2 frame = new Frame2();
	private final List<MutablePoint3d> points = new ArrayList<MutablePoint3d>();

	public Plane() {
	}

	public Plane(AppContext context, Document3 document) {
		super(context, document);
	}

	/**
	 * Makes the plane the width by height rectangle centred in the frame's plane.
	 */
	public void define(Frame2 frame, int width, int height) {
		this.frame.copyFrom(frame);
		points.clear();
		points.addAll(frame.outline(0.0, 0.0, 0.0, width, height));
		updateBounds();
	}

	/**
	 * Makes the polygon the points (copied), its bounds theirs; the frame becomes the plane fitted to them, its X axis
	 * from the first point towards the last one.
	 */
	public void setPoints(List<MutablePoint3d> corners) {
		points.clear();
		for (MutablePoint3d p : corners) {
			points.add(new MutablePoint3d(p));
		}
		Frame2 fitted = Frame2.fromPoints(points, false);
		if (fitted != null) {
			frame.copyFrom(fitted);
		}
		updateBounds();
	}

	/** Turns the frame: see Frame2.setAxes. The points are kept. */
	public void setAxes(Vector3Base x, Vector3Base y, boolean normalizeX, boolean normalizeY) {
		frame.setAxes(x, y, normalizeX, normalizeY);
	}

	/** The box of the corners in the plane's own coordinates; the box in the document follows from it. */
	@Override
	public void updateBounds() {
		localBounds = new BoundingBox2();
		for (MutablePoint3d p : points) {
			localBounds.include(p);
		}
		super.updateBounds();
	}

	/** Whether the plane has a polygon of at least three points and a normal. */
	public boolean isValid() {
		return points.size() >= 3 && frame.getNormal().length() > 0.0;
	}

	/** The polygon of a plane is always closed. */
	public boolean isClosed() {
		return true;
	}

	public Point3 getOrigin() {
		return frame.getOrigin();
	}

	public Ray3d getNormal() {
		return frame.getNormal();
	}

	/** The point in the plane's local coordinates. */
	public Point3 toLocal(double x, double y, double z) {
		return frame.toLocal(x, y, z);
	}

	private Matrix4d worldMatrix(boolean world) {
		return world ? getMatrix() : null;
	}

	/** Corner i in float precision. */
	public Vector3 getVertex(int index, boolean world) {
		return new Vector3(TransformUtil.transformPoint(points.get(index), worldMatrix(world)));
	}

	/** The corners in float precision. */
	public List<Vector3> getVertices(boolean world) {
		List<Vector3> result = new ArrayList<Vector3>(points.size());
		for (int i = 0; i < points.size(); i++) {
			result.add(getVertex(i, world));
		}
		return result;
	}

	/** The corners in double precision. */
	public List<MutablePoint3d> getVertexData(boolean world) {
		List<MutablePoint3d> result = new ArrayList<MutablePoint3d>(points.size());
		for (MutablePoint3d p : points) {
			result.add(TransformUtil.transformPoint(p, worldMatrix(world)));
		}
		return result;
	}

	// ----------------------------------------------------------------------
	// as a tool input
	// ----------------------------------------------------------------------

	@Override
	public ViewBounds getTarget() {
		return null;
	}

	@Override
	public Point2 getNode() {
		return null;
	}

	/** The origin of the plane in the document. */
	@Override
	public MutablePoint3d getElement() {
		return TransformUtil.transformPoint(frame.getOrigin(), getMatrix());
	}
}
