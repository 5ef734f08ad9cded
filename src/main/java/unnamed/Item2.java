package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.JLabel;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.PickRay;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TriangleArray;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import geometry.MapScale;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Point3;
import geometry.Tuple3Base;
import geometry.Tuple3Distance;
import geometry.Vector3Double;
import geometry.Vector3Float;

/**
 * A leaf item of a document: something placed in the scene (a shape, a marker, a wrapper around
 * another item ...) that belongs to a group ({@link Item3}).
 * <p>
 * It keeps its placement as a transform from its own frame to its group's frame, its bounds in its
 * own frame ({@link #localBounds}) and in the document ({@link #worldBounds}), its size, scale, line weight
 * and transparency, and named text values. Subclasses give the geometry: they override
 * {@link #updateBounds()}, {@link #createBranchGroup(GameHost)}, the distance and containment tests,
 * and the serialisation ({@link #writeTo(StateWriter)}, {@link #readFrom(DataInputStream, String, String)},
 * {@link #getInfoLines()} and {@link #loadProperties(List, InfoList)}).
 */
public abstract class Item2 extends Document2 implements Candidate, ImplicitFunction, Category3 {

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
	protected BoundingBox2 worldBounds;
	/** Bounds of the item in its own frame. */
	protected BoundingBox2 localBounds;
	/** The item that holds this one (a wrapper whose child it is); null when it stands alone. */
	private Item2 containerItem;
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
	protected boolean active;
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
	/** Whether the item's shape is drawn with the rendered (bold) style. */
	protected boolean rendered;
	private boolean autoImport;
	private int useCount;
	private boolean committed = true;
	private Object userData;
	private final List<Item2> sources = new ArrayList<>();
	private final List<Marker3> markers = new ArrayList<>();
	private final Map<ViewMode2, Component> views = new EnumMap<>(ViewMode2.class);
	private final boolean[] anchors = new boolean[3];
	private String material;
	private int materialId = -1;
	private Object template;
	private PathKey project;
	protected boolean attached;
	private double maxDistance = Double.POSITIVE_INFINITY;
	private CoordinateSpace space = CoordinateSpace.LOCAL;
	private boolean depthTested = true;
	private boolean lit = true;
	private boolean labelShown = true;
	private boolean labelFlagged;
	private boolean labelFlat;
	private MutablePoint3d transformStart;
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
		assignTransform(createDefaultTransform());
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
		initDefaults();
		updateBounds();
	}

	/** Sets the free properties every item of the type has; the plain item has none. */
	public void initDefaults() {
	}

	/** Builds the item once its parameters are set. */
	public void build() {
		updateBounds();
		markDirty(true);
	}

	public void finishBuild() {
		build();
		refresh();
	}

	/** Makes sure the item was initialised once. */
	public void ensureInitialized() {
		if (worldBounds == null) {
			initialize();
		}
	}

	/** Brings the item to the pending placement, then recomputes its bounds. */
	public void update() {
		if (pendingMatrix != null) {
			setMatrix(pendingMatrix);
			pendingMatrix = null;
		}
		updateBounds();
	}

	public void prepare() {
		ensureInitialized();
	}

	/** Updates what the item derives from its children; a plain item has none. */
	public void updateChildren() {
	}

	public void updateGeometry() {
		updateBounds();
		markDirty(true);
	}

	public void refreshBounds() {
		invalidateBounds();
		updateBounds();
	}

	/** Recomputes the bounds of the item in the document from its bounds in its own frame (not a hook). */
	public void updateExtents() {
		computeWorldBounds();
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
		updateBounds();
		fireChange(ChangeType.RECALCULATE_SHAPE, false);
	}

	public void refresh(boolean structure, boolean light) {
		if (structure) {
			updateBounds();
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
		updateBounds();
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

	/**
	 * Adds the item to {@code layer}, in its sub-group at {@code path} (names separated as in a file path; the layer
	 * itself when null, empty or not found); tells the listeners when {@code notify} is set.
	 */
	public void attachTo(Item3 layer, String path, boolean notify, boolean select, boolean undoable, boolean refresh) {
		if (layer == null) {
			return;
		}
		Item3 target = layer;
		if (path != null && !path.isEmpty()) {
			Item3 group = Item3.findByPath(layer, Paths.get(path));
			if (group != null) {
				target = group;
			}
		}
		if (getParent() != null && getParent() != target) {
			getParent().removeItem(this);
		}
		target.insertItem(this, null);
		setDocument(target.getDocument());
		if (getId() < 0 && getDataSet() != null) {
			setId(getDataSet().nextItemId());
		}
		if (refresh) {
			updateBounds();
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
		updateBounds();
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
		if (BoundingBox2.isValid(localBounds)) {
			m.m00 = (float) localBounds.getSizeX();
			m.m11 = (float) localBounds.getSizeY();
			m.m22 = (float) localBounds.getSizeZ();
			m.m03 = (float) (0.5 * (localBounds.getMin().x + localBounds.getMax().x));
			m.m13 = (float) (0.5 * (localBounds.getMin().y + localBounds.getMax().y));
			m.m23 = (float) (0.5 * (localBounds.getMin().z + localBounds.getMax().z));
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
			updateBounds();
		} else {
			setMatrix(m);
		}
		return true;
	}

	/** The origin of the item in the document. */
	@Override
	public MutablePoint3f getPosition() {
		Matrix4Double world = getWorldMatrix();
		return new MutablePoint3f((float) world.m03, (float) world.m13, (float) world.m23);
	}

	// ------------------------------------------------------------------ placement properties

	@Override
	public Stream<PropertyKey3> getPropertyKeys() {
		return Stream.concat(super.getPropertyKeys(), Stream.of(CenterKey.values()));
	}

	/** The placement properties ({@link CenterKey}): the origin in the document, the matrix, the axes. */
	@Override
	public Object getValue(PropertyKey3 key) {
		CenterKey centerKey = key.asType(CenterKey.class);
		if (centerKey == null) {
			return super.getValue(key);
		}
		Matrix4Double world = getWorldMatrix();
		switch (centerKey) {
		case CENTER:
			return new MutablePoint3f((float) world.m03, (float) world.m13, (float) world.m23);
		case CENTER_X:
			return world.m03;
		case CENTER_Y:
			return world.m13;
		case CENTER_Z:
			return world.m23;
		case MATRIX:
			return getMatrix();
		case ROTATION: {
			Matrix3d rotation = new Matrix3d();
			getMatrix().getRotationScale(rotation);
			return rotation;
		}
		case EULER_ANGLES: {
			Matrix4Double m = getMatrix();
			double yaw = Math.atan2(m.m10, m.m00);
			double pitch = Math.atan2(-m.m20, Math.sqrt(m.m21 * m.m21 + m.m22 * m.m22));
			double roll = Math.atan2(m.m21, m.m22);
			return new Vector3Double(roll, pitch, yaw);
		}
		case AXISX:
			return new Vector3Float((float) world.m00, (float) world.m10, (float) world.m20);
		case AXISY:
			return new Vector3Float((float) world.m01, (float) world.m11, (float) world.m21);
		case AXISZ:
			return new Vector3Float((float) world.m02, (float) world.m12, (float) world.m22);
		default:
			return super.getValue(key);
		}
	}

	/** Sets the placement properties ({@link CenterKey}); the others as the tree node does. */
	@Override
	public boolean setValue(PropertyKey3 key, Object value, boolean undoable) {
		CenterKey centerKey = key.asType(CenterKey.class);
		if (centerKey == null) {
			return super.setValue(key, value, undoable);
		}
		Object old = getValue(key);
		switch (centerKey) {
		case CENTER:
			MutablePoint3d center;
			if (value instanceof Tuple3d) {
				center = new MutablePoint3d((Tuple3d) value);
			} else if (value instanceof Tuple3f) {
				Tuple3f t = (Tuple3f) value;
				center = new MutablePoint3d(t.x, t.y, t.z);
			} else {
				return false;
			}
			setPositionAt(centerKey, toLocalPoint(center), false);
			break;
		case CENTER_X:
		case CENTER_Y:
		case CENTER_Z: {
			if (!(value instanceof Number)) {
				return false;
			}
			MutablePoint3d doc = new MutablePoint3d(getPosition());
			double v = ((Number) value).doubleValue();
			if (centerKey == CenterKey.CENTER_X) {
				doc.x = v;
			} else if (centerKey == CenterKey.CENTER_Y) {
				doc.y = v;
			} else {
				doc.z = v;
			}
			setPositionAt(CenterKey.CENTER, toLocalPoint(doc), false);
			break;
		}
		case MATRIX:
			if (value instanceof Matrix4d) {
				Matrix4Double m = new Matrix4Double();
				m.set((Matrix4d) value);
				setMatrix(m);
			} else if (value instanceof Matrix4) {
				setMatrix(new Matrix4Double((Matrix4) value));
			} else {
				return false;
			}
			break;
		default:
			return false;
		}
		firePropertyChange(key, old, true, undoable, false);
		return true;
	}

	/** {@code doc}, a point of the document, in the frame of the item's group. */
	protected MutablePoint3d toLocalPoint(MutablePoint3d doc) {
		Matrix4Double toGroup = getWorldMatrix();
		Matrix4Double inverseLocal = getMatrix();
		inverseLocal.invert();
		toGroup.mul(inverseLocal);
		toGroup.invert();
		MutablePoint3d local = new MutablePoint3d(doc);
		toGroup.transform(local);
		return local;
	}

	/**
	 * Moves the item's origin to {@code local}, a point of its group's frame ({@link CenterKey#CENTER}), or sets one
	 * coordinate of it ({@code CENTER_X} to {@code CENTER_Z}); {@code keepHeight} keeps the origin's height.
	 */
	public boolean setPositionAt(CenterKey key, MutablePoint3d local, boolean keepHeight) {
		if (local == null) {
			return false;
		}
		Matrix4Double m = getMatrix();
		double x = m.m03, y = m.m13, z = m.m23;
		switch (key) {
		case CENTER_X:
			x = local.x;
			break;
		case CENTER_Y:
			y = local.y;
			break;
		case CENTER_Z:
			z = local.z;
			break;
		default:
			x = local.x;
			y = local.y;
			z = keepHeight ? z : local.z;
			break;
		}
		return setCenterExact(x, y, z, false);
	}

	/**
	 * Applies {@code transform} to the placement property {@code key}: to the item's matrix ({@code MATRIX}) or to
	 * its origin ({@code CENTER}); false for the other keys.
	 */
	public boolean applyTransform(CenterKey key, MapScale transform, boolean undoable) {
		if (key == null || transform == null) {
			return false;
		}
		switch (key) {
		case MATRIX: {
			Matrix4Double m = new Matrix4Double(transform);
			m.mul(getMatrix());
			return setValue(CenterKey.MATRIX, m, undoable);
		}
		case CENTER: {
			MutablePoint3d center = new MutablePoint3d(getPosition());
			transform.transform(center);
			return setValue(CenterKey.CENTER, center, undoable);
		}
		default:
			return false;
		}
	}

	/** Moves the item's origin to {@code point} of its group's frame; false for no point (nothing placed). */
	public boolean applyParams(Tuple3Distance point, boolean syncOnly) {
		if (point == null) {
			return false;
		}
		return setCenterExact(point.getXDouble(), point.getYDouble(), point.getZDouble(), syncOnly);
	}

	// ------------------------------------------------------------------ bounds

	/** Recomputes the bounds of the item in the document from its bounds in its own frame. */
	public void updateBounds() {
		computeWorldBounds();
	}

	private void computeWorldBounds() {
		if (!BoundingBox2.isValid(localBounds)) {
			worldBounds = null;
			boundsValid = true;
			return;
		}
		worldBounds = transformBox(localBounds, getWorldMatrix());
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
		updateBounds();
		return BoundingBox2.of(worldBounds);
	}

	public void invalidateBounds() {
		boundsValid = false;
	}

	/** The bounds of the item in the document; null when it has no extent. */
	public BoundingBox2 getBounds() {
		if (!boundsValid) {
			computeWorldBounds();
		}
		return worldBounds;
	}

	/** The bounds of the item in its own frame. */
	public BoundingBox2 getRawBounds() {
		return localBounds;
	}

	public BoundingBox2 getBoundingBox() {
		return localBounds;
	}

	public boolean hasBounds() {
		return BoundingBox2.isValid(getBounds());
	}

	/** Writes the half sizes of the bounds (x, z, y) to {@code buffer}; false when there are none. */
	public boolean writeTo(ByteBuffer buffer) {
		BoundingBox2 b = getBounds();
		if (!BoundingBox2.isValid(b)) {
			return false;
		}
		buffer.putFloat((float) b.getSizeX() / 2).putFloat((float) b.getSizeZ() / 2).putFloat((float) b.getSizeY() / 2);
		return true;
	}

	public boolean intersects(BoundingBox2 box) {
		BoundingBox2 b = getBounds();
		if (!BoundingBox2.isValid(b) || !BoundingBox2.isValid(box)) {
			return false;
		}
		return b.getMin().x <= box.getMax().x && b.getMax().x >= box.getMin().x
				&& b.getMin().y <= box.getMax().y && b.getMax().y >= box.getMin().y
				&& b.getMin().z <= box.getMax().z && b.getMax().z >= box.getMin().z;
	}

	/** Whether the point ({@code x}, {@code y}, {@code z}) of the document lies in the item. */
	public boolean contains(double x, double y, double z) {
		BoundingBox2 b = getBounds();
		return BoundingBox2.isValid(b)
				&& x >= b.getMin().x && x <= b.getMax().x
				&& y >= b.getMin().y && y <= b.getMax().y
				&& z >= b.getMin().z && z <= b.getMax().z;
	}

	/** Whether {@code point} of {@code document} lies in the item; points of other documents never do. */
	public boolean contains(MutablePoint3d point, Document3 document) {
		if (point == null || (document != null && getDocument() != null && document != getDocument())) {
			return false;
		}
		return contains(point.x, point.y, point.z);
	}

	public boolean hitTest(float x, float y, float z, boolean checkNodesInside) {
		return contains(x, y, z);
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
	 * The first point where the ray from {@code origin} along {@code direction} meets the item: the faces of its
	 * mesh when it has one, else its bounds (the box a plain item is drawn as); null when it misses them.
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
		Point3d at = new Point3d(o[0] + t * d[0], o[1] + t * d[1], o[2] + t * d[2]);
		Mesh mesh = buildMesh(false, false, 0.0, 0, 0.0, false, false);
		if (mesh != null && mesh.isValid() && (at = firstHit(mesh, origin, direction)) == null) {
			return null;
		}
		MutableStyle hit = new MutableStyle();
		hit.setPosition((float) at.x, (float) at.y, (float) at.z);
		hit.setColor(getColor() != null ? getColor().getRGB() : 0);
		return hit;
	}

	/**
	 * The point nearest {@code origin} where the ray meets the faces of the mesh, split into triangles as they are
	 * drawn (fans round each face's first corner); null when it meets none.
	 */
	private static Point3d firstHit(Mesh mesh, MutablePoint3d origin, Vector3Double direction) {
		List<Point3d> corners = new ArrayList<>();
		for (int index : MeshItem.triangles(mesh)) {
			corners.add(mesh.vertices[index]);
		}
		if (corners.isEmpty()) {
			return null;
		}
		TriangleArray triangles = new TriangleArray(corners.size(), GeometryArray.COORDINATES);
		triangles.setCoordinates(0, corners.toArray(new Point3d[0]));
		org.jogamp.java3d.utils.picking.PickResult result = new org.jogamp.java3d.utils.picking.PickResult(
				new Shape3D(triangles), new Transform3D(), new PickRay(origin, direction));
		return result.numIntersections() > 0 ? result.getClosestIntersection(origin).getPointCoordinatesVW() : null;
	}

	/** Picks the item under the pointer; a plain item is picked through its bounds by the viewer. */
	public PickResult pick(boolean pickCoords, boolean pickColors, double x, int y, double z, boolean highlight, boolean extrude) {
		if (!pickable || !contains(x, y, z)) {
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
		return Math.max(1, getVertexCount());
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

	/**
	 * Sets the item's highlight flag; a cloud holder made of the item turns it off as it takes the item's place in
	 * the selection, and the item stays drawn.
	 */
	public void setFlags(boolean highlighted, boolean notify) {
		setHighlighted(highlighted, notify);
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

	/** The state of the item as the trees show it (see {@link ItemState}). */
	public ItemState getState() {
		return new ItemState(state);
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

	/** The item that holds this one: the wrapper whose child it is, else the item itself. */
	public Item2 getContainerItem() {
		return containerItem != null ? containerItem : this;
	}

	/** Records the item that holds this one (null when it stands alone). */
	public void setContainerItem(Item2 holder) {
		this.containerItem = holder == this ? null : holder;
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
		return getVertexCount();
	}

	/** The number of vertices of the item's shape as shown; a plain item has no mesh of its own. */
	public int getVertexCount() {
		return 0;
	}

	/** The number of faces of the item's shape as shown. */
	public int getFaceCount() {
		return 0;
	}

	/** The number of vertices of the item's shape as exported; the shown count unless the type says otherwise. */
	public int getExportVertexCount() {
		return getVertexCount();
	}

	/** The number of faces of the item's shape as exported; the shown count unless the type says otherwise. */
	public int getExportFaceCount() {
		return getFaceCount();
	}

	// ------------------------------------------------------------------ scene

	/** Builds the scene node of the item; null for an item that is not drawn. */
	public BranchGroup createBranchGroup(GameHost host) {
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

	/** The shape of {@code item}: its parts' geometry, else the box of its own bounds as twelve lines; null without either. */
	protected Shape3D createShape(Item2 item, GameHost host) {
		if (item != null && item.getGeometry() instanceof List<?> parts && !parts.isEmpty()
				&& parts.stream().allMatch(GeometryArray.class::isInstance)) {
			Shape3D shape = GeometryUtil.createShape(parts, item.createAppearance(host));
			shape.setUserData(item);
			return shape;
		}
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

	/** Whether the item may be picked or selected in the state the helper is in (a running transform...). */
	public boolean canSelect(ConstraintHelper helper, GameHost host) {
		return host != null && isPickable() && isEditable();
	}

	// ------------------------------------------------------------------ name, place and options

	/** The name the item has until it is given one. */
	protected String nodeName;

	@Override
	public String getName() {
		return getNameValue();
	}

	/** The name of the item: the one given, else its default name. */
	public String getNameValue() {
		String name = super.getName();
		return name != null ? name : nodeName;
	}

	public void setName(String name) {
		setName(name, true);
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	/** The key of the place the item lives in: its document. */
	public PathKey getParentKey() {
		return getDocument();
	}

	/** Moves the item to the place of {@code key} when it is a document. */
	public void setParentKey(PathKey key) {
		if (key instanceof Document3) {
			setDocument((Document3) key);
		}
	}

	/** The space the item's position is given in. */
	public CoordinateSpace getSpace() {
		return space;
	}

	public void setSpace(CoordinateSpace space) {
		this.space = space;
	}

	/** Sets whether the item is drawn with depth testing and with lighting. */
	public void setRenderFlags(boolean depthTested, boolean lit) {
		this.depthTested = depthTested;
		this.lit = lit;
		appearanceDirty = true;
	}

	public boolean isDepthTested() {
		return depthTested;
	}

	public boolean isLit() {
		return lit;
	}

	/** Sets whether the item's label is shown, flagged and drawn flat (in 2D). */
	public void setLabelFlags(boolean shown, boolean flagged, boolean flat) {
		this.labelShown = shown;
		this.labelFlagged = flagged;
		this.labelFlat = flat;
	}

	public boolean isLabelShown() {
		return labelShown;
	}

	public boolean isLabelFlagged() {
		return labelFlagged;
	}

	public boolean isLabelFlat() {
		return labelFlat;
	}

	/** Whether the item is attached to (kept in) its document's scene. */
	public boolean isAttached() {
		return attached;
	}

	/** Sets whether the item is attached to (kept in) its document's scene. */
	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	/** Whether the item may be selected in the views of {@code host}. */
	public boolean isSelectable(GameHost host) {
		return isSelectable() && (host == null || acceptsViewport(host.getViewport()));
	}

	/** Moves the item's origin to {@code point} of its group's frame. */
	public boolean setCenter(Tuple3Base point, boolean syncOnly) {
		if (point == null) {
			return false;
		}
		return setCenterExact(point.getXDouble(), point.getYDouble(), point.getZDouble(), syncOnly);
	}

	/** The opacity of the item: 1 minus its transparency. */
	public float getOpacity() {
		return 1f - getTransparency();
	}

	public void setOpacity(float opacity, boolean notify) {
		setTransparency(1f - opacity, notify);
	}

	/** The handles of the item within its pick tolerance of {@code center} (a point of the document). */
	public List<Point3> findNearby(Point3 center) {
		List<Point3> result = new ArrayList<>();
		if (center == null) {
			return result;
		}
		double range = getTolerance();
		for (int i = 0; i < getHandleCount(); i++) {
			MutablePoint3f handle = getHandle(i, true);
			if (handle != null && center.distance(new MutablePoint3d(handle)) <= range) {
				result.add(new Point3(handle.x, handle.y, handle.z));
			}
		}
		return result;
	}

	/** Takes the document and the place of {@code group} as those of the item. */
	public void attachGroup(Item3 group) {
		if (group == null) {
			return;
		}
		setDocument(group.getDocument());
		setPathKey(group.getPathKey());
	}

	/** A notification from {@code source}; {@code transform} is the placement it was made in. The shape is shown again. */
	public void onEvent(FlagSource source, Matrix4Double transform) {
		markDirty(false);
	}

	/** The colour of the item in state {@code state}. */
	public Color colorFor(Colors state) {
		return GameHost.colorFor(state, "", getColor(), null, null);
	}

	/** Whether the item paints its overlay in {@code host}: it is shown there. */
	public boolean shouldPaint(GameHost host) {
		return isShown() && (host == null || acceptsViewport(host.getViewport()));
	}

	// ------------------------------------------------------------------ shown distance and settings

	/** The distance up to which the item is shown; unlimited unless set. */
	public double getMaxDistance() {
		return maxDistance;
	}

	/** Sets the distance up to which the item is shown. */
	public void setDistance(double distance, boolean notify, boolean light) {
		if (maxDistance == distance) {
			return;
		}
		maxDistance = distance;
		if (notify) {
			fireChange(ChangeType.APPEARANCE_MODIFIED, light);
		}
	}

	/** The distance a new child of the item is shown up to: the item's own. */
	public double getDefaultDistance() {
		return maxDistance;
	}

	/** The display settings the children of the item take: its scale, line width and transparency. */
	public PropertyStore getDefaultSettings() {
		PropertyStore settings = new PropertyStore();
		settings.put(DisplaySetting.SCALE, getScale());
		settings.put(DisplaySetting.LINE_WIDTH, getLineWidth());
		settings.put(DisplaySetting.TRANSPARENCY, getTransparency());
		settings.put(DisplaySetting.DISTANCE, getMaxDistance());
		return settings;
	}

	/** Takes the display settings of {@link #getDefaultSettings()} as the item's. */
	public void applySettings(PropertyStore settings, boolean notify, boolean light) {
		if (settings == null) {
			return;
		}
		Object scale = settings.getValue(DisplaySetting.SCALE);
		if (scale instanceof Number) {
			setScale(((Number) scale).floatValue(), false);
		}
		Object width = settings.getValue(DisplaySetting.LINE_WIDTH);
		if (width instanceof Number) {
			setLineWidth(((Number) width).floatValue(), false);
		}
		Object transparency = settings.getValue(DisplaySetting.TRANSPARENCY);
		if (transparency instanceof Number) {
			setTransparency(((Number) transparency).floatValue(), false);
		}
		Object distance = settings.getValue(DisplaySetting.DISTANCE);
		if (distance instanceof Number) {
			setDistance(((Number) distance).doubleValue(), false, false);
		}
		if (notify) {
			fireChange(ChangeType.APPEARANCE_MODIFIED, light);
		}
	}

	/** The keys of the display settings handed from an item to its children. */
	private enum DisplaySetting {
		SCALE, LINE_WIDTH, TRANSPARENCY, DISTANCE
	}

	/** The base of the name of the files the item is written to: its display name. */
	public String getFileBaseName() {
		return getDisplayName();
	}

	// ------------------------------------------------------------------ drawing state

	/**
	 * Whether the pointer is over the item in {@code viewport}; with {@code selectedOnly} only when the item is selected,
	 * with {@code shownOnly} only when it is shown.
	 */
	public boolean updateHover(Viewport2 viewport, boolean selectedOnly, boolean shownOnly) {
		boolean hovered = hoverIndex >= 0 && (viewport == null || acceptsViewport(viewport));
		if (selectedOnly && !isSelected()) {
			return false;
		}
		if (shownOnly && !isShown()) {
			return false;
		}
		return hovered;
	}

	/** Whether the item's axes are drawn over it: while it is selected and may be edited. */
	public boolean showsAxes() {
		return isSelected() && isEditable();
	}

	/** The transform from the centre of the item's own bounds to the document. */
	public MapScale getCenterTransform() {
		Matrix4Double m = getWorldMatrix();
		if (BoundingBox2.isValid(localBounds)) {
			Matrix4Double toCenter = new Matrix4Double();
			toCenter.setIdentity();
			toCenter.m03 = 0.5 * (localBounds.getMin().x + localBounds.getMax().x);
			toCenter.m13 = 0.5 * (localBounds.getMin().y + localBounds.getMax().y);
			toCenter.m23 = 0.5 * (localBounds.getMin().z + localBounds.getMax().z);
			m.mul(toCenter);
		}
		return new MapScale(m);
	}

	/** Whether a part of the item (one of its handles) is selected. */
	public boolean isSubselectable() {
		return hasSelection();
	}

	/** The name of the shared geometry the item's surface is drawn with: that of its type. */
	public String getSurfaceGeometry() {
		return getTypeName();
	}

	// ------------------------------------------------------------------ reports and sources

	/** The items the item was made from (its sources); empty when it was made by hand. */
	public List<Item2> getSourceNames() {
		return new ArrayList<>(sources);
	}

	public void setSources(List<Item2> sources) {
		this.sources.clear();
		if (sources != null) {
			this.sources.addAll(sources);
		}
	}

	/** The segments the item is made of; a plain item is its only segment. */
	public List<Item2> getSegments() {
		List<Item2> segments = new ArrayList<>();
		segments.add(this);
		return segments;
	}

	/** The materials of {@code segments} as text (each one once); {@code label} is put before them when given. */
	public String describeSelf(List<Item2> segments, Matrix4Double unitTransform, Object label) {
		Set<String> materials = new LinkedHashSet<>();
		if (segments != null) {
			for (Item2 segment : segments) {
				if (segment != null && segment.getMaterial() != null && !segment.getMaterial().isEmpty()) {
					materials.add(segment.getMaterial());
				}
			}
		}
		String text = String.join(", ", materials);
		return label != null ? label + " " + text : text;
	}

	/** The length of the item as text, in the unit of {@code unitTransform}. */
	public String lengthDesc(Matrix4Double unitTransform) {
		return ReportExporter2.formatScaled(getLengthValue(), unitTransform);
	}

	/** {@code point}, a point of the item's document, as text in the unit of {@code scale}. */
	public String formatPosition(MutablePoint3f point, Matrix4Double scale, Object label) {
		if (point == null) {
			return "";
		}
		return ReportExporter2.formatPoint(new Point3(point.x, point.y, point.z), getParentKey(),
				scale != null ? new MapScale(scale) : null, label != null ? label.toString() : null);
	}

	/** The orientation of the item (its transform) as text, in the unit of {@code scale}. */
	public String formatOrientation(Matrix4Double scale) {
		return ReportExporter2.formatSegment(getTransform(), scale != null ? new MapScale(scale) : null, getParentKey());
	}

	/** The material of the item; null when none was given. */
	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material, boolean notify) {
		this.material = material;
		appearanceDirty = true;
		if (notify) {
			fireChange(ChangeType.APPEARANCE_MODIFIED, false);
		}
	}

	/** The id of the material the item's mesh is drawn with; -1 when none. */
	public int getMaterialId() {
		return materialId;
	}

	public void setMaterialId(int materialId) {
		this.materialId = materialId;
		appearanceDirty = true;
	}

	/** The template the item was made from; null when none. */
	public Object getTemplate() {
		return template;
	}

	/** Sets the template the item is made from; {@code apply} takes its settings, {@code notify} tells the listeners. */
	public void setTemplate(Object template, boolean apply, boolean notify) {
		this.template = template;
		if (apply && template instanceof Item2) {
			applySettings(((Item2) template).getDefaultSettings(), false, false);
		}
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	/** The project the item belongs to; null when none was given. */
	public PathKey getProject() {
		return project;
	}

	public void setProject(PathKey project) {
		this.project = project;
	}

	/** The markers the item shows (points picked on it); a new item has none. */
	public List<Marker3> getMarkers() {
		return markers;
	}

	// ------------------------------------------------------------------ anchors and placement

	/** Whether the item is anchored along the first axis of its placement. */
	public boolean getAnchorA() {
		return anchors[0];
	}

	/** Whether the item is anchored along the second axis of its placement. */
	public boolean getAnchorB() {
		return anchors[1];
	}

	/** Whether the item is anchored along the third axis of its placement. */
	public boolean getAnchorC() {
		return anchors[2];
	}

	/**
	 * Puts the item in {@code group} (when given), at {@code frame} (when given), anchored along the axes
	 * {@code a}, {@code b} and {@code c}; {@code notify} tells the listeners.
	 */
	public void setPlacement(Item3 group, Frame2 frame, boolean a, boolean b, boolean c, boolean notify) {
		anchors[0] = a;
		anchors[1] = b;
		anchors[2] = c;
		if (group != null && group != getParent()) {
			attachTo(group, null, false, false, false, false);
		}
		if (frame != null) {
			assignTransform(frame.toMatrix());
		}
		updateBounds();
		if (notify) {
			fireChange(ChangeType.MATRIX_MODIFIED, false);
		}
	}

	/** The placement state the item is drawn in: its current (or pending) matrix. */
	public Matrix4Double getTransformState() {
		return getCurrentMatrix();
	}

	/** Takes {@code state} as the item's placement without telling the listeners. */
	public void setTransformState(Matrix4Double state) {
		if (state != null) {
			assignMatrix(state);
		}
	}

	/** The scene (data set) the item is shown in: that of its document. */
	public DataSet getScene() {
		return getDataSet();
	}

	/** Adds the item to {@code set}, in the group named {@code groupName} (the selected group when null). */
	public void addTo(DataSet set, String groupName) {
		if (set == null) {
			return;
		}
		Item3 group = groupName != null ? set.addItem(groupName, 0, getKind(), null) : set.getSelected(true);
		set.add(this, group);
	}

	/** The name of the group the item is in; null outside of a group. */
	public String getGroupName() {
		Item3 group = getParent();
		return group != null ? group.getName() : null;
	}

	/** The id of the group the item is in; -1 outside of a group. */
	public int getGroupId() {
		Item3 group = getParent();
		return group != null ? group.getId() : -1;
	}

	/** The tree node the item stands for: the group it shows, else its own group. */
	public AbstractTreeNode getTreeNode() {
		Object payload = getPayload();
		return payload instanceof AbstractTreeNode ? (AbstractTreeNode) payload : getParent();
	}

	/** The key of the node the item is placed under: its place key, else its document. */
	public PathKey getNodeKey() {
		return getPathKey() != null ? getPathKey() : getDocument();
	}

	/** The item's transform relative to {@code reference} when it is a place key; its own transform else. */
	public Matrix4 getMatrixRelativeTo(Object reference) {
		if (reference instanceof PathKey) {
			MapScale toReference = ((PathKey) reference).getTransform(true);
			if (toReference != null) {
				Matrix4Double m = new Matrix4Double(toReference);
				m.mul(getWorldMatrix());
				return new Matrix4(m);
			}
		}
		return getTransform();
	}

	/** Sets the date of the item's last change. */
	public void setDate(Date date, boolean notify) {
		setModified(date, notify);
	}

	/** Sets the date of the item's last change without telling the listeners. */
	public void setTimestamp(Date date) {
		setModified(date, false);
	}

	/** Sets whether the item's label is shown. */
	public void setLabelled(boolean labelled) {
		labelShown = labelled;
	}

	/** Shows the item highlighted or not; {@code notify} redraws it. */
	public void setHighlighted(boolean highlighted, boolean notify) {
		setHighlighted(highlighted);
		if (notify) {
			refreshView(true);
		}
	}

	/** Moves the item to {@code group} (at {@code path} in it); {@code notify} tells the listeners, {@code refresh} updates its bounds. */
	public void update(Item3 group, String path, boolean notify, boolean select, boolean undoable, boolean refresh) {
		attachTo(group, path, notify, select, undoable, refresh);
	}

	/** Adds the item to the chunks of {@code layer} (the spatial index of a scene layer). */
	public void addTo(ChunkLayer layer) {
		if (layer != null) {
			layer.insert(this, true);
		}
	}

	/** The view of the item in a list of items ({@code mode}): a label with its name, made once per mode. */
	public Component getView(ViewMode2 mode) {
		return views.computeIfAbsent(mode, m -> {
			JLabel label = new JLabel(getDisplayName());
			label.setToolTipText(getTypeName());
			return label;
		});
	}

	/**
	 * Adds to {@code relocations} the file the item stands for (its source, when it is a file), moved to
	 * {@code baseDir} under {@code target}; {@code replace} replaces a relocation already there.
	 */
	public void collectRelocations(Map<Path, Path> relocations, File sourceFile, Path target, Path baseDir, boolean replace) {
		Object source = getSource();
		Path file = source instanceof Path ? (Path) source : source instanceof File ? ((File) source).toPath() : null;
		if (relocations == null || file == null || target == null || file.getFileName() == null) {
			return;
		}
		Path moved = (baseDir != null ? target.resolve(baseDir) : target).resolve(file.getFileName());
		if (replace || !relocations.containsKey(file)) {
			relocations.put(file, moved);
		}
	}

	// ------------------------------------------------------------------ overlay drawing

	/** Whether the item is selected in {@code canvas}: selected, or (with {@code hovered}) under the pointer; with {@code handlesOnly} a handle must be selected. */
	public boolean checkSelection(Canvas3D canvas, boolean handlesOnly, boolean hovered) {
		boolean selectedHere = handlesOnly ? hasSelection() : isSelected();
		return selectedHere || hovered && getHoverIndex(canvas) >= 0;
	}

	/** The appearance of the item's shape in {@code host}. */
	public Appearance createAppearance(GameHost host) {
		return GameHost.getAppearance(isSelected() ? Colors.SELECTED : Colors.UNSELECTED, getAppearanceName(), getStyle(), false,
				null, getColor(), host, true);
	}

	/** Draws the edges of the item's bounds over the view of {@code host}. */
	public void paintBounds(GameHost host, Graphics2D g) {
		BoundingBox2 b = getBounds();
		if (host == null || g == null || !BoundingBox2.isValid(b)) {
			return;
		}
		float[] lo = { (float) b.getMin().x, (float) b.getMin().y, (float) b.getMin().z };
		float[] hi = { (float) b.getMax().x, (float) b.getMax().y, (float) b.getMax().z };
		MutablePoint3f[] c = new MutablePoint3f[8];
		for (int i = 0; i < 8; i++) {
			c[i] = new MutablePoint3f((i & 1) == 0 ? lo[0] : hi[0], (i & 2) == 0 ? lo[1] : hi[1], (i & 4) == 0 ? lo[2] : hi[2]);
		}
		int[][] edges = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 0, 2 }, { 1, 3 }, { 4, 6 }, { 5, 7 }, { 0, 4 }, { 1, 5 },
				{ 2, 6 }, { 3, 7 } };
		Color color = colorFor(Colors.SELECTED);
		for (int[] e : edges) {
			Painter.drawSegment(c[e[0]], c[e[1]], 0.01, color, host, g);
		}
	}

	/** Draws what is drawn over every item: a marker on its selected handle. */
	public void paintOverlay(GameHost host, Graphics2D g) {
		MutablePoint3f handle = getSelectedIndex() >= 0 ? getHandle(getSelectedIndex(), true) : null;
		if (host == null || g == null || handle == null) {
			return;
		}
		Color color = colorFor(Colors.SELECTED_VERTEX);
		Painter.drawMarker(handle.x, handle.y, handle.z, 8, host, g, color, Color.DARK_GRAY, true, true, null);
	}

	// ------------------------------------------------------------------ hooks of the item types

	/** Takes the item into {@code document} of {@code appContext}; the item types set their defaults after it. */
	public void attach(AppContext appContext, Document3 document) {
		this.appContext = appContext;
		setDocument(document);
	}

	/** Attaches a value (what the item stands for) and its label data to the item. */
	public void attach(Object value, InfoList labels) {
		setPayload(value);
		if (labels != null) {
			updateView();
		}
	}

	/** Brings the item back to its shape after creation: no handle selected, its shape rebuilt. */
	public void reset() {
		clearSelection();
		rebuild();
		onReset();
	}

	/** Called at the end of {@link #reset()}; a plain item has nothing more to reset. */
	public void onReset() {
	}

	/** Rebuilds the shape of the item from its parameters. */
	public void rebuild() {
		updateBounds();
		markDirty(true);
	}

	/** Reads the item's shape again from what it stands for, then shows it again. */
	public void reload() {
		update();
		markDirty(true);
	}

	/** Drops what the item caches of its shape: its bounds are computed again when asked for. */
	public void resetCache() {
		invalidateBounds();
	}

	/** Clears the handle selection of the item. */
	public void clearSelection() {
		setSelectedIndex(-1);
		setHoverIndex(-1);
	}

	public void clearHighlight() {
		setHighlighted(false);
	}

	/** Shows the item's changes in the views. */
	public void updateView() {
		refreshView(true);
	}

	/** Counts one more place the item is used from. */
	public void increment() {
		useCount++;
	}

	public int getUseCount() {
		return useCount;
	}

	/** The transform a new item of the type starts with. */
	protected Matrix4 createDefaultTransform() {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		return m;
	}

	public boolean isRendered() {
		return rendered;
	}

	/** Sets whether the item's shape is drawn with the rendered (bold) style. */
	public void setRendered(boolean rendered) {
		if (this.rendered == rendered) {
			return;
		}
		this.rendered = rendered;
		appearanceDirty = true;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setSelected(boolean selected) {
		setSelected(selected, false);
	}

	public boolean isAutoImport() {
		return autoImport;
	}

	/** Sets whether the item is imported again when what it stands for changes. */
	public void setAutoImport(boolean autoImport) {
		this.autoImport = autoImport;
	}

	/** Whether the item is a leaf of the item tree; an item holds no other tree node. */
	public boolean isLeaf() {
		return true;
	}

	/** Whether the item holds something to show (a wrapped item, a shape). */
	public boolean hasChildContent() {
		return hasChild();
	}

	/** Whether the item was hidden by the user (not shown, though it may be drawn). */
	public boolean isHiddenByUser() {
		return !isVisible();
	}

	/** Whether the item's shape carries normals; a plain item has no mesh of its own. */
	public boolean hasNormals() {
		return false;
	}

	/** Whether the item has a shape in its own frame. */
	protected boolean hasGeometry() {
		return BoundingBox2.isValid(localBounds);
	}

	/** Whether the item takes pointer input in the views. */
	public boolean isInteractive() {
		return isEditable() && isPickable();
	}

	/** Whether the item's frame is mirrored (its placement turns it inside out). */
	public boolean isFlipped() {
		return getMatrix().determinant() < 0.0;
	}

	/** Whether the item changes over time; a plain item doesn't. */
	public boolean isAnimated() {
		return false;
	}

	/** Whether the item's shape is a solid (encloses a volume). */
	public boolean isSolid() {
		return false;
	}

	/** Whether the item's outline is closed. */
	public boolean isClosed() {
		return isSolid();
	}

	/** The mode of the drag in progress on the item: 1 while it is dragged, else 0. */
	public int getDragMode() {
		return isDragging() ? 1 : 0;
	}

	/** The order in which the item is picked among items under the pointer (the lower first). */
	public int getPickOrder() {
		return getPriority();
	}

	/** The caption of the item in menus and lists. */
	public Messages createDescriptor() {
		return new Messages(null, getDisplayName());
	}

	/** Sets the label of the item; {@code flat} draws it flat in the 2D views. */
	public boolean setLabel(String label, boolean notify, boolean flat) {
		boolean changed = setLabel(label, notify);
		if (changed && flat) {
			refreshView(true);
		}
		return changed;
	}

	/** The modes in which the item's properties are edited in the views; a plain item has none. */
	public RenderMode[] getPropertyTypes() {
		return new RenderMode[0];
	}

	/** The number of dimensions the item's size is given by: the extents of its own bounds that are not flat. */
	public int getDimensionCount() {
		if (!BoundingBox2.isValid(localBounds)) {
			return 0;
		}
		int count = 0;
		for (double extent : new double[] { localBounds.getSizeX(), localBounds.getSizeY(), localBounds.getSizeZ() }) {
			if (extent > 0.0) {
				count++;
			}
		}
		return count;
	}

	/** The version of the binary form the item type writes. */
	public int getFileVersion() {
		return 1;
	}

	/** The number of properties of the item. */
	public int getPropertyCount() {
		return (int) getPropertyKeys().count();
	}

	/** The distance from the item's origin to the farthest point of its bounds, in the document's scale. */
	public float getMaxExtent() {
		if (!BoundingBox2.isValid(localBounds)) {
			return 0f;
		}
		return (float) localBounds.getRadius() * getScale();
	}

	/** Whether the item may be resized with its handles. */
	public boolean isResizable() {
		return isEditable() && getHandleCount() > 1;
	}

	/** The volume the item encloses, in the document's units; 0 for an item that is no solid. */
	public double getVolumeValue() {
		if (!isSolid() || !BoundingBox2.isValid(localBounds)) {
			return 0.0;
		}
		double s = getScale();
		return localBounds.getSizeX() * localBounds.getSizeY() * localBounds.getSizeZ() * s * s * s;
	}

	/** The length of the item along its longest side, in the document's units. */
	public double getLengthValue() {
		if (!BoundingBox2.isValid(localBounds)) {
			return 0.0;
		}
		return localBounds.getMaxSide() * getScale();
	}

	// ------------------------------------------------------------------ handles

	/** The number of handles of the item; a plain item has one, its origin. */
	public int getHandleCount() {
		return 1;
	}

	/** Handle {@code index} of the item, in the document when {@code world} is set, else in the item's frame. */
	public MutablePoint3f getHandle(int index, boolean world) {
		if (index != 0) {
			return null;
		}
		return world ? getPosition() : new MutablePoint3f();
	}

	/** The points of the item (its handles) in the document, the nearest to {@code point} first. */
	public List<MutablePoint3d> toPoints(MutablePoint3d point) {
		List<MutablePoint3d> points = new ArrayList<>();
		for (int i = 0; i < getHandleCount(); i++) {
			MutablePoint3f handle = getHandle(i, true);
			if (handle != null) {
				points.add(new MutablePoint3d(handle));
			}
		}
		if (point != null) {
			points.sort((a, b) -> Double.compare(a.distanceSquared(point), b.distanceSquared(point)));
		}
		return points;
	}

	/**
	 * Moves handle {@code handle} to {@code point} of the document while it is dragged; a plain item moves its
	 * origin, keeping its height when {@code keepHeight} is set.
	 */
	public void processMotion(ConstraintHelper helper, GameHost host, MutablePoint3d point, int handle, Attribute attribute,
			boolean keepHeight) {
		if (point == null || handle != 0 || !isEditable()) {
			return;
		}
		MutablePoint3f origin = getPosition();
		MutablePoint3d local = toLocalPoint(new MutablePoint3d(point.x, point.y, keepHeight ? origin.z : point.z));
		setCenterExact(local.x, local.y, local.z, false);
	}

	/** Whether the marker's pick region holds the item's origin. */
	public boolean intersects(Marker2 marker) {
		return marker != null && marker.hitTest(new MutablePoint3d(getPosition()));
	}

	// ------------------------------------------------------------------ picks on the screen

	/** The handle of the item drawn nearest to ({@code x}, {@code y}), within {@code radius} pixels; -1 for none. */
	@Override
	public int findNearest(int x, int y, GameHost host, MutablePoint3d point, double radius) {
		if (host == null || !isPickable()) {
			return -1;
		}
		int best = -1;
		double bestDistance = radius;
		for (int i = 0; i < getHandleCount(); i++) {
			MutablePoint3f handle = getHandle(i, true);
			if (handle == null) {
				continue;
			}
			double d = IndexHit.nearestDistance(x, y, new MutablePoint3d(handle), host, bestDistance);
			if (d <= bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	/** 0 when the ray from {@code point} along {@code direction} meets the item within {@code length}; -1 when not. */
	@Override
	public int findHit(int x, int y, ViewSettings settings, GameHost host, MutablePoint3d point, Vector3Double direction,
			double length) {
		if (!isPickable() || point == null || direction == null) {
			return -1;
		}
		IntersectionResult hit = intersect(point, direction);
		if (hit == null) {
			return -1;
		}
		return length <= 0.0 || point.distance(hit.toPoint3d()) <= length ? 0 : -1;
	}

	// ------------------------------------------------------------------ transforms with the tools

	/** Starts a transform of the item from the click {@code event} at {@code start} of the document. */
	public void beginTransform(ClickEvent event, MutablePoint3d start) {
		setDragging(true);
		transformStart = start != null ? new MutablePoint3d(start) : new MutablePoint3d(getPosition());
		setPendingMatrix(getMatrix());
	}

	/** The point of the document the running transform started from; null when none runs. */
	public MutablePoint3d getTransformStart() {
		return transformStart;
	}

	public boolean isCommitted() {
		return committed;
	}

	/** Sets whether the item's last transform was committed (recorded for undo). */
	public void setCommitted(boolean committed) {
		this.committed = committed;
		if (committed) {
			setDragging(false);
			transformStart = null;
		}
	}

	/** Applies {@code transform}, given in the document, to the item's placement. */
	@Override
	public void applyTransform(PathKey context, MapScale transform) {
		if (transform == null) {
			return;
		}
		Matrix4Double world = new Matrix4Double(transform);
		world.mul(getWorldMatrix());
		Matrix4Double local = getWorldMatrix();
		local.invert();
		local.mul(world);
		Matrix4Double m = getMatrix();
		m.mul(local);
		setMatrix(m);
	}

	// ------------------------------------------------------------------ clicks on the item

	/** A click of a tool of type {@code type} on the item; a plain item does not take it. */
	public boolean onPress(String type, ConstraintHelper helper, GameHost host, ClickEvent event, int x, int y,
			MutablePoint3d point, boolean create, Attribute attribute) {
		return false;
	}

	/** The first click that places the item; a plain item moves its origin to the point. */
	public boolean onDragStart(ConstraintHelper helper, GameHost host, ClickEvent event, int x, int y, MutablePoint3d point,
			boolean create, Attribute attribute) {
		if (point == null || !isEditable()) {
			return false;
		}
		MutablePoint3d local = toLocalPoint(point);
		return setCenterExact(local.x, local.y, local.z, false);
	}

	/** A click on a handle of the item; a plain item moves its selected handle (its origin) to the point. */
	public boolean handleClick(ConstraintHelper helper, GameHost host, ClickEvent event, int x, int y, MutablePoint3d point,
			boolean create, Attribute attribute) {
		if (getSelectedIndex() != 0 || point == null) {
			return false;
		}
		MutablePoint3d local = toLocalPoint(point);
		return setCenterExact(local.x, local.y, local.z, false);
	}

	/** The end of a drag on the item: its changes are told to the listeners. */
	public boolean onDragEnd(ConstraintHelper helper, GameHost host, ClickEvent event, int x, int y, MutablePoint3d point,
			boolean create, Attribute attribute) {
		if (!isDragging()) {
			return false;
		}
		setDragging(false);
		fireChange(ChangeType.MATRIX_MODIFIED, false);
		return true;
	}

	// ------------------------------------------------------------------ regions

	/** Where {@code box} stands against the item's bounds. */
	public Containment classify(BoundingBox2 box) {
		BoundingBox2 b = getBounds();
		if (!BoundingBox2.isValid(b) || !BoundingBox2.isValid(box)) {
			return Containment.UNKNOWN;
		}
		if (!intersects(box)) {
			return Containment.EXCLUDED;
		}
		boolean inside = box.getMin().x >= b.getMin().x && box.getMax().x <= b.getMax().x
				&& box.getMin().y >= b.getMin().y && box.getMax().y <= b.getMax().y
				&& box.getMin().z >= b.getMin().z && box.getMax().z <= b.getMax().z;
		return inside ? Containment.INCLUDED : Containment.PARTIALLY;
	}

	@Override
	public BoundingBox2 getBox() {
		return getBounds();
	}

	// ------------------------------------------------------------------ drawing and export

	/** Paints the item's overlay in the 2D layer of {@code host}; a plain item has none. */
	public void paint(GameHost host, Graphics2D g) {
	}

	/**
	 * The item's shape as a mesh (for export and measures); null for an item that has no surface of its own.
	 * The flags and sizes say how it is made (units, level of detail, joins).
	 */
	public Mesh buildMesh(boolean unitize, boolean forExport, double extrude, int level, double joinDistance,
			boolean ignoreTransform, boolean withNormals) {
		return null;
	}

	/** The parts the item's shape is drawn from (outlines, meshes); a plain item has none. */
	public Object buildPartList() {
		return new ArrayList<>();
	}

	/** The geometry the item is drawn with (shared by the items of its type): its parts. */
	public Object getGeometry() {
		return buildPartList();
	}

	/** Builds the scene node of the item for {@code host} and keeps it with the item in a pick result. */
	public PickResult2 createNode(GameHost host, Object state) {
		PickResult2 result = new PickResult2();
		BranchGroup group = createBranchGroup(host);
		if (group == null) {
			group = new BranchGroup();
			group.setUserData(this);
		}
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		group.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		result.branch = group;
		result.hitNode = this;
		result.canvasItem = host;
		result.shape = getBounds();
		return result;
	}

	/** Brings the node of {@code result} up to the item's state; false when there is no node. */
	public boolean updateSwitch(PickResult2 result) {
		if (result == null || result.branch == null) {
			return false;
		}
		result.hitNode = this;
		result.shape = getBounds();
		return true;
	}

	/** Moves the node of {@code result} (part {@code part}) to the item's placement; false when there is none. */
	public boolean applyTransform(PickResult2 result, int part) {
		if (result == null || result.branch == null) {
			return false;
		}
		for (int i = 0; i < result.branch.numChildren(); i++) {
			if (result.branch.getChild(i) instanceof TransformGroup) {
				Transform3D t = new Transform3D();
				t.set(new Matrix4Double(getNodeTransform()));
				((TransformGroup) result.branch.getChild(i)).setTransform(t);
				return true;
			}
		}
		return false;
	}

	/** The text of property {@code key} in {@code format}; the plain text unless the type says otherwise. */
	public String getText(PropertyKey3 key, CommentFormat format) {
		return getText(key);
	}

	/** The lines that sum the item up for the user (its measures); a plain item gives its name. */
	public List<String> getDescriptionLines() {
		List<String> lines = new ArrayList<>();
		lines.add(getDisplayName());
		return lines;
	}

	/**
	 * The lines of the item in a report: a title line ({@code label} after it when given), then the item's
	 * description. {@code unitTransform} scales the measures into the report's unit.
	 */
	public List<String> getReportLines(Matrix4Double unitTransform, String unit, String label) {
		List<String> lines = new ArrayList<>();
		lines.add(getTypeName() + (label != null ? " " + label : ""));
		lines.addAll(getDescriptionLines());
		return lines;
	}

	/** The item's detailed report lines: its name, then its description, at {@code depth}. */
	@Override
	public void appendLines(List<String> lines, int depth, Document2 root, List<Color> colors, MapScale scale) {
		super.appendLines(lines, depth, root, colors, scale);
		for (String line : getDescriptionLines()) {
			lines.add(indent(depth + 1) + line);
		}
	}

	/** The item's summary report lines: those of {@link #getReportLines}, at {@code depth}. */
	@Override
	public void appendReportLines(List<String> lines, int depth, Document2 root, MapScale scale, String label,
			boolean explicitSave) {
		for (String line : getReportLines(scale, null, label)) {
			lines.add(indent(depth) + line);
		}
	}

	/** A localizer fitted to the item and to {@code peers}; null for an item type that gives none. */
	public AbstractLocalizer buildLocalizer(List<PersistentMap> peers, List<AbstractFeature> others, boolean keepHandles,
			int flags) {
		return null;
	}

	/** Adds points spread over the item to {@code target}, adding {@code weight} to the monitor's progress. */
	public void populate(PointSink target, ProgressPanel monitor, double weight) {
		if (target == null) {
			return;
		}
		List<Point2> points = generatePoints(target.getSpacing(), target.getJitter(), target.getRandom());
		for (Point2 p : points) {
			target.add(p);
		}
		if (monitor != null) {
			monitor.addProgress((float) weight);
		}
	}

	// ------------------------------------------------------------------ property captions

	/** The captions of the item's properties, in the order they are shown. */
	public Map<PropertyKey3, String> getPropertyNames() {
		Map<PropertyKey3, String> names = new LinkedHashMap<>();
		getPropertyKeys().forEach(key -> names.put(key, key.getLabel().toString()));
		return names;
	}

	/** The item's property values as text, in the order they are shown. */
	public Map<PropertyKey3, String> getPropertyValues() {
		Map<PropertyKey3, String> values = new LinkedHashMap<>();
		addBaseDescriptions(values);
		return values;
	}

	/** Puts the values of the properties every item has (those of the tree node) in {@code values}. */
	protected void addBaseDescriptions(Map<PropertyKey3, String> values) {
		for (ActionKey key : ActionKey.values()) {
			addDescription(key, values);
		}
	}

	/** Puts the value of {@code key} as text in {@code values}. */
	protected void addDescription(PropertyKey3 key, Map<PropertyKey3, String> values) {
		values.put(key, getText(key));
	}

	/** Tells the observers of {@code key} that it changed from {@code oldValue}; {@code notify} tells the document. */
	protected void firePropertyChange(PropertyKey3 key, Object oldValue, boolean notify, boolean undoable, boolean structural) {
		fireChanged(key, oldValue);
		if (notify) {
			fireChange(structural ? ChangeType.RECALCULATE_SHAPE : ChangeType.SPECIFIC_DATA_MODIFIED, !undoable);
		}
	}

	/** Tells the observers of {@code key}, a property derived from the one that was set, that it changed. */
	protected void fireDerivedChange(PropertyKey3 key, Object oldValue) {
		fireChanged(key, oldValue);
	}

	// ------------------------------------------------------------------ menus and texts

	@Override
	public void addMenuItems(ItemGroup group) {
		if (group != null) {
			group.addEntry(this, new Messages(null, getDisplayName()));
		}
	}

	/** The lines that describe the item in its text form; a plain item has none. */
	public List<String> getInfoLines() {
		return new ArrayList<>();
	}

	/** Reads the item from the lines of its text form; a plain item has nothing to read. */
	public void loadProperties(List<String> lines, InfoList infoList) {
		updateBounds();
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
		for (String line : getInfoLines()) {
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
		for (String line : getInfoLines()) {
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
		for (String line : getInfoLines()) {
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

	/** Writes the geometry of the item: its placement, its size and its scale. */
	public void writeTo(StateWriter writer) {
		try {
			DataOutputStream out = writer.getStream();
			TransformUtil.writeMatrix(getTransform(), out, writer.getVersion(), writer.getFlags());
			out.writeFloat(size);
			out.writeFloat(scale);
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
	}

	/** Reads the geometry written by {@link #writeTo(StateWriter)}; false when it could not be read. */
	public boolean readFrom(DataInputStream input, String nodeId, String workName) {
		if (input == null) {
			return false;
		}
		try {
			Matrix4 transform = TransformUtil.readMatrix(input, false);
			size = input.readFloat();
			scale = input.readFloat();
			assignTransform(transform);
			updateBounds();
			return true;
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return false;
		}
	}

	/** Writes the item's text form to a flag file, in the scale of {@code scale}. */
	public void writeTo(FlagSource target, MapScale scale) {
		if (target == null) {
			return;
		}
		for (String line : getInfoLines()) {
			target.writeLine(line);
		}
	}
}
