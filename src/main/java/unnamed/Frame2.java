package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import geometry.MapScale;
import geometry.Matrix4;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Normal3;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Rotation;
import geometry.Vector3;
import geometry.Tuple3Base;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

/**
 * A right-handed orthonormal frame in space: an origin and three unit axes X, Y and Z. Z is the
 * frame's normal (the plane of the frame is spanned by X and Y). Local coordinates (u, v, w) map to
 * the world point origin + u*X + v*Y + w*Z.
 * <p>
 * The frame also keeps the length of the last vector its direction was set from
 * ({@link #setDirection}, {@link #setFrom(Tuple3Base, boolean)}), see {@link #getLength()}.
 * <p>
 * Seen as a camera basis, the frame looks along -Z with Y up and X to the right: a point in front
 * of the camera has a negative depth.
 * <p>
 * Every getter returns a new object, so callers may change what they get.
 */
public class Frame2 {
	/** The world frame: origin (0,0,0) and the world axes. Not to be changed. */
	public static final Frame2 DEFAULT = new Frame2();

	private static final double EPSILON = 1.0e-12;

	private final Point3 origin = new Point3(0.0, 0.0, 0.0);
	private final Ray3d axisX = new Ray3d(1.0, 0.0, 0.0);
	private final Ray3d axisY = new Ray3d(0.0, 1.0, 0.0);
	private final Ray3d axisZ = new Ray3d(0.0, 0.0, 1.0);
	private double length = 1.0;

	/**
	 * The world frame.
	 */
	public Frame2() {
	}

	/**
	 * A copy of the other frame; null gives the world frame.
	 */
	public Frame2(Frame2 other) {
		if (other != null) {
			copyFrom(other);
		}
	}

	/**
	 * The frame of a rigid transform: the translation gives the origin and the rotation's columns
	 * give the axes (scale is removed). Null gives the world frame.
	 */
	public Frame2(Matrix4d m) {
		if (m != null) {
			setFromMatrix(m.m03, m.m13, m.m23, m.m00, m.m10, m.m20, m.m01, m.m11, m.m21, m.m02, m.m12, m.m22);
		}
	}

	public Frame2(Matrix4f m) {
		if (m != null) {
			setFromMatrix(m.m03, m.m13, m.m23, m.m00, m.m10, m.m20, m.m01, m.m11, m.m21, m.m02, m.m12, m.m22);
		}
	}

	private void setFromMatrix(double tx, double ty, double tz, double xx, double xy, double xz, double yx, double yy,
			double yz, double zx, double zy, double zz) {
		origin.set(tx, ty, tz);
		axisX.set(xx, xy, xz);
		axisY.set(yx, yy, yz);
		axisZ.set(zx, zy, zz);
		refresh();
	}

	// ----------------------------------------------------------------------
	// static helpers
	// ----------------------------------------------------------------------

	/**
	 * Two unit vectors that, with the given normal, form a right-handed orthonormal basis:
	 * result[0] x result[1] points along the normal. The normal is normalized first when asked; a
	 * zero normal gives null.
	 */
	public static Vector3Double[] basisFor(Vector3Double normal, boolean normalize) {
		Vector3Double n = new Vector3Double(normal);
		if (normalize || Math.abs(n.length() - 1.0) > 1.0e-9) {
			if (n.length() < EPSILON) {
				return null;
			}
			n.normalize();
		}
		Vector3Double first = perpendicularTo(n);
		Vector3Double second = new Vector3Double();
		second.cross(n, first);
		second.normalize();
		return new Vector3Double[] { first, second };
	}

	/**
	 * A unit vector perpendicular to the unit vector n, taken from the world axis least aligned
	 * with n.
	 */
	private static Vector3Double perpendicularTo(Vector3Double n) {
		double ax = Math.abs(n.x);
		double ay = Math.abs(n.y);
		double az = Math.abs(n.z);
		Vector3Double seed;
		if (ax <= ay && ax <= az) {
			seed = new Vector3Double(1.0, 0.0, 0.0);
		} else if (ay <= az) {
			seed = new Vector3Double(0.0, 1.0, 0.0);
		} else {
			seed = new Vector3Double(0.0, 0.0, 1.0);
		}
		Vector3Double result = new Vector3Double();
		result.scaleAdd(-seed.dot(n), n, seed);
		result.normalize();
		return result;
	}

