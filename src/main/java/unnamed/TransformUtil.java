package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix3f;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple3d;

import geometry.MapScale;
import geometry.Matrix3Double;
import geometry.Matrix3Float;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Rotation;
import geometry.Tuple3Base;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector4Double;

/**
 * Static helpers on 4x4 transforms (Matrix4Double in double precision, Matrix4 in float
 * precision).
 * <p>
 * Conventions: points are column vectors, so a product A*B applies B first. Products of arrays
 * multiply in array order and skip null entries (a null is the identity); an array of nulls gives
 * null. Results are new objects unless a method says it changes its argument. Euler angles are
 * radians (x, y, z) with the rotation Rz * Ry * Rx.
 * <p>
 * The text form of a matrix is four lines, one a row: the row index, then the row's four values,
 * separated by single spaces. The binary form is sixteen floats in row-major order.
 */
public final class TransformUtil {
	private static final double EPSILON = 1.0e-12;

	private TransformUtil() {
	}

	// ----------------------------------------------------------------------
	// new matrices
	// ----------------------------------------------------------------------

	public static MapScale identity() {
		MapScale m = new MapScale();
		m.setIdentity();
		return m;
	}

	public static MapScale defaultMatrix() {
		return identity();
	}

	public static MapScale defaultTransform() {
		return identity();
	}

	public static MapScale newMatrix4d() {
		return identity();
	}

	public static MapScale newIdentity4d() {
		return identity();
	}

	public static Matrix4 newMatrix() {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		return m;
	}

	public static Matrix4 newMatrix4f() {
		return newMatrix();
	}

	/** A copy, or null for null. */
	public static Matrix4 copy(Matrix4f m) {
		if (m == null) {
			return null;
		}
		Matrix4 result = new Matrix4();
		result.set(m);
		return result;
	}

	private static MapScale toDouble(Object m) {
		if (m == null) {
			return null;
		}
		MapScale result = new MapScale();
		if (m instanceof Matrix4d) {
			result.set((Matrix4d) m);
		} else if (m instanceof Matrix4f) {
			result.set((Matrix4f) m);
		} else {
			throw new IllegalArgumentException(m.getClass().getName());
		}
		return result;
	}

	// ----------------------------------------------------------------------
	// products
	// ----------------------------------------------------------------------

	/**
	 * The product of the matrices in array order; the entries may be Matrix4Double or Matrix4.
	 */
	public static MapScale multiply(Object... matrices) {
		MapScale result = null;
		for (Object m : matrices) {
			if (m == null) {
				continue;
			}
			MapScale next = toDouble(m);
			if (result == null) {
				result = next;
			} else {
				result.mul(next);
			}
		}
		return result;
	}

	public static MapScale multiply(Matrix4Double... matrices) {
		return multiply((Object[]) matrices);
	}

	public static Matrix4 multiply(Matrix4... matrices) {
		MapScale result = multiply((Object[]) matrices);
		return result == null ? null : new Matrix4(result);
	}

	public static MapScale multiply(Matrix4Double a, Matrix4Double b) {
		return multiply(new Object[] { a, b });
	}

	public static MapScale compose(Object... matrices) {
		return multiply(matrices);
	}

	public static MapScale compose(Matrix4Double... matrices) {
		return multiply((Object[]) matrices);
	}

	public static MapScale compose(MapScale... matrices) {
		return multiply((Object[]) matrices);
	}

	public static Matrix4 compose(Matrix4... matrices) {
		return multiply(matrices);
	}

	public static MapScale composeAll(Matrix4Double... matrices) {
		return multiply((Object[]) matrices);
	}

	public static MapScale concat(Matrix4Double... matrices) {
		return multiply((Object[]) matrices);
	}

	public static MapScale multiplyAll(Matrix4Double... matrices) {
		return multiply((Object[]) matrices);
	}

	public static MapScale multiply4d(Matrix4Double... matrices) {
		return multiply((Object[]) matrices);
	}

	public static Matrix4 multiply4f(Matrix4... matrices) {
		return multiply(matrices);
	}

