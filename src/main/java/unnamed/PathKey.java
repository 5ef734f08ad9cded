package unnamed;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

import geometry.MapScale;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Tuple3Base;
import geometry.Vector3Base;
import geometry.Vector3Double;

/**
 * A loaded data source of the workspace (a project, a document, a cloud layer): its name, its
 * data, and the placement of its coordinates in the world.
 * <p>
 * Every key has local coordinates; {@link #getTransform(boolean)} maps them to world coordinates
 * (or back). The static helpers convert points, directions and rotations between coordinate
 * systems given as "contexts": a context is a PathKey, a 4x4 matrix (local to world), a Frame2, or
 * null for world coordinates. Other objects are taken to use world coordinates.
 */
public interface PathKey {

	// ----------------------------------------------------------------------
	// what a key is
	// ----------------------------------------------------------------------

	String getName();

	/** The short text put in front of the labels of this key's items. */
	String getPrefix();

	/** The family (group) code of the key's location. */
	String getFamily();

	/** The variant name of the key's location. */
	String getVariant();

	default String getDisplayName() {
		return getName();
	}

	default String getLabel() {
		return getName();
	}

	/**
	 * The key's name, followed, when asked for the details, by its family and variant.
	 */
	default String describe(boolean details) {
		if (!details) {
			return getName();
		}
		StringBuilder text = new StringBuilder(String.valueOf(getName()));
		if (getFamily() != null) {
			text.append(' ').append(getFamily());
		}
		if (getVariant() != null) {
			text.append(' ').append(getVariant());
		}
		return text.toString();
	}

	boolean isValid();

	boolean isEnabled();

	/** Whether the key is the active one of the workspace. */
	boolean isActive();

	/** Whether the key's data is loaded. */
	boolean isSet();

	// ----------------------------------------------------------------------
	// data
	// ----------------------------------------------------------------------

	DataSet getDataSet();

	default DataSet getItems() {
		return getDataSet();
	}

	default DataSet getIndex() {
		return getDataSet();
	}

	InfoList getInfoList();

	default InfoList getInfo() {
		return getInfoList();
	}

	Query getQuery();

	Bounds2 getBounds();

	Document3 getOwner();

	Item3 getEntry();

	Item getRootItem();

	Item getSelectedItem();

	// ----------------------------------------------------------------------
	// placement
	// ----------------------------------------------------------------------

	/**
	 * The transform from this key's coordinates to world coordinates, or with inverse from world
	 * coordinates to this key's; null when the key uses world coordinates.
	 */
	MapScale getTransform(boolean inverse);

	default MapScale getMatrix(boolean inverse) {
		return getTransform(inverse);
	}

	default MapScale resolveMatrix(boolean inverse) {
		return getTransform(inverse);
	}

	default MapScale getMapScale(boolean inverse) {
		return getTransform(inverse);
	}

	default boolean hasTransform() {
		return getTransform(false) != null;
	}

	/**
	 * The matrix given in this key's coordinates ({@link Folder#LOCAL}) in world coordinates; a
	 * matrix of a user-defined frame is in world coordinates already and comes back as it is.
	 */
	default Matrix4Double resolve(Matrix4Double m, Folder mode) {
		if (m == null) {
			return null;
		}
		MapScale t = mode == Folder.USER_DEFINED ? null : getTransform(false);
		return t == null ? new MapScale(m) : TransformUtil.multiply(t, m);
	}

	/** The vector from this key's coordinates to world coordinates (or back with inverse). */
	default Ray3d transformVector(Vector3Double v, boolean inverse) {
		return TransformUtil.transformVector(v, getTransform(inverse));
	}

	/** The point from this key's coordinates to world coordinates (or back with inverse). */
	default Point3 transformPoint(double x, double y, double z, boolean inverse) {
		return TransformUtil.transformPoint(new Point3(x, y, z), getTransform(inverse));
	}

	// ----------------------------------------------------------------------
	// contexts
	// ----------------------------------------------------------------------