	/**
	 * The frame of the plane fitted to the corners of the bounds of the groups (see {@link #fromPoints}); null
	 * when the groups have no bounds or no plane fits them.
	 */
	public static Frame2 findFrame(List<Item3> groups, boolean refine) {
		List<MutablePoint3d> corners = new ArrayList<MutablePoint3d>();
		if (groups != null) {
			for (Item3 group : groups) {
				BoundingBox2 box = group != null ? group.getBounds() : null;
				if (!BoundingBox2.isValid(box)) {
					continue;
				}
				for (int i = 0; i < 8; i++) {
					corners.add(box.getCorner(i));
				}
			}
		}
		return fromPoints(corners, refine);
	}

	/**
	 * The frame of the plane fitted to the points: the origin is the points' centre, Z the plane
	 * normal and X the direction from the first to the last point, projected into the plane.
	 * Returns null when fewer than three points are given or no plane can be fitted.
	 *
	 * @param refine whether the fit drops the farthest points and fits again
	 */
	public static Frame2 fromPoints(List<MutablePoint3d> points, boolean refine) {
		if (points == null || points.size() < 3) {
			return null;
		}
		PlaneEstimate plane = PlaneEstimate.fromPoints(points, 3, refine);
		if (plane == null || !plane.valid || plane.center == null || plane.normal == null) {
			return null;
		}
		Frame2 frame = new Frame2();
		frame.setOrigin(plane.center);
		frame.setNormal(plane.normal, true);
		MutablePoint3d first = points.get(0);
		MutablePoint3d last = points.get(points.size() - 1);
		Vector3Double chord = new Vector3Double(last.x - first.x, last.y - first.y, last.z - first.z);
		chord.scaleAdd(-chord.dot(frame.axisZ), frame.axisZ, chord);
		if (chord.length() > EPSILON) {
			chord.normalize();
			frame.axisX.set(chord);
			frame.axisY.cross(frame.axisZ, frame.axisX);
			frame.axisY.normalize();
		}
		return frame;
	}

	// ----------------------------------------------------------------------
	// copy and combination
	// ----------------------------------------------------------------------

	public void copyFrom(Frame2 other) {
		origin.set(other.origin);
		axisX.set(other.axisX);
		axisY.set(other.axisY);
		axisZ.set(other.axisZ);
		length = other.length;
	}

	public void setFrom(Frame2 other) {
		copyFrom(other);
	}

	/**
	 * Makes this frame the composition of this frame and the other one: the other frame is read
	 * as given in this frame's local coordinates, and the result is the other frame in world
	 * coordinates.
	 */
	public void combine(Frame2 other) {
		if (other == null) {
			return;
		}
		Point3 newOrigin = toWorld(other.origin.x, other.origin.y, other.origin.z);
		Ray3d newX = toWorldVector(other.axisX.x, other.axisX.y, other.axisX.z);
		Ray3d newY = toWorldVector(other.axisY.x, other.axisY.y, other.axisY.z);
		Ray3d newZ = toWorldVector(other.axisZ.x, other.axisZ.y, other.axisZ.z);
		origin.set(newOrigin);
		axisX.set(newX);
		axisY.set(newY);
		axisZ.set(newZ);
	}

	/**
	 * A copy of this frame moved to the given origin and turned to the given normal.
	 */
	public Frame2 withOriginAndNormal(Tuple3d newOrigin, Vector3Base normal) {
		Frame2 result = new Frame2(this);
		result.setOrigin(newOrigin);
		result.setNormal(normal, true);
		return result;
	}

	public Frame2 rebase(Tuple3d newOrigin, Vector3Base normal) {
		return withOriginAndNormal(newOrigin, normal);
	}

	/**
	 * Turns the frame over: Z and X change sign, Y stays, so the frame stays right-handed.
	 */
	public void flip() {
		axisZ.negate();
		axisX.negate();
	}

	/**
	 * Reverses the frame's direction, like {@link #flip()}.
	 */
	public void reverse() {
		flip();
	}