	public static Matrix4 combine(Matrix4... matrices) {
		return multiply(matrices);
	}

	public static MapScale combine(Matrix4Double a, Matrix4Double b) {
		return multiply(new Object[] { a, b });
	}

	public static MapScale combine(Matrix4 a, Matrix4Double b) {
		return multiply(new Object[] { a, b });
	}

	public static Matrix3Double multiply3d(Matrix3Double... matrices) {
		Matrix3Double result = null;
		for (Matrix3Double m : matrices) {
			if (m == null) {
				continue;
			}
			if (result == null) {
				result = new Matrix3Double(m);
			} else {
				result.mul(m);
			}
		}
		return result;
	}

	public static Matrix3Float multiply3f(Matrix3Float... matrices) {
		Matrix3Float result = null;
		for (Matrix3Float m : matrices) {
			if (m == null) {
				continue;
			}
			if (result == null) {
				result = new Matrix3Float(m);
			} else {
				result.mul(m);
			}
		}
		return result;
	}

	// ----------------------------------------------------------------------
	// inverses
	// ----------------------------------------------------------------------

	/** The inverse, or null for null or a singular matrix. */
	public static MapScale invert(Matrix4d m) {
		if (m == null) {
			return null;
		}
		MapScale result = new MapScale(m);
		if (Math.abs(result.determinant()) < EPSILON) {
			return null;
		}
		result.invert();
		return result;
	}

	/** The inverse, or null for null or a singular matrix. */
	public static Matrix4 invert(Matrix4f m) {
		if (m == null) {
			return null;
		}
		MapScale result = invert(toDouble(m));
		return result == null ? null : new Matrix4(result);
	}

	/** The inverse, or null for null or a singular matrix. */
	public static Matrix3Double invert(Matrix3d m) {
		if (m == null) {
			return null;
		}
		Matrix3Double result = new Matrix3Double();
		result.set(m);
		if (Math.abs(result.determinant()) < EPSILON) {
			return null;
		}
		result.invert();
		return result;
	}

	public static MapScale inverse(Matrix4d m) {
		return invert(m);
	}

	public static Matrix4 inverse(Matrix4f m) {
		return invert(m);
	}

	// ----------------------------------------------------------------------
	// points and vectors
	// ----------------------------------------------------------------------

	public static double transformX(double x, double y, double z, double w, Matrix4d m) {
		return m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w;
	}

	public static double transformY(double x, double y, double z, double w, Matrix4d m) {
		return m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w;
	}

	public static double transformZ(double x, double y, double z, double w, Matrix4d m) {
		return m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w;
	}

	public static double transformX(double x, double y, double z, double w, Matrix4f m) {
		return m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w;
	}

	public static double transformY(double x, double y, double z, double w, Matrix4f m) {
		return m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w;
	}

	public static double transformZ(double x, double y, double z, double w, Matrix4f m) {
		return m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w;
	}

	public static double transformedX(double x, double y, double z, double w, Matrix4f m) {
		return transformX(x, y, z, w, m);
	}

	public static double transformedY(double x, double y, double z, double w, Matrix4f m) {
		return transformY(x, y, z, w, m);
	}

	public static double transformedZ(double x, double y, double z, double w, Matrix4f m) {
		return transformZ(x, y, z, w, m);
	}

	/** The transformed point; a null matrix leaves a copy of the point. */
	public static Point3 transformPoint(Tuple3Base p, Matrix4d m) {
		double x = p.getXDouble();
		double y = p.getYDouble();
		double z = p.getZDouble();
		if (m == null) {
			return new Point3(x, y, z);
		}
		return new Point3(transformX(x, y, z, 1.0, m), transformY(x, y, z, 1.0, m), transformZ(x, y, z, 1.0, m));
	}

	/** The transformed point; a null matrix leaves a copy of the point. */
	public static Point3 transformPoint(Tuple3Base p, Matrix4f m) {
		return transformPoint(p, m == null ? null : toDouble(m));
	}

	public static Point3 transformPoint(Matrix4d m, Tuple3Base p) {
		return transformPoint(p, m);
	}