	/**
	 * The transform of a context from its coordinates to world coordinates, or back with inverse;
	 * null for world coordinates.
	 */
	private static MapScale transformOf(Object context, boolean inverse) {
		MapScale m;
		if (context instanceof PathKey) {
			return ((PathKey) context).getTransform(inverse);
		} else if (context instanceof Matrix4d) {
			m = new MapScale((Matrix4d) context);
		} else if (context instanceof Matrix4f) {
			m = new MapScale((Matrix4f) context);
		} else if (context instanceof Frame2) {
			m = ((Frame2) context).getMatrix();
		} else {
			return null;
		}
		return inverse ? TransformUtil.invert(m) : m;
	}

	/**
	 * The transform from the coordinates of one context to those of another (or back with
	 * inverse).
	 */
	static MapScale toMatrix(Object from, Object to, boolean inverse) {
		MapScale m = TransformUtil.multiply(new Object[] { transformOf(to, true), transformOf(from, false) });
		if (m == null) {
			m = TransformUtil.identity();
		}
		return inverse ? TransformUtil.invert(m) : m;
	}

	static MapScale create(Object from, Object to, boolean inverse) {
		return toMatrix(from, to, inverse);
	}

	/**
	 * The transform from the coordinates of the handle to those of the selection (or back with
	 * inverse).
	 */
	static MapScale resolve(Object selection, Object handle, boolean inverse) {
		return toMatrix(handle, selection, inverse);
	}

	// ----------------------------------------------------------------------
	// points
	// ----------------------------------------------------------------------

	/** The point from the context's coordinates to world coordinates. */
	static Point3 toWorld(Tuple3Base p, Object context) {
		return TransformUtil.transformPoint(p, transformOf(context, false));
	}

	/** The point from world coordinates to the context's coordinates. */
	static Point3 toLocal(Tuple3Base p, Object context) {
		return TransformUtil.transformPoint(p, transformOf(context, true));
	}

	static Point3 applyPath(Tuple3Base p, Object context) {
		return toWorld(p, context);
	}

	static Point3 transform(Tuple3Base p, Object context) {
		return toWorld(p, context);
	}

	static Point3 inversePoint(Tuple3Base p, Object context) {
		return toLocal(p, context);
	}

	static Point3 inverseTransform(Tuple3Base p, Object context) {
		return toLocal(p, context);
	}

	static Point3 localPoint(Tuple3Base p, Object context) {
		return toLocal(p, context);
	}

	static Point3 wrap(Tuple3Base p, Object context) {
		return toLocal(p, context);
	}

	static Point3 convert(Tuple3Base p, Object context) {
		return toLocal(p, context);
	}

	static Point3 resolve(Tuple3Base p, Object context) {
		return toWorld(p, context);
	}

	/** The point from the coordinates of one context to those of another. */
	static Point3 resolve(Tuple3Base p, Object from, Object to) {
		return toLocal(toWorld(p, from), to);
	}

	static Point3 toDisplayPoint(Tuple3Base p, Object from, Object to) {
		return resolve(p, from, to);
	}

	static Point3 toDisplay(Tuple3Base p, Object from, Object to) {
		return resolve(p, from, to);
	}

	/** The point from the display system back to the context's coordinates. */
	static Point3 fromDisplay(Tuple3Base p, Object display, Object context) {
		return resolve(p, display, context);
	}

	static Point3 toSystem(Tuple3Base p, Object context, Object system) {
		return resolve(p, context, system);
	}

	static Point3 toSystemPoint(double x, double y, double z, Object context, Object system) {
		return resolve(new Point3(x, y, z), context, system);
	}

	static Point3 fromSystem(Tuple3Base p, Object system, Object context) {
		return resolve(p, system, context);
	}

	/**
	 * The world point seen through the view transform, in the context's coordinates.
	 */
	static Point3 toLocalPoint(Tuple3Base p, Object context, Object view) {
		return resolve(p, view, context);
	}

	/** The point in the context's coordinates, dropped to its ground plane (z = 0). */
	static Point3 toTopView(Tuple3Base p, Object context) {
		Point3 local = toLocal(p, context);
		local.z = 0.0;
		return local;
	}

