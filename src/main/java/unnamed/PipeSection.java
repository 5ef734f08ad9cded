package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.Matrix4Double;
import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * The section of a pipe ({@link Bound}) cut by a plane: the ellipse in the plane centred where the pipe's axis
 * crosses it. Its half minor axis is the pipe's radius ({@link #getHalfWidth()}), its half major axis
 * ({@link #getRadius()}) that radius stretched by the slant of the plane. The item's frame has its origin at the
 * centre, the major axis as X and the plane's normal as Z.
 */
public class PipeSection extends Item2 {

	/** The number of points of the outline. */
	private static final int SEGMENTS = 24;

	private double radius;
	private double halfWidth;
	private final Vector3Double axis = new Vector3Double(1.0, 0.0, 0.0);
	private final Vector3Double normal = new Vector3Double(0.0, 0.0, 1.0);

	public PipeSection() {
	}

	public PipeSection(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	// ------------------------------------------------------------------ shape

	/**
	 * Puts the centre at {@code point}, a point of document {@code from} (the section's own document when null);
	 * {@code notify} tells the listeners.
	 */
	public void setStart(MutablePoint3d point, Document3 from, boolean notify) {
		MutablePoint3d p = from != null && from != getDocument() ? AppContext3.transformPoint(point, from, getDocument())
				: new MutablePoint3d(point);
		setCenterExact(p.x, p.y, p.z, !notify);
	}

	/** The half major axis. */
	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius, boolean notify) {
		this.radius = Math.abs(radius);
		shapeChanged(notify);
	}

	/** The half minor axis (the radius of the pipe). */
	public double getHalfWidth() {
		return halfWidth;
	}

	public void setHalfWidth(double halfWidth, boolean notify) {
		this.halfWidth = Math.abs(halfWidth);
		shapeChanged(notify);
	}

	/**
	 * Turns the section: ({@code ax}, {@code ay}, {@code az}) is the direction of the major axis, ({@code nx},
	 * {@code ny}, {@code nz}) the normal of its plane. The centre is kept.
	 */
	public void setDirection(double ax, double ay, double az, double nx, double ny, double nz) {
		normal.set(nx, ny, nz);
		if (normal.lengthSquared() > 0.0) {
			normal.normalize();
		}
		axis.set(ax, ay, az);
		// the major axis is kept in the plane; a circular section (its axis along the normal, or
		// undefined) takes any direction of the plane
		if (Double.isNaN(axis.lengthSquared())) {
			axis.set(0.0, 0.0, 0.0);
		}
		axis.set(Geometry2.orthogonalAxis(axis, normal, false));
		Vector3Double side = new Vector3Double();
		side.cross(normal, axis);
		Matrix4Double m = getMatrix();
		m.m00 = axis.x;
		m.m10 = axis.y;
		m.m20 = axis.z;
		m.m01 = side.x;
		m.m11 = side.y;
		m.m21 = side.z;
		m.m02 = normal.x;
		m.m12 = normal.y;
		m.m22 = normal.z;
		assignMatrix(m);
	}

	/** The direction of the major axis in the section's group. */
	public Vector3Double getAxis() {
		return new Vector3Double(axis);
	}

	/** The normal of the section's plane in its group. */
	public Vector3Double getNormal() {
		return new Vector3Double(normal);
	}

	/** Ends an edit: the bounds follow the shape and the item is brought up to date. */
	public void finish() {
		updateLocalBounds();
		update();
	}

	private void shapeChanged(boolean notify) {
		updateLocalBounds();
		updateBounds();
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	private void updateLocalBounds() {
		BoundingBox2 box = new BoundingBox2();
		box.include(-radius, -halfWidth, 0.0);
		box.include(radius, halfWidth, 0.0);
		localBounds = box;
		invalidateBounds();
	}

	// ------------------------------------------------------------------ outline and mesh

	/** The points of the outline, in the section's frame or, with {@code world} set, in the document. */
	public List<MutablePoint3d> getOutline(boolean world) {
		List<MutablePoint3d> result = new ArrayList<>(SEGMENTS);
		Matrix4Double m = world ? getWorldMatrix() : null;
		for (MutablePoint2f p : EllipseUtil.ellipsePoints(radius, halfWidth, SEGMENTS)) {
			MutablePoint3d q = new MutablePoint3d(p.x, p.y, 0.0);
			if (m != null) {
				m.transform(q);
			}
			result.add(q);
		}
		return result;
	}

	/** The ellipse as a fan of triangles round its centre, placed in the document unless {@code ignoreTransform}. */
	@Override
	public Mesh buildMesh(boolean unitize, boolean forExport, double extrude, int level, double joinDistance,
			boolean ignoreTransform, boolean withNormals) {
		if (radius <= 0.0 || halfWidth <= 0.0) {
			return null;
		}
		Mesh mesh = EllipseUtil.ellipseMesh(radius, halfWidth);
		if (!ignoreTransform) {
			mesh.transform(getWorldMatrix());
		}
		return mesh;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	/** The area of the ellipse. */
	public double getArea() {
		return Math.PI * radius * halfWidth;
	}
}