	public static Point3 transformPoint(Matrix4f m, Tuple3Base p) {
		return transformPoint(p, m);
	}

	public static Point3 transform(MutablePoint3d p, Matrix4f m) {
		return transformPoint(p, m);
	}

	/** The transformed vector (the translation does not apply); a null matrix leaves a copy. */
	public static Ray3d transformVector(Tuple3Base v, Matrix4d m) {
		double x = v.getXDouble();
		double y = v.getYDouble();
		double z = v.getZDouble();
		if (m == null) {
			return new Ray3d(x, y, z);
		}
		return new Ray3d(transformX(x, y, z, 0.0, m), transformY(x, y, z, 0.0, m), transformZ(x, y, z, 0.0, m));
	}

	public static Ray3d transformVector(Tuple3Base v, Matrix4f m) {
		return transformVector(v, m == null ? null : toDouble(m));
	}

	public static Ray3d transformDirection(Tuple3Base v, Matrix4d m) {
		return transformVector(v, m);
	}

	/** The translation part as a point. */
	public static Point3 getTranslation(Matrix4d m) {
		return new Point3(m.m03, m.m13, m.m23);
	}

	/** The translation part as a point, or null when the matrix has no translation. */
	public static Point3 translationOf(Matrix4d m) {
		if (m == null || (m.m03 == 0.0 && m.m13 == 0.0 && m.m23 == 0.0)) {
			return null;
		}
		return getTranslation(m);
	}

	// ----------------------------------------------------------------------
	// changing matrices in place
	// ----------------------------------------------------------------------

	/** Replaces the translation part. */
	public static void setTranslation(Matrix4d m, Tuple3Base t) {
		m.m03 = t.getXDouble();
		m.m13 = t.getYDouble();
		m.m23 = t.getZDouble();
	}

	/** Moves the transform by t after it applies (adds t to the translation part). */
	public static void applyTranslation(Matrix4d m, Tuple3Base t) {
		m.m03 += t.getXDouble();
		m.m13 += t.getYDouble();
		m.m23 += t.getZDouble();
	}

	public static void translate(Matrix4d m, Tuple3Base t) {
		applyTranslation(m, t);
	}

	/** Scales before the transform applies: the first three columns are scaled by s. */
	public static void scale(Matrix4d m, Tuple3Base s) {
		double sx = s.getXDouble();
		double sy = s.getYDouble();
		double sz = s.getZDouble();
		m.m00 *= sx;
		m.m10 *= sx;
		m.m20 *= sx;
		m.m01 *= sy;
		m.m11 *= sy;
		m.m21 *= sy;
		m.m02 *= sz;
		m.m12 *= sz;
		m.m22 *= sz;
	}

	public static void setRotationScale(Matrix4f m, Matrix3f r) {
		m.setRotationScale(r);
	}

	/** The matrix times the rotation, as a new matrix. */
	public static MapScale applyRotation(Matrix4d m, Matrix3d rotation) {
		MapScale r = identity();
		r.setRotationScale(rotation);
		MapScale result = new MapScale(m);
		result.mul(r);
		return result;
	}

	/**
	 * Turns the matrix in place by {@code radians} about Z, then moves it by ({@code x}, {@code y}) in
	 * the plane: m becomes T(x, y) * Rz(radians) * m.
	 */
	public static void moveAndTurn(Matrix4f m, float x, float y, float radians) {
		Matrix4f step = new Matrix4f();
		step.rotZ(radians);
		step.m03 = x;
		step.m13 = y;
		step.mul(m);
		m.set(step);
	}

	/** The lengths of the matrix's three axes (its scale along X, Y and Z). */
	public static MutablePoint3f scaleOf(Matrix4f m) {
		return new MutablePoint3f((float) Math.sqrt(m.m00 * m.m00 + m.m10 * m.m10 + m.m20 * m.m20),
				(float) Math.sqrt(m.m01 * m.m01 + m.m11 * m.m11 + m.m21 * m.m21),
				(float) Math.sqrt(m.m02 * m.m02 + m.m12 * m.m12 + m.m22 * m.m22));
	}