	/**
	 * Makes the axes orthonormal again after they were changed or averaged: Z is normalized, X is
	 * made perpendicular to Z, and Y is rebuilt as Z x X.
	 */
	public void refresh() {
		if (axisZ.length() < EPSILON) {
			Vector3Double z = new Vector3Double();
			z.cross(axisX, axisY);
			if (z.length() < EPSILON) {
				z.set(0.0, 0.0, 1.0);
			}
			axisZ.set(z);
		}
		axisZ.normalize();
		adjustAxesToNormal();
	}

	/**
	 * Keeps Z, projects X into the plane normal to Z (or picks a perpendicular when X is parallel to
	 * Z) and rebuilds Y as Z x X.
	 */
	private void adjustAxesToNormal() {
		Vector3Double x = new Vector3Double(axisX);
		x.scaleAdd(-x.dot(axisZ), axisZ, x);
		if (x.length() < 1.0e-9) {
			Vector3Double y = new Vector3Double(axisY);
			y.scaleAdd(-y.dot(axisZ), axisZ, y);
			if (y.length() < 1.0e-9) {
				x = perpendicularTo(axisZ);
			} else {
				y.normalize();
				x.cross(y, axisZ);
			}
		}
		x.normalize();
		axisX.set(x);
		axisY.cross(axisZ, axisX);
		axisY.normalize();
	}

	// ----------------------------------------------------------------------
	// origin
	// ----------------------------------------------------------------------

	public void setOrigin(Tuple3d p) {
		origin.set(p);
	}

	public void setOrigin(Tuple3f p) {
		origin.set(p.x, p.y, p.z);
	}

	/**
	 * Reads p[0], p[1] and p[2].
	 */
	public void setOrigin(double[] p) {
		origin.set(p[0], p[1], p[2]);
	}

	public void setOriginAt(double x, double y, double z) {
		origin.set(x, y, z);
	}

	public void setOriginFloat(Tuple3f p) {
		setOrigin(p);
	}

	public void setPosition(Tuple3f p) {
		setOrigin(p);
	}

	public void setPosition(double x, double y, double z) {
		origin.set(x, y, z);
	}

	public void setLocation(Tuple3d p) {
		setOrigin(p);
	}

	public void setTranslation(Tuple3d p) {
		setOrigin(p);
	}

	public Point3 getOrigin() {
		return new Point3(origin);
	}

	public Point3 getPoint() {
		return getOrigin();
	}

	public Point3 getOffset() {
		return getOrigin();
	}

	public Point3 getReference() {
		return getOrigin();
	}

	/**
	 * The point the frame is anchored at (its origin).
	 */
	public Point3 getExtent() {
		return getOrigin();
	}

	public MutablePoint3f getOriginF() {
		return new MutablePoint3f(origin);
	}

	public MutablePoint3f getOriginFloat() {
		return getOriginF();
	}

	public MutablePoint3f getPosition() {
		return getOriginF();
	}

	public MutablePoint3f getPickOrigin() {
		return getOriginF();
	}

	// ----------------------------------------------------------------------
	// axes
	// ----------------------------------------------------------------------

	/**
	 * Sets X and Y from two vectors: X takes the first direction, Y the second made perpendicular
	 * to X, and Z becomes X x Y. Each flag asks for the vector to be normalized; unit vectors at
	 * right angles can pass false. The origin is kept.
	 */
	public void setAxes(Vector3Base x, Vector3Base y, boolean normalizeX, boolean normalizeY) {
		Vector3Double vx = new Vector3Double(x.getXDouble(), x.getYDouble(), x.getZDouble());
		Vector3Double vy = new Vector3Double(y.getXDouble(), y.getYDouble(), y.getZDouble());
		if (normalizeX) {
			vx.normalize();
		}
		if (normalizeY) {
			vy.scaleAdd(-vy.dot(vx) / vx.lengthSquared(), vx, vy);
			vy.normalize();
		}
		axisX.set(vx);
		axisY.set(vy);
		axisZ.cross(vx, vy);
		if (normalizeX || normalizeY) {
			axisZ.normalize();
		}
	}

