package unnamed;

import filter.IsolationMode;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Base;
import geometry.Vector3Double;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;

/**
 * The base of the round solid items (the sphere): an item placed by its centre, sized by its
 * radius, that the user places and sizes with the mouse (press, drag, release), and that keeps the
 * measures derived from its size (area, volume).
 */
public abstract class SolidBase extends Item2 {

	/** The radius in the item's own units. */
	protected float radius;
	/** Whether the solid was given its size. */
	protected boolean sized = true;
	/** The pick margin round the solid, in document units. */
	protected float margin;
	/** The step of the mouse placement the solid is in. */
	protected int pickPhase;
	/** The id of the attribute whose frame the positions read from text are given in. */
	protected int contextKey;

	/** The measures as they were before the last change of size. */
	private final Map<MeasureKey, Measure<?>> measures = new EnumMap<>(MeasureKey.class);
	/** How a filter made of the solid treats the points inside it. */
	private IsolationMode mode = IsolationMode.ISOLATE;
	/** The points the solid was moved from, by anchor. */
	private final Map<CenterKey, MutablePoint3f> anchors = new EnumMap<>(CenterKey.class);

	protected SolidBase() {
	}

	protected SolidBase(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	// ------------------------------------------------------------------ size

	/** The radius: in document units, or as stored with {@code scaled} set. */
	public float getRadius(boolean scaled) {
		return scaled ? radius : radius * getScale();
	}

	/** Sets the radius given in document units, or as stored with {@code scaled} set. */
	public void setRadius(double radius, boolean scaled) {
		this.radius = (float) (scaled ? radius : radius / getScale());
		sized = true;
		updateBounds();
	}

	/** Same as {@link #setRadius(double, boolean)}. */
	public void setRadiusValue(double radius, boolean scaled) {
		setRadius(radius, scaled);
	}

	public abstract boolean isSized();

	/** The volume of the solid in its own units; -1 when it has no size. */
	public abstract double getVolumeValue();

	/** The radius in the solid's own units. */
	public abstract float getMaxExtent();

	/** Keeps the value a measure had before a change, for the change events. */
	public void setMeasure(MeasureKey key, Measure<?> value) {
		measures.put(key, value);
	}

	/** The value the measure had before the last change, or null. */
	public Measure<?> getMeasure(MeasureKey key) {
		return measures.get(key);
	}

	/**
	 * Tells the listeners that the measures derived from the size (area, volume) and the shape changed. Called
	 * at the end of updateBounds, so the bounds are not computed again here.
	 */
	public void updateDerived() {
		for (Map.Entry<MeasureKey, Measure<?>> entry : measures.entrySet()) {
			fireChanged(entry.getKey(), entry.getValue());
		}
		fireChange(ChangeType.RECALCULATE_SHAPE, false);
	}

	// ------------------------------------------------------------------ place

	/** The centre of the solid in the document. */
	public MutablePoint3d getCenterPoint() {
		return new MutablePoint3d(getPosition());
	}

	public void setPosition(MutablePoint3d p) {
		setCenterExact(p.x, p.y, p.z, false);
	}

	public void setPosition(MutablePoint3f p) {
		setCenter(p.x, p.y, p.z, false);
	}

	/** Places the centre at {@code p} without telling the listeners (for solids being built). */
	public void setLocation(MutablePoint3f p) {
		setCenter(p.x, p.y, p.z, true);
	}

	/**
	 * Places the centre at the point given in the coordinates of {@code from} (this solid's
	 * document when null), telling the listeners with {@code notify}.
	 */
	public void setCenter(Tuple3Base point, Document3 from, boolean notify) {
		MutablePoint3d p = from != null && from != getDocument() ? AppContext3.transformPoint(point, from, getDocument())
				: new MutablePoint3d(point.getXDouble(), point.getYDouble(), point.getZDouble());
		setCenterExact(p.x, p.y, p.z, !notify);
	}

	/** How a filter made of the solid treats the points inside it. */
	public IsolationMode getMode() {
		return mode;
	}

	public void setMode(IsolationMode mode) {
		this.mode = mode;
	}

	/** Computes the solid's bounds and derived measures again. */
	public void rebuild() {
		updateBounds();
	}

	/** Writes the geometry of the solid: that of the item, then its radius. */
	@Override
	public void writeTo(StateWriter writer) {
		super.writeTo(writer);
		try {
			writer.getStream().writeFloat(radius);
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
			radius = input.readFloat();
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return false;
		}
		rebuild();
		return true;
	}

	/** Records where the solid was, for the anchor {@code key}, before it was moved. */
	public void setAnchor(CenterKey key, MutablePoint3f previous) {
		anchors.put(key, previous == null ? null : new MutablePoint3f(previous));
	}

	public MutablePoint3f getAnchor(CenterKey key) {
		return anchors.get(key);
	}

	// ------------------------------------------------------------------ the mouse edit

	/** The step of the placement the edit has reached (0: not placed). */
	public abstract int getStage();

	public abstract boolean onPress(String type, ConstraintHelper snap, GameHost host, ClickEvent click, int x, int y,
			MutablePoint3d point, boolean create, Attribute handle);

	public abstract boolean onDragStart(ConstraintHelper snap, GameHost host, ClickEvent click, int x, int y,
			MutablePoint3d point, boolean create, Attribute handle);

	public abstract void onDrag(ConstraintHelper snap, GameHost host, MutablePoint3d value, Vector3Double direction,
			Attribute handle, boolean create);

	public abstract boolean onDragEnd(ConstraintHelper snap, GameHost host, ClickEvent click, int x, int y,
			MutablePoint3d point, boolean create, Attribute handle);

	public abstract boolean handleClick(ConstraintHelper snap, GameHost host, ClickEvent click, int x, int y,
			MutablePoint3d point, boolean create, Attribute handle);

	public abstract void processMotion(ConstraintHelper snap, GameHost host, MutablePoint3d value, int selectedHandle,
			Attribute handle, boolean create);

	/** The attributes of the solid changed. */
	public abstract void attach(Object value, InfoList params);

	/** The mouse was released: the edit ends; true when the solid changed. */
	public boolean onRelease() {
		boolean changed = getStage() > 0;
		if (changed) {
			markModified(true);
		}
		return changed;
	}

	/** The solid was created by the user: it is built and placed in its document. */
	public void create() {
		build();
		updateBounds();
		markModified(true);
	}

	/** Applies the settings of the legacy text form; false when one of them was unknown. */
	public abstract boolean applyProperties(String value);

	// ------------------------------------------------------------------ geometry

	/** The size limits of the solid's geometry (vertex and face counts). */
	public abstract int getVertexCount();

	public abstract int getFaceCount();

	public abstract int getExportVertexCount();

	public abstract int getExportFaceCount();

	public abstract BranchGroup createBranchGroup(GameHost host);

	/** How the box lies to the solid. */
	public abstract Containment classify(BoundingBox2 box);

	/** The face of the solid under the screen point, or -1. */
	public abstract int findNearestInRange(int screenX, int screenY, GameHost host, MutablePoint3d eye, double radius);

	public abstract Mesh createMesh();

	public abstract boolean isManifold();

	public abstract boolean isConvex();

	public abstract boolean isAnimated();

	/** Adds the descriptions of the given keys to {@code map}, in turn. */
	protected void addKeys(Map<PropertyKey3, String> map, PropertyKey3[] keys) {
		for (PropertyKey3 key : keys) {
			addDescription(key, map);
		}
	}
}