	/** The matrix times the rotation of the Euler angles, as a new matrix. */
	public static MapScale rotate(Matrix4d m, Tuple3Base euler) {
		MapScale r = identity();
		r.setRotation(rotationOf(euler));
		MapScale result = new MapScale(m);
		result.mul(r);
		return result;
	}

	// ----------------------------------------------------------------------
	// rotations
	// ----------------------------------------------------------------------

	/** The rotation Rz * Ry * Rx of the Euler angles (x, y, z). */
	public static Rotation rotationOf(Tuple3Base euler) {
		Rotation rx = new Rotation();
		rx.rotX(euler.getXDouble());
		Rotation ry = new Rotation();
		ry.rotY(euler.getYDouble());
		Rotation rz = new Rotation();
		rz.rotZ(euler.getZDouble());
		rz.mul(ry);
		rz.mul(rx);
		return rz;
	}

	public static Rotation toRotation(Tuple3Base euler) {
		return rotationOf(euler);
	}

	/** The Euler angles (x, y, z) of the rotation part, for the rotation Rz * Ry * Rx. */
	public static Ray3d eulerOf(Matrix4d m) {
		Matrix3d r = new Matrix3d();
		m.getRotationScale(r);
		return eulerOf(r);
	}

	private static Ray3d eulerOf(Matrix3d r) {
		double sy = -r.m20;
		double y = Math.asin(Math.max(-1.0, Math.min(1.0, sy)));
		double x;
		double z;
		if (Math.abs(sy) < 1.0 - 1.0e-9) {
			x = Math.atan2(r.m21, r.m22);
			z = Math.atan2(r.m10, r.m00);
		} else {
			x = Math.atan2(-r.m12, r.m11);
			z = 0.0;
		}
		return new Ray3d(x, y, z);
	}

	public static Ray3d toAngles(Matrix4d m) {
		return eulerOf(m);
	}

	/** The rotation part in float precision, written into the result. */
	public static Matrix3Float toMatrix3f(Matrix3Float result, Matrix3d rotation) {
		result.set(rotation);
		return result;
	}

	/**
	 * The rotation that carries direction a onto direction b as an axis and angle: (x, y, z) is the
	 * unit axis and w the angle in radians. Null when either is the zero vector or they are
	 * parallel.
	 */
	public static Vector4Double rotationBetween(Tuple3Base a, Tuple3Base b) {
		Ray3d axis = Geometry2.cross(a, b);
		double la = Geometry2.lengthOf(a);
		double lb = Geometry2.lengthOf(b);
		double sin = axis.length();
		if (la < EPSILON || lb < EPSILON || sin < EPSILON * la * lb) {
			return null;
		}
		double angle = Math.atan2(sin, Geometry2.dot(a, b));
		axis.scale(1.0 / sin);
		return new Vector4Double(axis.x, axis.y, axis.z, angle);
	}

	/** The vector turned about the axis by the angle in radians. */
	public static Ray3d rotateAbout(Tuple3Base v, Tuple3Base axis, double angle) {
		Matrix3d r = new Matrix3d();
		Ray3d u = new Ray3d(axis.getXDouble(), axis.getYDouble(), axis.getZDouble());
		if (u.length() < EPSILON) {
			return new Ray3d(v.getXDouble(), v.getYDouble(), v.getZDouble());
		}
		u.normalize();
		r.set(new AxisAngle4d(u, angle));
		Ray3d result = new Ray3d(v.getXDouble(), v.getYDouble(), v.getZDouble());
		r.transform(result);
		return result;
	}

	public static Ray3d rotateAround(Tuple3Base v, Tuple3Base axis, double angle) {
		return rotateAbout(v, axis, angle);
	}

	/** The rotation by the angle (radians) about the axis through the pivot. */
	public static MapScale rotationAbout(Tuple3Base axis, double angle, Tuple3Base pivot) {
		MapScale result = identity();
		Ray3d u = new Ray3d(axis.getXDouble(), axis.getYDouble(), axis.getZDouble());
		if (u.length() < EPSILON) {
			return result;
		}
		u.normalize();
		Matrix3d r = new Matrix3d();
		r.set(new AxisAngle4d(u, angle));
		result.setRotation(r);
		Ray3d p = new Ray3d(pivot.getXDouble(), pivot.getYDouble(), pivot.getZDouble());
		Ray3d rp = new Ray3d(p);
		r.transform(rp);
		result.m03 = p.x - rp.x;
		result.m13 = p.y - rp.y;
		result.m23 = p.z - rp.z;
		return result;
	}

