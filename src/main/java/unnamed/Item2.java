package unnamed;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;

import geometry.MapScale;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Double;

/**
 * A leaf item of a document: something placed in the scene (a shape, a marker, a wrapper around
 * another item ...) that belongs to a group ({@link Item3}).
 * <p>
 * It keeps its placement as a transform from its own frame to its group's frame, its bounds in its
 * own frame ({@link #rawBounds}) and in the document ({@link #bounds}), its size, scale, line weight
 * and transparency, and named text values. Subclasses give the geometry: they override
 * {@link #rebuildBounds()}, {@link #buildBranchGroup(GameHost)}, the distance and containment tests,
 * and the serialisation ({@link #writeTo(StateWriter)}, {@link #readFrom(DataInputStream, String, String)},
 * {@link #getDescriptionLines()} and {@link #loadProperties(List, InfoList)}).
 */
public abstract class Item2 extends Document2 {

	/** The identity, for scene nodes that are created before their item is placed. */
	public static final Transform3D DEFAULT_TRANSFORM = new Transform3D();

	/** Whether new items are enabled when they are created (a setting). */
	public static boolean enabled = true;

	/** Whether the bounds of the items are drawn (a setting). */
	public static boolean showBounds = false;

	/** Bits 0 to 3 of the flags: the markers shown beside the item in the trees. */
	private static final int FIRST_MARKER = 0;
	private static final int SECOND_MARKER = 1;
	private static final int THIRD_MARKER = 2;
	private static final int FOURTH_MARKER = 3;

	/** Bounds of the item in the document. */
	protected BoundingBox2 bounds;
	/** Bounds of the item in its own frame. */
	protected BoundingBox2 rawBounds;
	/** The format version of the nodes read for this item (children, wrapped items). */
	protected int nodeKind;

	private Matrix4Double matrix = identity();
	private Matrix4Double pendingMatrix;
	private float size = 1f;
	private float scale = 1f;
	private float unitScale = 1f;
	private float lineWidth = 1f;
	private float transparency;
	private boolean boundsValid;
	private boolean dirty3D;
	private boolean inScene;
	private boolean active;
	private boolean topView;
	private boolean fixed;
	private boolean pinned;
	private boolean imported;
	private boolean inTrash;
	private boolean pickable = true;
	private boolean focusable = true;
	private boolean snappable;
	private boolean dragging;
	private boolean highlighted;
	private long offset;
	private long stamp;
	private long timing;
	private int state;
	private String layerName;
	private String iconKey;
	private String appearanceName;
	private String category;
	private String style;
	private String typeText;
	private String path;
	private String body;
	private Object source;
	private Object payload;
	private Item3 menuSource;
	private Color highlightColor;
	private double primaryValue;
	private double secondaryValue;
	private double tolerance;
	private final Map<String, String> namedValues = new LinkedHashMap<>();
	private final Set<ChangeType> pendingChanges = EnumSet.noneOf(ChangeType.class);

	protected Item2() {
		this(null, null);
	}

	protected Item2(AppContext appContext, Document3 document) {
		super(appContext, document);
		setEnabled(enabled);
	}

	private static Matrix4Double identity() {
		Matrix4Double m = new Matrix4Double();
		m.setIdentity();
		return m;
	}

	// ------------------------------------------------------------------ type

	/** The type id of the item in the files; 0 for an item that is not stored. */
	public int getTypeId() {
		return 0;
	}

	/** The name of the item type with the id {@code typeId}; the id itself when no type has it. */
	public static String getTypeName(int typeId) {
		Class<? extends Item2> type = NodeIO.typeFor(typeId);
		return type != null ? type.getSimpleName() : String.valueOf(typeId);
	}

	/** The name given to a new item that has no label. */
	public static String defaultName(int id) {
		return String.valueOf(id);
	}

	/** The key of the item type in exported files. */
	public String getTypeKey() {
		return getTypeName();
	}

	/** The type of the item as given (see {@link #setType(String, boolean)}); null when none was given. */
	public String getType() {
		return typeText;
	}