	/** The box in the context's coordinates as a box in world coordinates. */
	static BoundingBox2 pathFor(BoundingBox2 bounds, Object context) {
		return bounds == null ? null : bounds.transformed(transformOf(context, false));
	}

	// ----------------------------------------------------------------------
	// directions
	// ----------------------------------------------------------------------

	static Ray3d toWorld(Vector3Base v, Object context) {
		return TransformUtil.transformVector(v, transformOf(context, false));
	}

	static Ray3d toLocal(Vector3Base v, Object context) {
		return TransformUtil.transformVector(v, transformOf(context, true));
	}

	static Ray3d applyDirection(Vector3Base v, Object context) {
		return toWorld(v, context);
	}

	static Ray3d inverseDirection(Vector3Base v, Object context) {
		return toLocal(v, context);
	}

	static Ray3d wrap(Vector3Base v, Object context) {
		return toLocal(v, context);
	}

	static Ray3d resolve(Vector3Base v, Object context) {
		return toWorld(v, context);
	}

	static Ray3d resolve(Vector3Base v, Object from, Object to) {
		return toLocal(toWorld(v, from), to);
	}

	static Ray3d resolveDirection(Vector3Base v, Object from, Object to) {
		return resolve(v, from, to);
	}

	static Ray3d toDisplayVector(Vector3Base v, Object from, Object to) {
		return resolve(v, from, to);
	}

	static Ray3d toSystemDirection(Vector3Base v, Object context, Object system) {
		return resolve(v, context, system);
	}

	static Ray3d fromSystemDirection(Vector3Base v, Object system, Object context) {
		return resolve(v, system, context);
	}

	static Ray3d toLocalDirection(Vector3Base v, Object context, Object view) {
		return resolve(v, view, context);
	}

	/** A scale vector from the environment's coordinates to the context's. */
	static Ray3d toModelScale(Vector3Base scale, Object context, Object environment) {
		return resolve(scale, environment, context);
	}

	// ----------------------------------------------------------------------
	// rotations
	// ----------------------------------------------------------------------

	/**
	 * Euler angles (x, y, z; see TransformUtil) of a rotation in the coordinates of one context,
	 * as the angles of the same rotation in the coordinates of another.
	 *
	 * @param degrees whether the angles are given and returned in degrees rather than radians
	 */
	private static Ray3d convertAngles(Vector3Base angles, Object from, Object to, boolean degrees) {
		double scale = degrees ? Geometry2.toRadiansScale : 1.0;
		Ray3d radians = new Ray3d(angles.getXDouble() * scale, angles.getYDouble() * scale, angles.getZDouble() * scale);
		MapScale rotation = TransformUtil.identity();
		rotation.setRotation(TransformUtil.rotationOf(radians));
		MapScale m = TransformUtil.multiply(new Object[] { transformOf(to, true), transformOf(from, false), rotation });
		Ray3d result = TransformUtil.eulerOf(m);
		result.scale(1.0 / scale);
		return result;
	}

	static Ray3d toSystemAngles(Vector3Base angles, Object context, Object system, boolean degrees) {
		return convertAngles(angles, context, system, degrees);
	}

	static Ray3d fromSystemAngles(Vector3Base angles, Object system, Object context, boolean degrees) {
		return convertAngles(angles, system, context, degrees);
	}

	// ----------------------------------------------------------------------
	// cache keys
	// ----------------------------------------------------------------------

	/** A point of a key, usable as a cache key. */
	static PointKey of(MutablePoint3d point, PathKey key) {
		return new PointKey(new MutablePoint3d(point), key);
	}

	/**
	 * A point of a key.
	 */
	record PointKey(MutablePoint3d point, PathKey key) {
		/** The text key: the key's name and the point's coordinates. */
		public String toKey() {
			return (key == null ? "" : String.valueOf(key.getName())) + ' ' + point.x + ' ' + point.y + ' ' + point.z;
		}
	}
}