	public void setAxesFloat(Vector3Base x, Vector3Base y, boolean normalizeX, boolean normalizeY) {
		setAxes(x, y, normalizeX, normalizeY);
	}

	public void setDirection(Vector3Base x, Vector3Base y, boolean normalizeX, boolean normalizeY) {
		setAxes(x, y, normalizeX, normalizeY);
	}

	public void setDirections(Vector3Base x, Vector3Base y, boolean normalizeX, boolean normalizeY) {
		setAxes(x, y, normalizeX, normalizeY);
	}

	public void setBasis(Vector3Base x, Vector3Base y, boolean normalizeX, boolean normalizeY) {
		setAxes(x, y, normalizeX, normalizeY);
	}

	public void setOrientation(Vector3Base x, Vector3Base y, boolean normalizeX, boolean normalizeY) {
		setAxes(x, y, normalizeX, normalizeY);
	}

	public void setFromPoints(Vector3Base x, Vector3Base y, boolean normalizeX, boolean normalizeY) {
		setAxes(x, y, normalizeX, normalizeY);
	}

	/**
	 * Turns the frame so that Z points along the given normal; X keeps its direction as far as it
	 * can (it is projected into the new plane) and Y becomes Z x X.
	 *
	 * @param normalize whether the normal is normalized first
	 */
	public void setNormal(Vector3Base normal, boolean normalize) {
		axisZ.set(normal.getXDouble(), normal.getYDouble(), normal.getZDouble());
		if (normalize) {
			axisZ.normalize();
		}
		adjustAxesToNormal();
	}

	public void setFromNormal(Vector3Base normal, boolean normalize) {
		setNormal(normal, normalize);
	}

	public void setAxis(Vector3Base axis, boolean normalize) {
		setNormal(axis, normalize);
	}

	public void setFrame(Vector3Base normal, boolean normalize) {
		setNormal(normal, normalize);
	}

	/**
	 * Turns Z along the vector and keeps its length for {@link #getLength()}.
	 */
	public void setDirection(Vector3Base direction, boolean normalize) {
		setFrom(direction, normalize);
	}

	/**
	 * Turns Z along the vector and keeps its length for {@link #getLength()}.
	 */
	public void setFrom(Tuple3Base direction, boolean normalize) {
		Vector3Double v = new Vector3Double(direction.getXDouble(), direction.getYDouble(), direction.getZDouble());
		length = v.length();
		if (length < EPSILON) {
			return;
		}
		axisZ.set(v);
		if (normalize || Math.abs(length - 1.0) > 1.0e-9) {
			axisZ.normalize();
		}
		adjustAxesToNormal();
	}

	/**
	 * The length of the vector last given to {@link #setDirection} or
	 * {@link #setFrom(Tuple3Base, boolean)}; 1 before.
	 */
	public double getLength() {
		return length;
	}

	/**
	 * Makes the frame look along the given direction (Z becomes its opposite), keeping Y as the up
	 * direction as far as it can.
	 */
	public void setForward(Vector3Base forward, boolean normalize) {
		Vector3Double z = new Vector3Double(-forward.getXDouble(), -forward.getYDouble(), -forward.getZDouble());
		if (normalize || Math.abs(z.length() - 1.0) > 1.0e-9) {
			z.normalize();
		}
		axisZ.set(z);
		Vector3Double x = new Vector3Double();
		x.cross(axisY, axisZ);
		if (x.length() < 1.0e-9) {
			adjustAxesToNormal();
			return;
		}
		x.normalize();
		axisX.set(x);
		axisY.cross(axisZ, axisX);
		axisY.normalize();
	}

	/**
	 * Sets the axes from the columns of the rotation; the origin is kept.
	 */
	public void setRotation(Matrix3d rotation, boolean normalize) {
		axisX.set(rotation.m00, rotation.m10, rotation.m20);
		axisY.set(rotation.m01, rotation.m11, rotation.m21);
		axisZ.set(rotation.m02, rotation.m12, rotation.m22);
		if (normalize) {
			refresh();
		}
	}

	/** The axis of the frame that stands for the letter: U is X, V is Y and W is Z. */
	private Ray3d axisFor(Axis letter) {
		switch (letter) {
		case U:
			return axisX;
		case V:
			return axisY;
		default:
			return axisZ;
		}
	}