	public void setType(String typeText, boolean notify) {
		this.typeText = typeText;
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	@Override
	public boolean isItem() {
		return true;
	}

	/** The number of dimensions of the item's geometry. */
	public int getDimension() {
		return 3;
	}

	/** Whether {@code key} is the key of the item. */
	public boolean matches(String key) {
		return key != null && key.equals(getKey());
	}

	public String getIdentifier() {
		return getKey();
	}

	// ------------------------------------------------------------------ life cycle

	/** Prepares a new or read item: computes its bounds. */
	public void initialize() {
		initProperties();
		rebuildBounds();
	}

	/** Sets the free properties every item of the type has; the plain item has none. */
	public void initProperties() {
	}

	/** Builds the item once its parameters are set. */
	public void build() {
		rebuildBounds();
		markDirty(true);
	}

	public void finishBuild() {
		build();
		refresh();
	}

	/** Makes sure the item was initialised once. */
	public void ensureInitialized() {
		if (bounds == null) {
			initialize();
		}
	}

	/** Brings the item to the pending placement, then recomputes its bounds. */
	public void update() {
		if (pendingMatrix != null) {
			setMatrix(pendingMatrix);
			pendingMatrix = null;
		}
		rebuildBounds();
	}

	public void prepare() {
		ensureInitialized();
	}

	/** Updates what the item derives from its children; a plain item has none. */
	public void updateChildren() {
	}

	public void updateGeometry() {
		rebuildBounds();
		markDirty(true);
	}

	public void updateBounds() {
		rebuildBounds();
	}

	public void refreshBounds() {
		invalidateBounds();
		rebuildBounds();
	}

	public void updateExtents() {
		rebuildBounds();
	}

	public void finishUpdate() {
		markDirty(true);
		refresh();
	}

	/** Marks the item's display as out of date. */
	public void invalidate() {
		refreshNeeded = true;
	}

	/** Marks the item's shape out of date, in 3D too when {@code isDirtied3D} is set. */
	public void markDirty(boolean isDirtied3D) {
		refreshNeeded = true;
		if (isDirtied3D) {
			dirty3D = true;
		}
	}

	public void markModified(boolean notify) {
		setModified(true);
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	public void notifyChanged() {
		notifyChanged(true);
	}

	public void notifyChanged(boolean light) {
		fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, light);
	}

	public void onShapeChanged() {
		rebuildBounds();
		fireChange(ChangeType.RECALCULATE_SHAPE, false);
	}

	public void refresh(boolean structure, boolean light) {
		if (structure) {
			rebuildBounds();
		}
		fireChange(structure ? ChangeType.RECALCULATE_SHAPE : ChangeType.ITEM_MODIFIED, light);
	}

	public void refreshView(boolean light) {
		fireChange(ChangeType.RECALCULATE_OVERLAY_SHAPE, light);
	}

	public void refreshRender(boolean light) {
		markDirty(true);
		fireChange(ChangeType.APPEARANCE_MODIFIED, light);
	}

	public void refreshShape() {
		rebuildBounds();
		markDirty(true);
		fireChange(ChangeType.RECALCULATE_SHAPE, false);
	}

	public void refreshLayout() {
		fireChange(ChangeType.RECALCULATE_OVERLAY_SHAPE, true);
	}

	/** Shows the item again in the scene once its shape or attachment changed. */
	public void updateDisplay(boolean reattach) {
		if (reattach) {
			inScene = false;
			setInScene(true);
		}
		markDirty(true);
	}

	/** Sets the display flags of the item from those of its group. */
	public void applyVisibility() {
		Item3 group = getParent();
		if (group == null) {
			return;
		}
		setDrawn(group.isDrawn(), false);
		setDrawnIn3D(group.isDrawnIn3D(), false);
		setDrawnInMap(group.isDrawnInMap(), false);
	}

	public boolean isInScene() {
		return inScene;
	}

	public void setInScene(boolean inScene) {
		this.inScene = inScene;
	}

	/** Same as {@link #attachTo(Item3, Item3, boolean, boolean, boolean, boolean)}. */
	public void attach(Item3 layer, Item3 before, boolean notify, boolean select, boolean undoable, boolean refresh) {
		attachTo(layer, before, notify, select, undoable, refresh);
	}

	/** Adds the item to {@code layer} and tells the listeners when {@code notify} is set. */
	public void attachTo(Item3 layer, Item3 before, boolean notify, boolean select, boolean undoable, boolean refresh) {
		if (layer == null) {
			return;
		}
		if (getParent() != null && getParent() != layer) {
			getParent().removeItem(this);
		}
		layer.insertItem(this, before);
		setDocument(layer.getDocument());
		if (refresh) {
			rebuildBounds();
		}
		if (notify) {
			fireChange(ChangeType.ITEM_ADDED, false);
		}
		if (select) {
			SelectionManager.getInstance().selectObject(this);
		}
	}

	/** Takes the item out of its group. */
	public void detach() {
		Item3 group = getParent();
		if (group != null) {
			group.removeItem(this);
		}
		setInScene(false);
	}

	/** Removes the item from its group and tells the listeners. */
	public void remove(boolean undoable) {
		detach();
		onDetach();
		fireChange(ChangeType.ITEM_REMOVED, false);
	}

	/** Frees what the item holds. */
	public void dispose() {
		setInScene(false);
		namedValues.clear();
		pendingChanges.clear();
	}

	public void onDetach() {
		setSelected(false, false);
	}

	public void onSelected() {
		setSelected(true, false);
	}

	public void onDeselected() {
		setSelected(false, false);
	}

	public void onFocusChanged(boolean hasFocus) {
		highlighted = hasFocus;
	}

	// ------------------------------------------------------------------ placement

	/** The transform from the item's frame to its group's frame. */
	@Override
	public Matrix4 getTransform() {
		return new Matrix4(matrix);
	}

	public void setTransform(Matrix4 transform) {
		setMatrix(transform == null ? null : new Matrix4Double(transform));
	}

	/** Sets the placement without telling the listeners. */
	public void assignTransform(Matrix4 transform) {
		assignMatrix(transform == null ? null : new Matrix4Double(transform));
	}

	public void assignMatrix(Matrix4Double m) {
		matrix = m == null ? identity() : new Matrix4Double(m);
		invalidateBounds();
	}

	/** Takes {@code m} as the placement of the item. */
	public void applyState(Matrix4 m) {
		setTransform(m);
	}

	public Matrix4Double getMatrix() {
		return new Matrix4Double(matrix);
	}

	/** Sets the placement (null for none) and tells the listeners. */
	public void setMatrix(Matrix4Double m) {
		assignMatrix(m);
		rebuildBounds();
		fireChange(ChangeType.MATRIX_MODIFIED, false);
	}

	public Matrix4Double getMatrixCopy() {
		return getMatrix();
	}

	public Matrix4Double getCurrentMatrix() {
		return pendingMatrix != null ? new Matrix4Double(pendingMatrix) : getMatrix();
	}

	public Matrix4Double getInverseMatrix() {
		Matrix4Double inverse = getMatrix();
		inverse.invert();
		return inverse;
	}

	/** The placement the next {@link #update()} gives the item; its placement when none is pending. */
	public Matrix4Double getPendingMatrix() {
		return getCurrentMatrix();
	}

	public void setPendingMatrix(Matrix4Double m) {
		pendingMatrix = m == null ? null : new Matrix4Double(m);
	}

	/** The transform from the item's frame to the document. */
	public Matrix4Double getWorldMatrix() {
		Matrix4Double world = getMatrix();
		for (Item3 group = getParent(); group != null; group = group.getParent()) {
			Matrix4Double m = new Matrix4Double(group.getTransform());
			m.mul(world);
			world = m;
		}
		return world;
	}

	/** Same as {@link #getWorldMatrix()}, in floats. */
	public Matrix4 getNodeTransform() {
		return new Matrix4(getWorldMatrix());
	}

	public Matrix4 getLocalMatrix() {
		return getTransform();
	}

	public Matrix4 getLocalTransform() {
		return getTransform();
	}

	public Matrix4 getInverseTransform() {
		Matrix4 inverse = getNodeTransform();
		inverse.invert();
		return inverse;
	}

	/** The scale of the item as a matrix. */
	public Matrix4 getScaleMatrix() {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		m.setScale(scale);
		return m;
	}

	/** The box of the item in its own frame as a matrix: scaled to its size and moved to its centre. */
	public Matrix4 getBoundsBox() {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		if (BoundingBox2.isValid(rawBounds)) {
			m.m00 = (float) rawBounds.getSizeX();
			m.m11 = (float) rawBounds.getSizeY();
			m.m22 = (float) rawBounds.getSizeZ();
			m.m03 = (float) (0.5 * (rawBounds.getMin().x + rawBounds.getMax().x));
			m.m13 = (float) (0.5 * (rawBounds.getMin().y + rawBounds.getMax().y));
			m.m23 = (float) (0.5 * (rawBounds.getMin().z + rawBounds.getMax().z));
		}
		return m;
	}

	/** Moves the item so that its origin is at ({@code x}, {@code y}, {@code z}) in its group. */
	public boolean setCenter(float x, float y, float z, boolean syncGameOnly) {
		return setCenterExact(x, y, z, syncGameOnly);
	}

	public boolean setCenterExact(double x, double y, double z, boolean syncGameOnly) {
		Matrix4Double m = getMatrix();
		if (m.m03 == x && m.m13 == y && m.m23 == z) {
			return false;
		}
		m.m03 = x;
		m.m13 = y;
		m.m23 = z;
		if (syncGameOnly) {
			assignMatrix(m);
			rebuildBounds();
		} else {
			setMatrix(m);
		}
		return true;
	}

	public boolean setPoint(float x, float y, float z, boolean notify) {
		return setCenterExact(x, y, z, !notify);
	}

	public boolean setPointD(double x, double y, double z, boolean notify) {
		return setCenterExact(x, y, z, !notify);
	}

	/** The origin of the item in the document. */
	@Override
	public MutablePoint3f getPosition() {
		Matrix4Double world = getWorldMatrix();
		return new MutablePoint3f((float) world.m03, (float) world.m13, (float) world.m23);
	}

	/** The point that stands for the item: its origin in the document. */
	public MutablePoint3f getGeometry() {
		return getPosition();
	}

	// ------------------------------------------------------------------ bounds

	/** Recomputes the bounds of the item in the document from its bounds in its own frame. */
	public void rebuildBounds() {
		if (!BoundingBox2.isValid(rawBounds)) {
			bounds = null;
			boundsValid = true;
			return;
		}
		bounds = transformBox(rawBounds, getWorldMatrix());
		boundsValid = true;
	}

	/** The box that holds the eight corners of {@code box} moved by {@code m}. */
	protected static BoundingBox2 transformBox(BoundingBox2 box, Matrix4Double m) {
		BoundingBox2 result = new BoundingBox2();
		double[] xs = { box.getMin().x, box.getMax().x };
		double[] ys = { box.getMin().y, box.getMax().y };
		double[] zs = { box.getMin().z, box.getMax().z };
		for (double x : xs) {
			for (double y : ys) {
				for (double z : zs) {
					MutablePoint3d p = new MutablePoint3d(x, y, z);
					m.transform(p);
					result.include(p.x, p.y, p.z);
				}
			}
		}
		return result;
	}

	/** The bounds computed afresh. */
	public BoundingBox2 computeBounds() {
		rebuildBounds();
		return bounds;
	}

	public void invalidateBounds() {
		boundsValid = false;
	}

	/** The bounds of the item in the document; null when it has no extent. */
	public BoundingBox2 getBounds() {
		if (!boundsValid) {
			rebuildBounds();
		}
		return bounds;
	}

	/** The bounds of the item in its own frame. */
	public BoundingBox2 getRawBounds() {
		return rawBounds;
	}

	public BoundingBox2 getBoundingBox() {
		return rawBounds;
	}

	public boolean hasBounds() {
		return BoundingBox2.isValid(getBounds());
	}

	/** Writes the half sizes of the bounds (x, z, y) to {@code buffer}; false when there are none. */
	public boolean writeBounds(ByteBuffer buffer) {
		BoundingBox2 b = getBounds();
		if (!BoundingBox2.isValid(b)) {
			return false;
		}
		buffer.putFloat((float) b.getSizeX() / 2).putFloat((float) b.getSizeZ() / 2).putFloat((float) b.getSizeY() / 2);
		return true;
	}

	public boolean intersectsBox(BoundingBox2 box) {
		BoundingBox2 b = getBounds();
		if (!BoundingBox2.isValid(b) || !BoundingBox2.isValid(box)) {
			return false;
		}
		return b.getMin().x <= box.getMax().x && b.getMax().x >= box.getMin().x
				&& b.getMin().y <= box.getMax().y && b.getMax().y >= box.getMin().y
				&& b.getMin().z <= box.getMax().z && b.getMax().z >= box.getMin().z;
	}

	public boolean intersects(BoundingBox2 box) {
		return intersectsBox(box);
	}

	/** Whether the point ({@code x}, {@code y}, {@code z}) of the document lies in the item. */
	public boolean containsPoint(double x, double y, double z) {
		BoundingBox2 b = getBounds();
		return BoundingBox2.isValid(b)
				&& x >= b.getMin().x && x <= b.getMax().x
				&& y >= b.getMin().y && y <= b.getMax().y
				&& z >= b.getMin().z && z <= b.getMax().z;
	}

	public boolean contains(double x, double y, double z) {
		return containsPoint(x, y, z);
	}

	/** Whether {@code point} of {@code document} lies in the item; points of other documents never do. */
	public boolean contains(MutablePoint3d point, Document3 document) {
		if (point == null || (document != null && getDocument() != null && document != getDocument())) {
			return false;
		}
		return containsPoint(point.x, point.y, point.z);
	}

	public boolean hitTest(float x, float y, float z, boolean checkNodesInside) {
		return containsPoint(x, y, z);
	}

	/** The distance from the point to the item's bounds; 0 inside, infinite for an item without extent. */
	public double distanceTo(double x, double y, double z) {
		BoundingBox2 b = getBounds();
		if (!BoundingBox2.isValid(b)) {
			return Double.POSITIVE_INFINITY;
		}
		double dx = Math.max(Math.max(b.getMin().x - x, 0.0), x - b.getMax().x);
		double dy = Math.max(Math.max(b.getMin().y - y, 0.0), y - b.getMax().y);
		double dz = Math.max(Math.max(b.getMin().z - z, 0.0), z - b.getMax().z);
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public double distance(double x, double y, double z) {
		return distanceTo(x, y, z);
	}

	public double distanceTo(Tuple3Distance p) {
		return distanceTo(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	public double distanceToAsDouble(Tuple3Distance p) {
		return distanceTo(p);
	}

	/** The value of the item's field at {@code p}: the signed distance to its bounds (negative inside). */
	public double valueAt(Tuple3Distance p) {
		double d = distanceTo(p);
		if (d > 0.0) {
			return d;
		}
		BoundingBox2 b = getBounds();
		double x = p.getXDouble(), y = p.getYDouble(), z = p.getZDouble();
		double inside = Math.min(Math.min(Math.min(x - b.getMin().x, b.getMax().x - x),
				Math.min(y - b.getMin().y, b.getMax().y - y)), Math.min(z - b.getMin().z, b.getMax().z - z));
		return -inside;
	}

	/**
	 * The first point where the ray from {@code origin} along {@code direction} enters the item's bounds;
	 * null when it misses them.
	 */
	public IntersectionResult intersect(MutablePoint3d origin, Vector3Double direction) {
		BoundingBox2 b = getBounds();
		if (!BoundingBox2.isValid(b) || origin == null || direction == null) {
			return null;
		}
		double[] o = { origin.x, origin.y, origin.z };
		double[] d = { direction.x, direction.y, direction.z };
		double[] lo = { b.getMin().x, b.getMin().y, b.getMin().z };
		double[] hi = { b.getMax().x, b.getMax().y, b.getMax().z };
		double tNear = Double.NEGATIVE_INFINITY, tFar = Double.POSITIVE_INFINITY;
		for (int i = 0; i < 3; i++) {
			if (d[i] == 0.0) {
				if (o[i] < lo[i] || o[i] > hi[i]) {
					return null;
				}
				continue;
			}
			double t1 = (lo[i] - o[i]) / d[i];
			double t2 = (hi[i] - o[i]) / d[i];
			tNear = Math.max(tNear, Math.min(t1, t2));
			tFar = Math.min(tFar, Math.max(t1, t2));
		}
		if (tNear > tFar || tFar < 0.0) {
			return null;
		}
		double t = Math.max(tNear, 0.0);
		MutableStyle hit = new MutableStyle();
		hit.setPosition((float) (o[0] + t * d[0]), (float) (o[1] + t * d[1]), (float) (o[2] + t * d[2]));
		return hit;
	}

	/** Picks the item under the pointer; a plain item is picked through its bounds by the viewer. */
	public PickResult pick(boolean pickCoords, boolean pickColors, double x, int y, double z, boolean highlight, boolean extrude) {
		if (!pickable || !containsPoint(x, y, z)) {
			return null;
		}
		return new PickResult(this, new MutablePoint3d(x, y, z));
	}

	public float getSnapTolerance(double defaultTolerance) {
		return (float) (tolerance > 0.0 ? tolerance : defaultTolerance);
	}

	public double getTolerance() {
		return tolerance;
	}

	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	/** Moves the marker's origin to the item's position; false for an item that can't be snapped to. */
	public boolean snap(Marker2 marker) {
		if (marker == null || !snappable && !pickable) {
			return false;
		}
		marker.origin = new MutablePoint3d(getPosition());
		return true;
	}

	/**
	 * Points spread over the item's bounds in the document: a grid of step {@code range}, each point
	 * moved at random by up to {@code noise}.
	 */
	public List<Point2> generatePoints(double range, double noise, Random random) {
		List<Point2> points = new ArrayList<>();
		BoundingBox2 b = getBounds();
		if (!BoundingBox2.isValid(b) || range <= 0.0) {
			return points;
		}
		Random rnd = random != null ? random : new Random();
		for (double x = b.getMin().x; x <= b.getMax().x; x += range) {
			for (double y = b.getMin().y; y <= b.getMax().y; y += range) {
				for (double z = b.getMin().z; z <= b.getMax().z; z += range) {
					MutableStyle p = new MutableStyle();
					p.setPosition((float) (x + noise * (2.0 * rnd.nextDouble() - 1.0)),
							(float) (y + noise * (2.0 * rnd.nextDouble() - 1.0)),
							(float) (z + noise * (2.0 * rnd.nextDouble() - 1.0)));
					points.add(p);
				}
			}
		}
		return points;
	}

	// ------------------------------------------------------------------ size and appearance

	public float getSize() {
		return size;
	}

	public void setSize(float size, boolean notify) {
		this.size = size;
		invalidateBounds();
		if (notify) {
			fireChange(ChangeType.RECALCULATE_SHAPE, false);
		}
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale, boolean notify) {
		this.scale = scale;
		invalidateBounds();
		if (notify) {
			fireChange(ChangeType.MATRIX_MODIFIED, false);
		}
	}

	/** The factor from the document's units to metres. */
	public float getUnitScale() {
		return unitScale;
	}

	public void setUnitScale(float unitScale) {
		this.unitScale = unitScale;
	}

	/** The scale of the item in the document's units. */
	public float getScaleFactor() {
		return scale * unitScale;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth, boolean notify) {
		this.lineWidth = lineWidth;
		if (notify) {
			fireChange(ChangeType.APPEARANCE_MODIFIED, true);
		}
	}

	public void setWeight(float weight, boolean notify) {
		setLineWidth(weight, notify);
	}

	/** The weight of the item when the memory of the scene is shared out: its vertices, at least 1. */
	public int getWeight() {
		return Math.max(1, getChildVertices());
	}

	public int weight() {
		return getWeight();
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency, boolean notify) {
		setTransparency(transparency, notify, false);
	}

	public void setTransparency(float transparency, boolean notify, boolean light) {
		if (this.transparency == transparency) {
			return;
		}
		this.transparency = transparency;
		appearanceDirty = true;
		if (notify) {
			fireChange(ChangeType.TRANSPARENCY_MODIFIED, light);
		}
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(Color highlightColor) {
		this.highlightColor = highlightColor;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public String getAppearanceName() {
		return appearanceName;
	}

	public void setAppearanceName(String appearanceName) {
		this.appearanceName = appearanceName;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public void setStyle(String style, boolean notify) {
		this.style = style;
		appearanceDirty = true;
		if (notify) {
			fireChange(ChangeType.APPEARANCE_MODIFIED, false);
		}
	}

	public String getStyle() {
		return style;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** Sets the drawn flags (on the point of view, in 3D and on the map) together. */
	public void setFlags(boolean drawn, boolean notify) {
		setDrawn(drawn, false);
		setDrawnIn3D(drawn, false);
		setDrawnInMap(drawn, notify);
	}

	/** Replaces the flags of the item by {@code bits}. */
	public void setFlags(long bits, boolean notify) {
		flags = (int) bits;
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	public int getItemFlags() {
		return flags;
	}

	public boolean hasFirstMarker() {
		return hasFlag(FIRST_MARKER);
	}

	public boolean hasSecondMarker() {
		return hasFlag(SECOND_MARKER);
	}

	public boolean hasThirdMarker() {
		return hasFlag(THIRD_MARKER);
	}

	public boolean hasFourthMarker() {
		return hasFlag(FOURTH_MARKER);
	}

	/** Notes (or clears) a change of kind {@code type} that is still to be handled. */
	public void setFlag(ChangeType type, boolean pending) {
		if (pending) {
			pendingChanges.add(type);
		} else {
			pendingChanges.remove(type);
		}
	}

	/** Whether changes of the item are still to be handled. */
	public boolean isFlagged() {
		return !pendingChanges.isEmpty();
	}

	// ------------------------------------------------------------------ state flags

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isTopView() {
		return topView;
	}

	public void setTopView(boolean topView) {
		this.topView = topView;
	}

	/** Whether the item stays loaded whatever memory the scene needs. */
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public boolean isInTrash() {
		return inTrash;
	}

	public void setInTrash(boolean inTrash) {
		if (this.inTrash == inTrash) {
			return;
		}
		this.inTrash = inTrash;
		fireChange(ChangeType.ITEM_MOVED_TO_OR_FROM_TRASH, false);
	}

	/** Whether the item takes the keyboard focus in the views. */
	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isPickable() {
		return pickable;
	}

	public void setPickable(boolean pickable) {
		this.pickable = pickable;
	}

	public boolean isSnappable() {
		return snappable;
	}

	public void setSnappable(boolean snappable) {
		this.snappable = snappable;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public boolean isSelectableByUser() {
		return isSelectable() && !isLocked();
	}

	/** Whether the item may be shown alone (not only as part of its group). */
	public boolean isStandalone() {
		return getParent() == null || !getParent().isLocked();
	}

	public boolean isVisibleOnMap() {
		return isDrawnInMap() && isVisible();
	}

	/** Whether the item is saved with its document. */
	public boolean isPersistent() {
		return getTypeId() != 0;
	}

	/** Whether the item is busy (loading, building); a plain item never is. */
	public boolean isBusy() {
		return false;
	}

	public AccessMode getDefaultAccess() {
		return getDefaultState();
	}

	public AccessMode getExtractAccess() {
		return isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
	}

	public int getState() {
		return state;
	}

	public void setState(int state, boolean notify) {
		this.state = state;
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, true);
		}
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp, boolean notify) {
		this.stamp = stamp;
		if (notify) {
			fireChange(ChangeType.DATE_LAST_MODIFIED, true);
		}
	}

	public long getTiming() {
		return timing;
	}

	public void setTiming(long timing, boolean notify) {
		this.timing = timing;
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, true);
		}
	}

	/** The offset of the item's record in its file. */
	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	// ------------------------------------------------------------------ values

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName, boolean notify) {
		this.layerName = layerName;
		if (notify) {
			fireChange(ChangeType.ITEM_GROUP_MODIFIED, false);
		}
	}

	public String getPath() {
		return path;
	}

	/** Sets the path of the item in the site structure; {@code notify} tells the listeners. */
	public void setPath(String path, boolean notify, boolean light) {
		this.path = path;
		if (notify) {
			fireChange(ChangeType.SITE_STRUCTURE_NODE_PATH_MODIFIED, light);
		}
	}

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	/** The object the item stands for (a group shown as one item); null for a plain item. */
	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/** The group whose menu is shown for the item; null when the item has its own menu. */
	public Item3 getMenuSource() {
		return menuSource;
	}

	public void setMenuSource(Item3 menuSource) {
		this.menuSource = menuSource;
	}

	public Item3 getParentItem() {
		return getParent();
	}

	/** The index of the item in its group; -1 when it has none. */
	public int getIndex() {
		Item3 group = getParent();
		return group == null ? -1 : group.indexOfItem(this);
	}

	/** The depth of the item in the tree of groups. */
	public int getDepth() {
		int depth = 0;
		for (Item3 group = getParent(); group != null; group = group.getParent()) {
			depth++;
		}
		return depth;
	}

	public DataSet getDataSet() {
		Document3 document = getDocument();
		return document == null ? null : document.getDataSet();
	}

	/** The document the item is placed in. */
	public Document3 getWorkspace() {
		return getDocument();
	}

	/** The attributes of the item (the values shown in its form). */
	public PropertyBag getContainer() {
		return getAttributes();
	}

	public void setAttribute(String name, Item2 item, boolean notify) {
		setAttribute(name, (Object) (item == null ? null : item.getKey()), notify);
	}

	public double getPrimaryValue() {
		return primaryValue;
	}

	public void setPrimaryValue(double value, boolean notify) {
		this.primaryValue = value;
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	public double getSecondaryValue() {
		return secondaryValue;
	}

	public void setSecondaryValue(double value, boolean notify) {
		this.secondaryValue = value;
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	/** The primary value a new item of the type starts with. */
	public double getDefaultPrimaryValue() {
		return 0.0;
	}

	/** The secondary value a new item of the type starts with. */
	public double getDefaultSecondaryValue() {
		return 0.0;
	}

	private double total() {
		return Math.abs(primaryValue) + Math.abs(secondaryValue);
	}

	/** The share of the primary value in the item's values. */
	public double getPrimaryRatio() {
		double total = total();
		return total == 0.0 ? 0.0 : Math.abs(primaryValue) / total;
	}

	/** The share of the secondary value in the item's values. */
	public double getSecondaryRatio() {
		double total = total();
		return total == 0.0 ? 0.0 : Math.abs(secondaryValue) / total;
	}

	/** The share left to neither value: 0 when the item has values, 1 when it has none. */
	public double getTertiaryRatio() {
		return total() == 0.0 ? 1.0 : 0.0;
	}

	/** Sets the named text value {@code name}. */
	public void setValue(String name, String value, boolean notify) {
		if (Objects.equals(namedValues.put(name, value), value)) {
			return;
		}
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	public String getValue(String name) {
		return namedValues.get(name);
	}

	public void clearValue(String name, boolean notify) {
		if (namedValues.remove(name) != null && notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	// ------------------------------------------------------------------ children

	/** Whether the item wraps or holds another item; a plain item doesn't. */
	public boolean hasChild() {
		return false;
	}

	/** Whether the item has what it needs to be shown. */
	public boolean hasValidChild() {
		return isEnabled();
	}

	public int getChildCount() {
		return 0;
	}

	public int getCount() {
		return getChildVertices();
	}

	public int getChildFaces() {
		return 0;
	}

	public int getChildEdges() {
		return 0;
	}

	public int getChildVertices() {
		return 0;
	}

	public int getChildPrims() {
		return 0;
	}

	// ------------------------------------------------------------------ scene

	/** Builds the scene node of the item; null for an item that is not drawn. */
	public BranchGroup buildBranchGroup(GameHost host) {
		if (host == null || !isDrawnIn3D()) {
			return null;
		}
		Shape3D shape = createShape(this, host);
		if (shape == null) {
			return null;
		}
		BranchGroup group = new BranchGroup();
		group.setUserData(this);
		group.addChild(shape);
		return group;
	}

	/** The box of {@code item}'s own bounds as twelve lines; null when it has no extent. */
	protected Shape3D createShape(Item2 item, GameHost host) {
		if (item == null || !BoundingBox2.isValid(item.getRawBounds())) {
			return null;
		}
		BoundingBox2 b = item.getRawBounds();
		float[] lo = { (float) b.getMin().x, (float) b.getMin().y, (float) b.getMin().z };
		float[] hi = { (float) b.getMax().x, (float) b.getMax().y, (float) b.getMax().z };
		float[][] c = new float[8][];
		for (int i = 0; i < 8; i++) {
			c[i] = new float[] { (i & 1) == 0 ? lo[0] : hi[0], (i & 2) == 0 ? lo[1] : hi[1], (i & 4) == 0 ? lo[2] : hi[2] };
		}
		int[][] edges = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 0, 2 }, { 1, 3 }, { 4, 6 }, { 5, 7 }, { 0, 4 }, { 1, 5 },
				{ 2, 6 }, { 3, 7 } };
		LineArray lines = new LineArray(edges.length * 2, GeometryArray.COORDINATES);
		int v = 0;
		for (int[] e : edges) {
			lines.setCoordinate(v++, c[e[0]]);
			lines.setCoordinate(v++, c[e[1]]);
		}
		Shape3D shape = new Shape3D(lines);
		shape.setUserData(item);
		return shape;
	}

	/** Whether the item may be dropped at the place the helper points to. */
	public boolean canDrop(ConstraintHelper helper, GameHost host) {
		return host != null && isEditable();
	}

	/** The point of the item at the time {@code timeValue}; a still item is always at its origin. */
	public MutablePoint3f getNodeAt(int timeValue, boolean quick) {
		return getPosition();
	}

	// ------------------------------------------------------------------ menus and texts

	@Override
	public void addMenuItems(ItemGroup group) {
		if (group != null) {
			group.addEntry(this, new Messages(null, getDisplayName()));
		}
	}

	/** The lines that describe the item in its text form; a plain item has none. */
	public List<String> getDescriptionLines() {
		return new ArrayList<>();
	}

	/** The lines of the item's text form. */
	public List<String> serializeLines() {
		return getDescriptionLines();
	}

	/** Reads the item from the lines of its text form; a plain item has nothing to read. */
	public void loadProperties(List<String> lines, InfoList infoList) {
		rebuildBounds();
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** The item's description as text, one line of its text form a line. */
	public String toText(boolean withName) {
		StringBuilder text = new StringBuilder();
		if (withName) {
			text.append(getDisplayName()).append('\n');
		}
		for (String line : getDescriptionLines()) {
			text.append(line).append('\n');
		}
		return text.toString();
	}

	/** The item's description as HTML. */
	public String toHtml(boolean withName) {
		StringBuilder html = new StringBuilder("<html>");
		if (withName) {
			html.append("<b>").append(escape(getDisplayName())).append("</b><br>");
		}
		if (body != null) {
			html.append(escape(body)).append("<br>");
		}
		for (String line : getDescriptionLines()) {
			html.append(escape(line)).append("<br>");
		}
		return html.append("</html>").toString();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Whether items of the type are exported as a text table; a plain item isn't. */
	public boolean hasTextExport() {
		return false;
	}

	/** Whether items of the type are exported with a header; a plain item isn't. */
	public boolean hasHeaderExport() {
		return false;
	}

	/** The columns of the text table of the type: the names of the item's values. */
	public List<String> getColumnNames() {
		return new ArrayList<>(namedValues.keySet());
	}

	/** Writes the item's values as a row of the text table. */
	public void writeText(BufferedWriter writer) throws IOException {
		List<String> row = new ArrayList<>();
		for (String name : getColumnNames()) {
			String value = namedValues.get(name);
			row.add(value == null ? "" : value);
		}
		writer.write(String.join("\t", row));
		writer.newLine();
	}

	/** Writes the item's name, then its text form. */
	public void writeWithHeader(BufferedWriter writer) throws IOException {
		writer.write(getDisplayName());
		writer.newLine();
		for (String line : getDescriptionLines()) {
			writer.write(line);
			writer.newLine();
		}
	}

	// ------------------------------------------------------------------ binary form

	/** Writes the item with its type id, so that {@link NodeIO} reads it back as the same type. */
	public void serialize(StateWriter writer) {
		try {
			writer.getStream().writeInt(getTypeId());
			writeTo(writer);
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
	}

	/** Writes the state of the item; a plain item has none of its own. */
	public void writeTo(StateWriter writer) {
	}

	/** Reads the state written by {@link #writeTo(StateWriter)}; a plain item reads nothing. */
	public boolean readFrom(DataInputStream input, String nodeId, String workName) {
		return input != null;
	}

	/** Writes the item's text form to a flag file, in the scale of {@code scale}. */
	public void writeTo(FlagSource target, MapScale scale) {
		if (target == null) {
			return;
		}
		for (String line : getDescriptionLines()) {
			target.writeLine(line);
		}
	}
}
