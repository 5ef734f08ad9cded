package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import java.util.List;

import org.jogamp.vecmath.Matrix4d;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Tuple3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

/**
 * A cylinder segment item: a tube of a given diameter between two end points.
 * <p>
 * The end points are kept in the item's own coordinates; getters with {@code world} set give them
 * moved by the item's matrix.
 */
public class Bound extends Item2 implements Behavior {
	/** Section modes of the configuration text (see ConfigParser). */
	public static final byte DEFAULT_MODE = 0;
	public static final byte FIRST_MODE = 1;
	public static final byte SECOND_MODE = 2;
	public static final byte THIRD_MODE = 3;

	private final MutablePoint3d[] ends = { null, null };
	private double diameter;
	private boolean[] faces = { true, true };
	private boolean changed;
	private boolean recalculateShape;

	public Bound(AppContext context, Document3 document) {
		super(context, document);
	}

	// ----------------------------------------------------------------------
	// the ends
	// ----------------------------------------------------------------------

	/** Sets both ends and the radius. */
	public void setEndpoints(Tuple3Base first, Tuple3Base second, double radius) {
		ends[0] = new MutablePoint3d(first.getXDouble(), first.getYDouble(), first.getZDouble());
		ends[1] = new MutablePoint3d(second.getXDouble(), second.getYDouble(), second.getZDouble());
		diameter = 2.0 * Math.abs(radius);
		changed = true;
	}

	public void setEnds(Tuple3Base first, Tuple3Base second, double radius) {
		setEndpoints(first, second, radius);
	}

	public void setSegment(Tuple3Base first, Tuple3Base second, double radius) {
		setEndpoints(first, second, radius);
	}

	public void setSpan(Tuple3Base first, Tuple3Base second, double radius) {
		setEndpoints(first, second, radius);
	}

	public void setCoordinates(Tuple3Base first, Tuple3Base second, double radius) {
		setEndpoints(first, second, radius);
	}

	/** Sets end 0 or 1. */
	public void setPoint(int index, Tuple3Base p) {
		ends[index] = new MutablePoint3d(p.getXDouble(), p.getYDouble(), p.getZDouble());
		changed = true;
	}

	/** Removes both ends. */
	public void reset() {
		ends[0] = null;
		ends[1] = null;
		diameter = 0.0;
		changed = true;
	}

	private boolean hasEnds() {
		return ends[0] != null && ends[1] != null;
	}

	private Matrix4d worldMatrix(boolean world) {
		return world ? getMatrix() : null;
	}

	/** End 0 or 1, or null when it is not set. */
	public Point3 getPoint(int index, boolean world) {
		MutablePoint3d p = ends[index];
		return p == null ? null : TransformUtil.transformPoint(p, worldMatrix(world));
	}

	public Point3 getPointDouble(int index, boolean world) {
		return getPoint(index, world);
	}

	public Point3 getCoordinate(int index, boolean world) {
		return getPoint(index, world);
	}

	/** End 0 or 1 in float precision, or null when it is not set. */
	public MutablePoint3f pointAt(int index, boolean world) {
		Point3 p = getPoint(index, world);
		return p == null ? null : new MutablePoint3f(p);
	}

	/** The middle of the two ends, or null. */
	public MutablePoint3f getCenter(boolean world) {
		if (!hasEnds()) {
			return null;
		}
		return new MutablePoint3f(Geometry2.midpoint(getPoint(0, world), getPoint(1, world)));
	}

	// ----------------------------------------------------------------------
	// axis and sizes
	// ----------------------------------------------------------------------

	/** The unit direction from end 0 to end 1, or null. */
	public Ray3d getAxis(boolean world) {
		if (!hasEnds()) {
			return null;
		}
		return Geometry2.direction(getPoint(0, world), getPoint(1, world));
	}

	public Ray3d getDirection(boolean world) {
		return getAxis(world);
	}

	public Vector3Float getNormal(boolean world) {
		Ray3d axis = getAxis(world);
		return axis == null ? null : new Vector3Float(axis);
	}

	/** The distance between the ends (0 while they are not set). */
	public double getLength(boolean world) {
		return hasEnds() ? Geometry2.distance(getPoint(0, world), getPoint(1, world)) : 0.0;
	}

	public double getSpan(boolean world) {
		return getLength(world);
	}

	public double getExtent(boolean world) {
		return getLength(world);
	}

	/** The diameter (scaled by the item's matrix when asked). */
	public double getDiameter(boolean world) {
		if (!world) {
			return diameter;
		}
		Vector3Double unit = TransformUtil.transformVector(new Vector3Double(1.0, 0.0, 0.0), getMatrix());
		return diameter * unit.length();
	}

	public double getWidth(boolean world) {
		return getDiameter(world);
	}

	public double getRadius(boolean world) {
		return 0.5 * getDiameter(world);
	}