	private static Axis nextAxis(Axis letter) {
		return Axis.values()[(letter.ordinal() + 1) % 3];
	}

	/**
	 * Sets the axis of the letter to the direction (normalized). The axis of the primary letter of
	 * {@code levels} is taken as given; a secondary axis is made perpendicular to the primary one,
	 * and the third axis then completes a right-handed frame.
	 */
	public void addAxis(Vector3Float direction, Axis letter, java.util.Map<Axis, AxisLevel> levels) {
		Vector3Double v = new Vector3Double(direction);
		v.normalize();
		Ray3d target = axisFor(letter);
		Axis primary = null;
		if (levels != null) {
			for (java.util.Map.Entry<Axis, AxisLevel> entry : levels.entrySet()) {
				if (entry.getValue() == AxisLevel.PRIMARY) {
					primary = entry.getKey();
				}
			}
		}
		if (levels == null || levels.get(letter) != AxisLevel.SECONDARY || primary == null || primary == letter) {
			target.set(v);
			return;
		}
		Ray3d p = axisFor(primary);
		v.scaleAdd(-v.dot(p), p, v);
		if (v.lengthSquared() > EPSILON) {
			v.normalize();
		}
		target.set(v);
		Axis third = nextAxis(letter) == primary ? nextAxis(primary) : nextAxis(letter);
		axisFor(third).cross(axisFor(nextAxis(third)), axisFor(nextAxis(nextAxis(third))));
	}

	public Rotation getRotation() {
		Rotation r = new Rotation();
		r.setColumn(0, axisX);
		r.setColumn(1, axisY);
		r.setColumn(2, axisZ);
		return r;
	}

	public Ray3d getAxisX() {
		return new Ray3d(axisX);
	}

	public Ray3d getAxisY() {
		return new Ray3d(axisY);
	}

	public Ray3d getAxisZ() {
		return new Ray3d(axisZ);
	}

	public Ray3d getNormal() {
		return getAxisZ();
	}

	public Ray3d getNormalVector() {
		return getAxisZ();
	}

	public Ray3d getXDirection() {
		return getAxisX();
	}

	public Ray3d getYDirection() {
		return getAxisY();
	}

	public Ray3d getZDirection() {
		return getAxisZ();
	}

	public Ray3d getFirstAxis() {
		return getAxisX();
	}

	public Ray3d getSecondAxis() {
		return getAxisY();
	}

	public Ray3d getThirdAxis() {
		return getAxisZ();
	}

	public Ray3d xAxis() {
		return getAxisX();
	}

	public Ray3d yAxis() {
		return getAxisY();
	}

	public Ray3d zAxis() {
		return getAxisZ();
	}

	/** The camera's right direction (X). */
	public Ray3d getRight() {
		return getAxisX();
	}

	/** The camera's up direction (Y). */
	public Ray3d getUp() {
		return getAxisY();
	}

	/** The camera's viewing direction (-Z). */
	public Ray3d getForward() {
		Ray3d forward = getAxisZ();
		forward.negate();
		return forward;
	}

	public Vector3Float getAxisXFloat() {
		return new Vector3Float(axisX);
	}

	public Vector3Float getAxisYFloat() {
		return new Vector3Float(axisY);
	}

	public Vector3Float getAxisZFloat() {
		return new Vector3Float(axisZ);
	}

	public Normal3 getXAxis() {
		return new Normal3(axisX);
	}

	public Normal3 getYAxis() {
		return new Normal3(axisY);
	}

	public Normal3 getZAxis() {
		return new Normal3(axisZ);
	}

	public Normal3 getXVector() {
		return getXAxis();
	}

	public Normal3 getYVector() {
		return getYAxis();
	}

	public Normal3 getZVector() {
		return getZAxis();
	}

	public Normal3 getNormalX() {
		return getXAxis();
	}

	public Normal3 getNormalY() {
		return getYAxis();
	}

	public Normal3 getNormalZ() {
		return getZAxis();
	}

	public Normal3 getAxisU() {
		return getXAxis();
	}