	public static MapScale rotationAboutAxis(Tuple3Base axis, double angle, Tuple3Base pivot) {
		return rotationAbout(axis, angle, pivot);
	}

	/**
	 * The rotation about the pivot that turns direction a onto direction b (the identity when
	 * they are parallel or zero).
	 */
	public static MapScale rotationMatrix(Tuple3Base a, Tuple3Base b, Tuple3Base pivot) {
		Vector4Double r = rotationBetween(a, b);
		if (r == null) {
			return identity();
		}
		return rotationAbout(new Ray3d(r.x, r.y, r.z), r.w, pivot);
	}

	/** The rotation from the first matrix's rotation to the second's, as an axis and angle. */
	public static AxisAngle4d axisAngleBetween(Matrix4f from, Matrix4f to) {
		Matrix3d a = new Matrix3d();
		Matrix3d b = new Matrix3d();
		toDouble(from).getRotationScale(a);
		toDouble(to).getRotationScale(b);
		a.transpose();
		b.mul(a);
		AxisAngle4d result = new AxisAngle4d();
		result.set(b);
		return result;
	}

	/**
	 * The rotation of a camera from its view matrix (camera to world, as GameHost.getViewMatrix
	 * gives it): the view's rotation part, with no translation.
	 */
	public static MapScale fromViewMatrix(Matrix4d view) {
		Matrix3d r = new Matrix3d();
		view.getRotationScale(r);
		MapScale result = identity();
		result.setRotation(r);
		return result;
	}

	// ----------------------------------------------------------------------
	// frames
	// ----------------------------------------------------------------------

	/**
	 * The transform whose columns are the three axes and whose translation is the origin (local
	 * frame to world).
	 */
	public static MapScale fromFrame(Tuple3Base origin, Vector3Base x, Vector3Base y, Vector3Base z) {
		MapScale m = identity();
		m.m00 = x.getXDouble();
		m.m10 = x.getYDouble();
		m.m20 = x.getZDouble();
		m.m01 = y.getXDouble();
		m.m11 = y.getYDouble();
		m.m21 = y.getZDouble();
		m.m02 = z.getXDouble();
		m.m12 = z.getYDouble();
		m.m22 = z.getZDouble();
		m.m03 = origin.getXDouble();
		m.m13 = origin.getYDouble();
		m.m23 = origin.getZDouble();
		return m;
	}

	public static MapScale fromAxes(Tuple3Base origin, Vector3Base x, Vector3Base y, Vector3Base z) {
		return fromFrame(origin, x, y, z);
	}

	public static MapScale fromBasis(MutablePoint3d origin, Vector3Base x, Vector3Base y, Vector3Base z) {
		return fromFrame(origin, x, y, z);
	}

	public static Matrix4 fromBasis(Tuple3Base origin, Vector3Base x, Vector3Base y, Vector3Base z) {
		return new Matrix4(fromFrame(origin, x, y, z));
	}

	public static Matrix4 buildFrameTransform(Tuple3Base origin, Vector3Base x, Vector3Base y, Vector3Base z) {
		return new Matrix4(fromFrame(origin, x, y, z));
	}

	/** Like {@link #fromFrame}, with the axes given first. */
	public static MapScale toMatrix(Vector3Base x, Vector3Base y, Vector3Base z, Tuple3Base origin) {
		return fromFrame(origin, x, y, z);
	}