	/** The frame at the middle of the ends, its Z along the axis; null while the ends are not set. */
	public Frame2 getFrame() {
		if (!hasEnds()) {
			return null;
		}
		Frame2 frame = new Frame2();
		frame.setOrigin(Geometry2.midpoint(ends[0], ends[1]));
		frame.setDirection(Geometry2.difference(ends[1], ends[0]), true);
		return frame;
	}

	/**
	 * A copy of this bound with each end moved inwards along the axis by the distance (the ends
	 * are kept when the bound is too short).
	 */
	public Bound shrink(double distance) {
		Bound result = new Bound(null, getDocument());
		if (!hasEnds()) {
			return result;
		}
		Ray3d axis = Geometry2.direction(ends[0], ends[1]);
		if (2.0 * distance >= getLength(false)) {
			result.setEndpoints(ends[0], ends[1], 0.5 * diameter);
		} else {
			result.setEndpoints(Geometry2.addScaled(ends[0], axis, distance), Geometry2.addScaled(ends[1], axis, -distance),
					0.5 * diameter);
		}
		return result;
	}

	/**
	 * A circle model of the section of this bound, its centre (x, y) at the middle of the ends and
	 * its radius the bound's, its offsets the factors that are numbers, ready to be fitted to the
	 * models' points.
	 *
	 * @param world whether the bound is taken in world coordinates
	 * @param mode the localizer mode (see AbstractLocalizer.setMode), unchanged when 0
	 */
	public AbstractLocalizer trim(List<?> factors, List<?> models, boolean world, int mode) {
		RangeLocalizer localizer = new RangeLocalizer();
		MutablePoint3f center = getCenter(world);
		if (center != null) {
			localizer.setState(new double[] { center.x, center.y, getRadius(world) });
		}
		double[] offsets = new double[RangeLocalizer.DIMENSION];
		int k = 0;
		if (factors != null) {
			for (Object f : factors) {
				if (f instanceof Number && k < offsets.length) {
					offsets[k++] = ((Number) f).doubleValue();
				}
			}
		}
		localizer.setOffsets(offsets);
		localizer.setIterations(models == null ? 0 : models.size());
		if (mode != 0) {
			AbstractLocalizer.setMode(mode);
		}
		return localizer;
	}

	// ----------------------------------------------------------------------
	// state
	// ----------------------------------------------------------------------

	/** Which end caps are drawn: one flag an end. */
	public void configureFaces(boolean[] solid) {
		faces = solid.clone();
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setFlag(UpdateFlag flag, boolean on) {
		if (flag == UpdateFlag.RECALCULATE_SHAPE) {
			recalculateShape = on;
		}
	}

	/** The box of the two ends grown by the radius, in the item's own frame; the box in the document follows. */
	@Override
	public void updateBounds() {
		localBounds = new BoundingBox2();
		if (hasEnds()) {
			double r = getRadius(false);
			for (MutablePoint3d p : ends) {
				localBounds.include(p.x - r, p.y - r, p.z - r);
				localBounds.include(p.x + r, p.y + r, p.z + r);
			}
		}
		super.updateBounds();
	}

	/** Writes the geometry of the bound: that of the item, then its ends, its diameter and its end caps. */
	@Override
	public void writeTo(StateWriter writer) {
		super.writeTo(writer);
		try {
			DataOutputStream out = writer.getStream();
			out.writeBoolean(hasEnds());
			if (hasEnds()) {
				for (MutablePoint3d p : ends) {
					out.writeDouble(p.x);
					out.writeDouble(p.y);
					out.writeDouble(p.z);
				}
			}
			out.writeDouble(diameter);
			out.writeBoolean(faces[0]);
			out.writeBoolean(faces[1]);
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
	}

	/** Reads the geometry written by {@link #writeTo(StateWriter)}; false when it could not be read. */
	@Override
	public boolean readFrom(DataInputStream input, String nodeId, String workName) {
		if (!super.readFrom(input, nodeId, workName)) {
			return false;
		}
		try {
			ends[0] = null;
			ends[1] = null;
			if (input.readBoolean()) {
				for (int i = 0; i < ends.length; i++) {
					ends[i] = new MutablePoint3d(input.readDouble(), input.readDouble(), input.readDouble());
				}
			}
			diameter = input.readDouble();
			faces = new boolean[] { input.readBoolean(), input.readBoolean() };
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return false;
		}
		updateBounds();
		return true;
	}

	/** Works out the derived state again: the shape when asked, and the bounds. */
	public void updateDerived() {
		if (recalculateShape) {
			refreshShape();
			recalculateShape = false;
		}
		invalidateBounds();
		changed = false;
	}

	/** Ends an edit: the derived state and the item are brought up to date. */
	public void finish() {
		updateDerived();
		update();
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

	/** The middle of the ends in the document, or null while they are not set. */
	@Override
	public MutablePoint3d getElement() {
		MutablePoint3f center = getCenter(true);
		return center == null ? null : new MutablePoint3d(center);
	}
}