	public Normal3 getAxisV() {
		return getYAxis();
	}

	/** The normal (Z) in float precision. */
	public Normal3 getAxis() {
		return getZAxis();
	}

	/** The normal (Z) in float precision. */
	public Normal3 getDirection() {
		return getZAxis();
	}

	/** The normal (Z) packed into an int by NormalMapRenderer.encodeDirection. */
	public int getPackedNormal() {
		return NormalMapRenderer.encodeDirection(axisZ.x, axisZ.y, axisZ.z, 10);
	}

	// ----------------------------------------------------------------------
	// matrices
	// ----------------------------------------------------------------------

	/**
	 * The local-to-world transform: the axes as the rotation's columns and the origin as the
	 * translation.
	 */
	public MapScale getMatrix() {
		MapScale m = new MapScale();
		m.m00 = axisX.x;
		m.m10 = axisX.y;
		m.m20 = axisX.z;
		m.m01 = axisY.x;
		m.m11 = axisY.y;
		m.m21 = axisY.z;
		m.m02 = axisZ.x;
		m.m12 = axisZ.y;
		m.m22 = axisZ.z;
		m.m03 = origin.x;
		m.m13 = origin.y;
		m.m23 = origin.z;
		m.m33 = 1.0;
		return m;
	}

	public MapScale getTransform() {
		return getMatrix();
	}

	/**
	 * The local-to-world transform in float precision.
	 */
	public Matrix4 toMatrix() {
		return new Matrix4(getMatrix());
	}

	// ----------------------------------------------------------------------
	// world to local
	// ----------------------------------------------------------------------

	/** The local X coordinate of the world point. */
	public double toLocalX(double x, double y, double z) {
		return (x - origin.x) * axisX.x + (y - origin.y) * axisX.y + (z - origin.z) * axisX.z;
	}

	/** The local Y coordinate of the world point. */
	public double toLocalY(double x, double y, double z) {
		return (x - origin.x) * axisY.x + (y - origin.y) * axisY.y + (z - origin.z) * axisY.z;
	}

	/** The local Z coordinate of the world point: its signed distance from the frame's plane. */
	public double toLocalZ(double x, double y, double z) {
		return (x - origin.x) * axisZ.x + (y - origin.y) * axisZ.y + (z - origin.z) * axisZ.z;
	}

	public void toLocal(double x, double y, double z, MutablePoint3d result) {
		double u = toLocalX(x, y, z);
		double v = toLocalY(x, y, z);
		double w = toLocalZ(x, y, z);
		result.set(u, v, w);
	}

	public Point3 toLocal(double x, double y, double z) {
		Point3 result = new Point3();
		toLocal(x, y, z, result);
		return result;
	}

	public Point3 toLocal(MutablePoint3d p) {
		return toLocal(p.x, p.y, p.z);
	}

	public MutablePoint3f toLocal(MutablePoint3f p) {
		return new MutablePoint3f(toLocal(p.x, p.y, p.z));
	}

	/** The local components of a world direction. */
	public Ray3d toLocalDirection(double x, double y, double z) {
		return new Ray3d(x * axisX.x + y * axisX.y + z * axisX.z, x * axisY.x + y * axisY.y + z * axisY.z,
				x * axisZ.x + y * axisZ.y + z * axisZ.z);
	}

	public double localX(double x, double y, double z) {
		return toLocalX(x, y, z);
	}

	public double localY(double x, double y, double z) {
		return toLocalY(x, y, z);
	}

	public double localZ(double x, double y, double z) {
		return toLocalZ(x, y, z);
	}