	/**
	 * The transform that scales by (sx*ux, sy*uy, sz*uz) and turns by the angle (radians) about Z,
	 * both about the centre c, and then moves by t.
	 */
	public static MapScale createTransform(double tx, double ty, double tz, double angle, double sx, double sy,
			double sz, double cx, double cy, double cz, double ux, double uy, double uz) {
		MapScale toCentre = identity();
		toCentre.setTranslation(new Vector3Double(cx + tx, cy + ty, cz + tz));
		MapScale turn = identity();
		turn.rotZ(angle);
		MapScale stretch = identity();
		stretch.m00 = sx * ux;
		stretch.m11 = sy * uy;
		stretch.m22 = sz * uz;
		MapScale fromCentre = identity();
		fromCentre.setTranslation(new Vector3Double(-cx, -cy, -cz));
		return multiply(new Object[] { toCentre, turn, stretch, fromCentre });
	}

	public static TransformGroup createTransformGroup(Matrix4d m) {
		Transform3D t = new Transform3D();
		if (m != null) {
			t.set(m);
		}
		return new TransformGroup(t);
	}

	public static TransformGroup createTransformGroup(Matrix4f m) {
		Transform3D t = new Transform3D();
		if (m != null) {
			t.set(m);
		}
		return new TransformGroup(t);
	}

	// ----------------------------------------------------------------------
	// spherical coordinates
	// ----------------------------------------------------------------------

	/** (longitude, latitude) in radians of the direction, see {@link Rotation}. */
	public static MutablePoint2d toSpherical(double x, double y, double z) {
		return Rotation.toSpherical(x, y, z);
	}

	/** The unit direction of (longitude, latitude) in radians, see {@link Rotation}. */
	public static Point3 toCartesian(MutablePoint2d angles) {
		Point3 result = new Point3();
		Rotation.fromSpherical(angles.x, angles.y, result);
		return result;
	}

	public static void sphericalToVector(MutablePoint2d angles, MutablePoint3d result) {
		Rotation.fromSpherical(angles.x, angles.y, result);
	}

	/** Writes the unit direction of (longitude, latitude) in radians into the result. */
	public static void apply(double longitude, double latitude, Tuple3d result) {
		MutablePoint3d p = new MutablePoint3d();
		Rotation.fromSpherical(longitude, latitude, p);
		result.set(p);
	}

	/** The 2D point lifted to z = 0. */
	public static Point3 toPoint3d(MutablePoint2d p) {
		return new Point3(p.x, p.y, 0.0);
	}

	// ----------------------------------------------------------------------
	// text and binary forms
	// ----------------------------------------------------------------------

	/**
	 * The four text lines of the matrix: the row index, then its four values.
	 */
	public static List<String> toLines(Matrix4f m) {
		List<String> lines = new ArrayList<String>(4);
		MapScale d = m == null ? identity() : toDouble(m);
		for (int row = 0; row < 4; row++) {
			StringBuilder line = new StringBuilder();
			line.append(row);
			for (int column = 0; column < 4; column++) {
				line.append(' ').append((float) d.getElement(row, column));
			}
			lines.add(line.toString());
		}
		return lines;
	}

	public static List<String> toLines(Matrix4d m) {
		return toLines(m == null ? null : new Matrix4(new MapScale(m)));
	}

	public static List<String> toStringList(Matrix4f m) {
		return toLines(m);
	}

	public static List<String> toStringList(Matrix4d m) {
		return toLines(m);
	}

	public static List<String> toProperties(Matrix4f m) {
		return toLines(m);
	}

	public static List<String> toList(Matrix4f m) {
		return toLines(m);
	}