	public double localX(Tuple3Base p) {
		return toLocalX(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	public double localY(Tuple3Base p) {
		return toLocalY(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	public double localZ(Tuple3Base p) {
		return toLocalZ(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	/** Reads p[0], p[1] and p[2]. */
	public double localX(double[] p) {
		return toLocalX(p[0], p[1], p[2]);
	}

	public double localY(double[] p) {
		return toLocalY(p[0], p[1], p[2]);
	}

	public double localZ(double[] p) {
		return toLocalZ(p[0], p[1], p[2]);
	}

	public double xOf(double[] p) {
		return localX(p);
	}

	public double yOf(double[] p) {
		return localY(p);
	}

	public double coordX(Tuple3Base p) {
		return localX(p);
	}

	public double coordY(Tuple3Base p) {
		return localY(p);
	}

	public double coordZ(Tuple3Base p) {
		return localZ(p);
	}

	public double getLocalX(Tuple3Base p) {
		return localX(p);
	}

	public double getLocalY(Tuple3Base p) {
		return localY(p);
	}

	public double getLocalZ(Tuple3Base p) {
		return localZ(p);
	}

	public double projectX(Tuple3Base p) {
		return localX(p);
	}

	public double projectY(Tuple3Base p) {
		return localY(p);
	}

	public double projectZ(Tuple3Base p) {
		return localZ(p);
	}

	public double projectX(double[] p) {
		return localX(p);
	}

	public double projectY(double[] p) {
		return localY(p);
	}

	public double projectZ(double[] p) {
		return localZ(p);
	}

	public double projectU(double x, double y, double z) {
		return toLocalX(x, y, z);
	}

	public double projectV(double x, double y, double z) {
		return toLocalY(x, y, z);
	}

	public double offsetU(double x, double y, double z) {
		return toLocalX(x, y, z);
	}

	public double offsetV(double x, double y, double z) {
		return toLocalY(x, y, z);
	}

	/** The position of the point along Z, measured from the origin. */
	public double projectedOffset(double[] p) {
		return localZ(p);
	}

	/** The signed distance of the point from the frame's plane (its local Z). */
	public double signedDistance(double x, double y, double z) {
		return toLocalZ(x, y, z);
	}

	public double signedDistance(Tuple3Base p) {
		return localZ(p);
	}

	public double signedDistanceTo(Tuple3Base p) {
		return localZ(p);
	}

	public double planeCoordinate(Tuple3Base p) {
		return localZ(p);
	}

	public double offsetOf(Tuple3Base p) {
		return localZ(p);
	}

	/** The depth of the point along Z: negative in front of the frame seen as a camera. */
	public double depthOf(Tuple3Base p) {
		return localZ(p);
	}

	/** The dot product of the vector with the normal. */
	public double alignment(double x, double y, double z) {
		return x * axisZ.x + y * axisZ.y + z * axisZ.z;
	}

	// ----------------------------------------------------------------------
	// local to world
	// ----------------------------------------------------------------------

	public double toWorldX(double u, double v, double w) {
		return origin.x + u * axisX.x + v * axisY.x + w * axisZ.x;
	}

	public double toWorldY(double u, double v, double w) {
		return origin.y + u * axisX.y + v * axisY.y + w * axisZ.y;
	}

	public double toWorldZ(double u, double v, double w) {
		return origin.z + u * axisX.z + v * axisY.z + w * axisZ.z;
	}

	public double transformX(double u, double v, double w) {
		return toWorldX(u, v, w);
	}

	public double transformY(double u, double v, double w) {
		return toWorldY(u, v, w);
	}

	public void toGlobal(double u, double v, double w, MutablePoint3d result) {
		double x = toWorldX(u, v, w);
		double y = toWorldY(u, v, w);
		double z = toWorldZ(u, v, w);
		result.set(x, y, z);
	}

	public void transform(double u, double v, double w, MutablePoint3d result) {
		toGlobal(u, v, w, result);
	}

	/** Same as {@link #toWorld(double, double, double)}. */
	public Point3 fromLocal(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public Point3 toWorld(double u, double v, double w) {
		Point3 result = new Point3();
		toGlobal(u, v, w, result);
		return result;
	}

	public Point3 toWorld(MutablePoint3d local) {
		return toWorld(local.x, local.y, local.z);
	}

	public MutablePoint3f toWorld(MutablePoint3f local) {
		return new MutablePoint3f(toWorld(local.x, local.y, local.z));
	}

	public MutablePoint3f toWorldPoint3f(float u, float v, float w) {
		return new MutablePoint3f(toWorld(u, v, w));
	}

	public Point3 toGlobal(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public Point3 pointAt(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public Point3 localToWorld(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public Point3 toPoint(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public Point3 transformPoint(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public Point3 transform(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public Point3 localPoint(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	public Point3 localOffset(double u, double v, double w) {
		return toWorld(u, v, w);
	}

	/** The world vector with the given local components. */
	public Ray3d toWorldVector(double u, double v, double w) {
		return new Ray3d(u * axisX.x + v * axisY.x + w * axisZ.x, u * axisX.y + v * axisY.y + w * axisZ.y,
				u * axisX.z + v * axisY.z + w * axisZ.z);
	}

	public Ray3d toVector(double u, double v, double w) {
		return toWorldVector(u, v, w);
	}

	public Ray3d transformVector(double u, double v, double w) {
		return toWorldVector(u, v, w);
	}

	public Ray3d rotateVector(double u, double v, double w) {
		return toWorldVector(u, v, w);
	}

	/** The world point of the local coordinates in float precision. */
	public Vector3 createVector(float u, float v, float w) {
		return new Vector3(toWorld(u, v, w));
	}

	public Vector3Float toWorldDirection(float u, float v, float w) {
		return new Vector3Float(toWorldVector(u, v, w));
	}

	/**
	 * The four corners of the w by h rectangle centred on the local point (u, v, z) in the frame's
	 * plane, in world coordinates, counter-clockwise about Z starting at (-w/2, -h/2).
	 */
	public List<MutablePoint3f> cornerPoints(double u, double v, double z, double w, double h) {
		List<MutablePoint3f> result = new ArrayList<MutablePoint3f>(4);
		for (MutablePoint3d corner : outline(u, v, z, w, h)) {
			result.add(new MutablePoint3f(corner));
		}
		return result;
	}

	/**
	 * The same four corners as {@link #cornerPoints} in double precision.
	 */
	public List<MutablePoint3d> outline(double u, double v, double z, double w, double h) {
		List<MutablePoint3d> result = new ArrayList<MutablePoint3d>(4);
		result.add(toWorld(u - 0.5 * w, v - 0.5 * h, z));
		result.add(toWorld(u + 0.5 * w, v - 0.5 * h, z));
		result.add(toWorld(u + 0.5 * w, v + 0.5 * h, z));
		result.add(toWorld(u - 0.5 * w, v + 0.5 * h, z));
		return result;
	}
	// ----------------------------------------------------------------------
	// comparison and text
	// ----------------------------------------------------------------------

	/** The length of the vector's part in the frame's plane (its local X and Y components). */
	public double vectorLength(double x, double y, double z) {
		double u = x * axisX.x + y * axisX.y + z * axisX.z;
		double v = x * axisY.x + y * axisY.y + z * axisY.z;
		return Math.sqrt(u * u + v * v);
	}

	/**
	 * Whether the other frame lies in the same plane as this one: the normals make an angle of at most
	 * {@code angleTolerance} radians (either way round), and the other origin is at most
	 * {@code distanceTolerance} from this frame's plane.
	 */
	public boolean matches(Frame2 other, double angleTolerance, double distanceTolerance) {
		if (other == null) {
			return false;
		}
		double cos = Math.abs(axisZ.dot(other.axisZ)) / (axisZ.length() * other.axisZ.length());
		double angle = Math.acos(Math.min(1.0, cos));
		return angle <= angleTolerance && Math.abs(signedDistance(other.origin)) <= distanceTolerance;
	}

	/** The frame as text: the origin, then the X, Y and Z axes, twelve numbers separated by spaces. */
	public String format() {
		StringBuilder text = new StringBuilder();
		for (Tuple3d t : new Tuple3d[] { origin, axisX, axisY, axisZ }) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(t.x).append(' ').append(t.y).append(' ').append(t.z);
		}
		return text.toString();
	}

	/**
	 * Sets the frame from the text {@link #format()} writes; the axes are made orthonormal again. A text
	 * of fewer than twelve numbers leaves the frame as it is.
	 */
	public void parse(String text) {
		String[] parts = text.trim().split("\\s+");
		if (parts.length < 12) {
			return;
		}
		double[] v = new double[12];
		for (int i = 0; i < 12; i++) {
			v[i] = Double.parseDouble(parts[i]);
		}
		setFromMatrix(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11]);
	}
}