	/** The sixteen values, row by row, separated by single spaces. */
	public static String toXml(Matrix4d m) {
		StringBuilder text = new StringBuilder();
		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < 4; column++) {
				if (text.length() > 0) {
					text.append(' ');
				}
				text.append(m.getElement(row, column));
			}
		}
		return text.toString();
	}

	/** The four rows of the matrix, one a line, values separated by single spaces. */
	public static String format(Matrix4f m) {
		StringBuilder text = new StringBuilder();
		for (int row = 0; row < 4; row++) {
			if (row > 0) {
				text.append('\n');
			}
			for (int column = 0; column < 4; column++) {
				if (column > 0) {
					text.append(' ');
				}
				text.append(String.format(Locale.US, "%.6f", m.getElement(row, column)));
			}
		}
		return text.toString();
	}

	public static String toText(Matrix4f m) {
		return m == null ? null : format(m);
	}

	/**
	 * Sets one row of the matrix from a text line split into tokens: the first token names the row
	 * (its last digit is the row index) and the next four numbers are the row's values. Values may
	 * also come in one token separated by spaces or commas. A line without a row index or with
	 * fewer than four values leaves the matrix as it is.
	 */
	public static void parseRow(String[] tokens, Matrix4f m) {
		if (tokens == null || tokens.length < 2) {
			return;
		}
		int row = rowIndex(tokens[0]);
		if (row < 0) {
			return;
		}
		List<Float> values = new ArrayList<Float>(4);
		for (int i = 1; i < tokens.length; i++) {
			for (String part : tokens[i].trim().split("[\\s,]+")) {
				if (!part.isEmpty()) {
					values.add(Float.valueOf(part));
				}
			}
		}
		if (values.size() < 4) {
			return;
		}
		for (int column = 0; column < 4; column++) {
			m.setElement(row, column, values.get(column));
		}
	}

	private static int rowIndex(String key) {
		String k = key.trim();
		if (k.isEmpty()) {
			return -1;
		}
		char last = k.charAt(k.length() - 1);
		if (last < '0' || last > '3') {
			return -1;
		}
		return last - '0';
	}

	public static void parse(String[] tokens, Matrix4f m) {
		parseRow(tokens, m);
	}

	public static void parseMatrix(String[] tokens, Matrix4f m) {
		parseRow(tokens, m);
	}

	public static void applyLine(String[] tokens, Matrix4f m) {
		parseRow(tokens, m);
	}

	public static void applyTokens(String[] tokens, Matrix4f m) {
		parseRow(tokens, m);
	}

	public static void applyValues(String[] tokens, Matrix4f m) {
		parseRow(tokens, m);
	}

	/**
	 * Reads a matrix from a text file of four rows of four numbers (spaces, tabs or commas between
	 * them; blank lines skipped). Returns null when the file can't be read or holds fewer than
	 * sixteen numbers.
	 */
	public static MapScale read(Path file) {
		List<Double> values = new ArrayList<Double>(16);
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				for (String part : line.trim().split("[\\s,;]+")) {
					if (!part.isEmpty()) {
						values.add(Double.valueOf(part));
					}
				}
			}
		} catch (IOException | NumberFormatException e) {
			Log.LOG.error(Log.formatError(e));
			return null;
		}
		if (values.size() < 16) {
			return null;
		}
		double[] m = new double[16];
		for (int i = 0; i < 16; i++) {
			m[i] = values.get(i);
		}
		return new MapScale(m);
	}

	/**
	 * Reads a binary matrix: sixteen values in row-major order, doubles when asked, else floats.
	 */
	public static Matrix4 readMatrix(DataInputStream in, boolean doublePrecision) throws IOException {
		Matrix4 m = new Matrix4();
		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < 4; column++) {
				m.setElement(row, column, doublePrecision ? (float) in.readDouble() : in.readFloat());
			}
		}
		return m;
	}

	public static Matrix4 read(DataInputStream in, boolean doublePrecision) throws IOException {
		return readMatrix(in, doublePrecision);
	}

	/**
	 * Writes the matrix as sixteen floats in row-major order (the layout {@link #readMatrix} reads
	 * back with doublePrecision false); a null matrix is written as the identity. The format and
	 * options of the writer don't change the layout.
	 */
	public static void writeMatrix(Matrix4f m, DataOutputStream out, Object format, Object options)
			throws IOException {
		Matrix4 matrix = m == null ? newMatrix() : new Matrix4(toDouble(m));
		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < 4; column++) {
				out.writeFloat(matrix.getElement(row, column));
			}
		}
	}

	public static void writeMatrix(Matrix4d m, DataOutputStream out, Object format, Object options)
			throws IOException {
		writeMatrix(m == null ? null : new Matrix4(new MapScale(m)), out, format, options);
	}

	public static void write(Matrix4d m, DataOutputStream out, Object format, Object options) throws IOException {
		writeMatrix(m, out, format, options);
	}
}
