package unnamed;

import java.util.Arrays;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Double;
import geometry.Vector3Float;

import annotations2.RuntimeRetainedMarker;
import annotations2.TypeUseAnnotation;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.BranchGroup;

/**
 * ResizableBox is a box-shaped spatial item with its own size, transform, bounds and mode/user-data state.
 */
public class ResizableBox extends Item2 implements Item {
	public static final int TYPE_ID = 1005;
	public static final boolean DEFAULT_FLAG = true;
	public static final int HANDLE_COUNT = 14;
	protected static final int DEFAULT_ORDINAL = 1;
	protected int count = 0;
	public static Object sharedData;
	private float size = 0.15f;
	protected float scale;
	protected boolean active = false;
	protected Folder mode = Folder.USER_DEFINED;
	protected Matrix4Double inverseMatrix;
	protected Matrix4Double matrix;
	protected Object userData;
	private static final String[] db;

	static {
		// Decodes the class's string table.
		String[] strings = new String[14];
		int decodedCount = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\n';
		int position = -1;
		int key = 73;
		boolean lastBlock = false;
		if (encoded.isEmpty()) Arrays.fill(strings, ""); else while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 95;
						break;
					case 1:
						mask = 117;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 42;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 114;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[decodedCount++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\n';
			position = -1;
			key = 57;
			lastBlock = true;
		}
		db = strings;
		sharedData = GeometryUtil.create(db[9]);
	}

	public static ResizableBox create(NamedEntity creator, ItemNode<?> editor) {
		Document3 doc = editor.getDocument();
		ResizableBox box = new ResizableBox(AppContext.getInstance(), doc);
		box.initialize(creator, creator.getName());
		box.rebuild();
		doc.getItemStore().add(box, editor);
		editor.getListeners().fire(ChangeType.ITEM_ADDED, editor, false, box);
		return box;
	}
	@Override
	public void rebuild() {
		if (getWorkspace() != null) {
			syncMatrix();
		}
		computeBounds();
		setInScene(true);
	}
	@Override
	public void setInScene(boolean inScene) {
		if (inScene && mode == Folder.USER_DEFINED && getWorkspace() != null && getWorkspace() != null) {
			syncMatrix();
			register();
		}
		super.setInScene(inScene);
	}
	public void register() {
		if (getWorkspace() == null) {
			return;
		}
		mode = Folder.USER_DEFINED;
		getWorkspace().addItem(this, true, true);
	}
	@Override
	public boolean rename(String name, boolean notify) {
		if (!super.rename(name, notify)) {
			return false;
		}
		if (mode == Folder.USER_DEFINED && getWorkspace() != null) {
			getWorkspace().recordRemoval(this, true, true);
		}
		return true;
	}
	@Override
	public void remove(boolean undoable) {
		if (getWorkspace() != null && mode == Folder.USER_DEFINED) {
			getWorkspace().removeItem(this, true, true);
		}
		super.remove(undoable);
	}
	public ResizableBox() {
		this.inverseMatrix = TransformUtil.identity();
		this.matrix = TransformUtil.identity();
	}
	public ResizableBox(AppContext appContext, Document3 doc) {
		super(appContext, doc);
		this.inverseMatrix = TransformUtil.identity();
		this.matrix = TransformUtil.identity();
		
		setStamp(0L, false);
		initDefaults();
	}
	@Override
	public void attach(AppContext appContext, Document3 doc) {
		super.attach(appContext, doc);
		initDefaults();
	}
	@Override
	public void initDefaults() {
		setEnabled(false);
		setScale(0.5f, false);
	}
	@Override
	public void detach() {
		if (getWorkspace() != null) {
			syncMatrix();
		}
		super.detach();
	}
	@Override
	public void dispose() {
		if (getWorkspace() != null) {
			syncMatrix();
		}
		super.dispose();
	}
	@Override
	public void computeBounds() {
		if (size == 0f) {
			size = 0.01f;
		}
		assignTransform(getTransform());
		Matrix4 transform = getTransform();
		localBox = new BoundingBox2();
		transformedBox = new BoundingBox2();
		double half = size / 2.0F;
		localBox.extend(-half, -half, -half);
		localBox.extend(half, half, half);
		MutablePoint3f corner = new MutablePoint3f();
		for (int i = 0; i < 8; i++) {
			corner.set(localBox.getCorner(i));
			transform.transform(corner);
			transformedBox.include(corner);
		}
		if (transformedBox.isValid()) {
			scale = 10.0f * getScaleFactor() * (float) Math.min(localBox.getSizeX(), Math.max(localBox.getSizeY(), localBox.getSizeZ()));
		}
		updateExtents();
		finishUpdate();
	}
	@Override
	public float getSize() {
		return size;
	}
	@Override
	public Object getSharedData() {
		return sharedData;
	}
	@Override
	public BranchGroup buildScene(GameHost engine) {
		if (engine == null) {
			return null;
		}
		BranchGroup bg = new BranchGroup();
		BranchGroup ch = AxisGizmo.buildAxes(new Frame2(CoordinateSystemUtil.mirror4d), 100.0f * size, GizmoState.AXIS_X, GizmoState.AXIS_Y, GizmoState.AXIS_Z, true,
				true, true, true, true, true, null, engine);
		ch.setUserData(this);
		bg.addChild(ch);
		return bg;
	}
	@Override
	public boolean isActive() {
		return active;
	}
	@Override
	public MutablePoint3f getBounds() {
		if (!active) {
			return null;
		}
		return super.getBounds();
	}
	@Override
	public boolean setFromSource(Tuple3Distance source, boolean syncGameOnly) {
		if (source == null) {
			active = false;
			return false;
		}
		return setCenter(source.getX(), source.getY(), source.getZFloat(), syncGameOnly);
	}
	@Override
	public boolean setCenter(float x, float y, float z, boolean syncGameOnly) {
		active = true;
		return super.setCenter(x, y, z, syncGameOnly);
	}
	@Override
	public boolean setCenterExact(double x, double y, double z, boolean syncGameOnly) {
		active = true;
		return super.setCenterExact(x, y, z, syncGameOnly);
	}
	@Override
	public BoundingBox2 getWorldBounds() {
		BoundingBox2 bb = computeLocalBounds();
		if (!BoundingBox2.isNonEmpty(bb)) {
			return null;
		}
		bb.expand(1.0);
		return bb;
	}
	@Override
	public boolean canAttach(ConstraintHelper tracker, GameHost engine) {
		if ((tracker != null) && tracker.isInverted()) {
			return false;
		}
		return true;
	}
	@Override
	public void increment() {
		count++;
	}
	@Override
	public boolean isSingleInstance(String type, ConstraintHelper tracker, GameHost engine, ClickEvent ed, int limit,
									int existingCount, MutablePoint3d reference, boolean selectionOnly, PlacementHint kind) {
		return (count == 1);
	}
	@Override
	public boolean onPlace(ConstraintHelper tracker, GameHost engine, ClickEvent ed, int limit, int existingCount,
                           MutablePoint3d reference, boolean selectionOnly, PlacementHint kind) {
		MutablePoint3d p = PathKey.localPoint(reference, getWorkspace());
		setProperty(CenterKey.CENTER, p, false);
		computeBounds();
		return true;
	}
	@Override
	public boolean canPlace(ConstraintHelper tracker, GameHost engine, ClickEvent ed, int limit, int existingCount,
                            MutablePoint3d reference, boolean selectionOnly, PlacementHint kind) {
		if (getActiveHandle() == -1) {
			return false;
		}
		if (!active) {
			return false;
		}
		MutablePoint3d p = PathKey.localPoint(reference, getWorkspace());
		setProperty(CenterKey.CENTER, p, false);
		return true;
	}
	@Override
	public void loadProperties(List<String> lines, Finder source) {
		size = 0.0f;
		Matrix4 matrix = new Matrix4();

		matrix.setIdentity();
		for (String line : lines) {
			String[] tok = line.split(db[10]);
			String key = tok[(0)];
			String val = (tok.length == 2) ? tok[(1)] : "";
			if (key.equals(db[8])) {
				size = Float.parseFloat(val.trim());
			} else if (key.equals(db[7]) || key.equals(db[1]) || key.equals(db[3]) || key.equals(db[6])) {
				TransformUtil.applyTokens(tok, matrix);
			}
		}
		active = true;
		assignTransform(matrix);
		rebuild();
	}
	@Override
	public List<String> toPropertyList() {
		List<String> lines = TransformUtil.toList(getLines());
		float val = size;
		lines.add(db[4] + val);
		return lines;
	}
	@Override
	public void clearExtra() {}
	@Override
	public void setAttached(boolean attached) {
		this.attached = attached;
	}
	@Override
	public int hitTest(int mx, int my, GameHost engine, MutablePoint3d result, double threshold) {
		if (active) {
			double distance =
					IndexHit.hitTest(mx, my, PathKey.pathFor(getBounds(), getWorkspace()), engine, threshold);
			if (distance != Double.POSITIVE_INFINITY) {
				return 0;
			}
		}
		return -1;
	}
	@Override
	public int getHandleCount() {
		return HANDLE_COUNT;
	}
	@Override
	public MutablePoint3f getHandle(int handleIndex, boolean world) {
		if ((handleIndex < 0) || (handleIndex >= HANDLE_COUNT)) {
			return null;
		}
		if (handleIndex < 8) {
			return cornerHandle(handleIndex, world);
		}
		return edgeHandle(handleIndex - 8, world);
	}
	private MutablePoint3f cornerHandle(int index, boolean world) {
		Matrix4 transform = getTransform();
		float half = 0.5f * size;
		MutablePoint3f point = ChangeResult.createHandle(index, half, half, half);
		if (!world && (transform != null)) {
			transform.transform(point);
		}
		return point;
	}
	private MutablePoint3f edgeHandle(int index, boolean world) {
		Matrix4 transform = getTransform();
		float half = 0.5f * size;
		MutablePoint3f point = new MutablePoint3f();
		if (index == 0) {
			point.set(-half, 0.0f, 0.0f);
		}
		if (index == 1) {
			point.set(half, 0.0f, 0.0f);
		}
		if (index == 2) {
			point.set(0.0f, 0.0f, -half);
		}
		if (index == 3) {
			point.set(0.0f, 0.0f, half);
		}
		if (index == 4) {
			point.set(0.0f, -half, 0.0f);
		}
		if (index == 5) {
			point.set(0.0f, half, 0.0f);
		}
		if (!world && (transform != null)) {
			transform.transform(point);
		}
		return point;
	}
	@Override
	public void paint(GameHost engine, Graphics2D graphics) {
		SelectionManager selectionManager = SelectionManager.getInstance();
		if (isShown()) {
			Painter.paint(PathKey.pathFor(getBounds(), getWorkspace()), null,
					selectionManager.getSelectionModel(), getAppearance(Colors.SELECTED), engine, graphics);
		}
		super.paint(engine, graphics);
	}
	@Override
	public boolean shouldPaint(GameHost engine) {
		return true;
	}
	@Override
	public boolean containsPoint(double x, double y, double z) {
		if (!active) {
			return false;
		}
		Matrix4 transform = getWorldMatrix();
		double tx = TransformUtil.transformedX(x, y, z, 1.0, transform);
		double ty = TransformUtil.transformedY(x, y, z, 1.0, transform);
		double tz = TransformUtil.transformedZ(x, y, z, 1.0, transform);
		return localBox.contains(tx, ty, tz);
	}
	@Override
	public double distanceTo(double x, double y, double z) {
		if (!active) {
			return (double) 10000000000.0;
		}
		Matrix4 transform = getWorldMatrix();
		double tx = TransformUtil.transformedX(x, y, z, 1.0, transform);
		double ty = TransformUtil.transformedY(x, y, z, 1.0, transform);
		double tz = TransformUtil.transformedZ(x, y, z, 1.0, transform);
		return localBox.distanceTo(tx, ty, tz);
	}
	@Override
	public Attribute classifyPoint(BoundingBox2 bounds) {
		return active ? localBox.classify(bounds) : Attribute.EXCLUDED;
	}
	@Override
	public boolean intersects(BoundingBox2 bounds) {
		return active ? localBox.overlaps(bounds) : false;
	}
	@Override
	public IntersectionResult rayIntersect(MutablePoint3d origin, Vector3Double direction) {
		if (!isActive()) {
			return null;
		}
		Matrix4Double transform = new Matrix4Double(getWorldMatrix());
		MutablePoint3d lo = TransformUtil.transformPoint(origin, transform);
		Vector3Double ld = TransformUtil.transformDirection(direction, transform);
		return localBox.intersectRay(lo, ld);
	}
	@Override
	@RuntimeRetainedMarker
	public String getTypeName() {
		return db[11];
	}
	@Override
	public String getDisplayName() {
		return getTypeName();
	}
	@Override
	public int getMaxEdgeType() {
		return 8;
	}
	@Override
	public int getMinEdgeType() {
		return 0;
	}
	@Override
	public int getMaxCornerType() {
		return 8;
	}
	@Override
	public int getMinCornerType() {
		return 0;
	}
	@Override
	public int getTypeId() {
		return TYPE_ID;
	}
	@Override
	public boolean isSelectable() {
		return false;
	}
	@Override
	public Map<PropertyKey3, String> getEditorLabels() {
		Map<PropertyKey3, String> map = super.getEditorLabels();
		map.put(CoordSystemElement.SIZE, Messages.getMessage(db[2], new Object[0]));
		return map;
	}
	@Override
	public Map<PropertyKey3, String> getEditorValues() {
		Map<PropertyKey3, String> map = super.getEditorValues();
		addValues(map);
		ReportExporter2.putFormatted(CoordSystemElement.SIZE, size, map);
		return map;
	}
	@Override
	public void writeTo(@TypeUseAnnotation StateWriter writer) {
		try {
			DataOutputStream dos = writer.getOutputStream();
			TransformUtil.writeMatrix(getTransform(), dos, writer.getVersion(), writer.getFlags());
			dos.writeFloat(size);
		} catch (Exception ex) {
			Log.LOG.error(Log.traceOf(ex));
		}
	}
	@Override
	public boolean readFrom(DataInputStream dis, String tag, String version) {
		boolean loadedBody = false;
		try {
			Matrix4 matrix4 = TransformUtil.readMatrix(dis, false);
			size = dis.readFloat();
			loadedBody = true;
			if (loadedBody) {
				if (matrix4 != null) {
					assignTransform(matrix4);
				}
				active = true;
				rebuild();
			}
		} catch (Exception ex) {
			Log.LOG.debug(Log.traceOf(ex));
		}
		return loadedBody;
	}
	@Override
	public float getScale() {
		return scale;
	}
	@Override
	public Matrix4Double getMatrix() {
		return matrix;
	}
	@Override
	public Matrix4Double getInverseMatrix() {
		return inverseMatrix;
	}
	@Override
	public void setMatrix(Matrix4Double newMatrix) {
		applyMatrix(newMatrix, true);
	}
	protected void applyMatrix(Matrix4Double newMatrix, boolean fromEdit) {
		if (getWorkspace() == null) {
			return;
		}
		Vector3Double euler = (Vector3Double) getProperty(CoordSystemElement.CS_EULER_ANGLES);
		MutablePoint3d center = (MutablePoint3d) getProperty(CoordSystemElement.CS_CENTER);
		Matrix4Double orientation = (Matrix4Double) getProperty(CoordSystemElement.CS_MATRIX);
		matrix = newMatrix;
		inverseMatrix = TransformUtil.inverse(matrix);
		if (mode == Folder.USER_DEFINED) {
			getWorkspace().recordRemoval(this, true, true);
		}
		setPropertyValue(CoordSystemElement.CS_MATRIX, orientation);
		setPropertyValue(CoordSystemElement.CS_XML, null);
		setPropertyValue(CoordSystemElement.CS_EULER_ANGLES, euler);
		setPropertyValue(CoordSystemElement.CS_CENTER, center);
		if (fromEdit) {
			Matrix4 oldTransform = new Matrix4(getTransform());
			Matrix4Double worldMatrix = newMatrix;
			Matrix4Double localMatrix = getWorkspace().snap(worldMatrix, mode.getCode());
			assignMatrix(localMatrix);
			active = true;
			setPropertyValue(CenterKey.MATRIX, oldTransform);
		}
		computeBounds();
	}

	public void initialize(NamedEntity creator, String name) {
		if (name == null) {
			name = creator.getName();
		}
		this.itemName = name;
		Matrix4Double source = creator.getInverseMatrix();
		Folder sourceFolder = creator.getMode();
		PathKey srcStore = creator.getParent();
		Document3 targetDoc = getWorkspace();
		Matrix4Double srcWorld = srcStore.resolve(source, sourceFolder);
		Matrix4Double invSrc = TransformUtil.inverse(srcWorld);
		Matrix4Double offset = AppContext3.computeOffset(srcStore, targetDoc);
		applyTransform(TransformUtil.multiply(new Matrix4Double[]{offset, invSrc}));
	}

	protected void applyTransform(Matrix4Double source) {
		super.setProperty(CenterKey.MATRIX, source, false);
		active = true;
		resetToUserDefined();
	}
	// Re-applies the current matrix, snapped by the workspace when there is one.
	private void syncMatrix() {
		Matrix4Double localMatrix = getMatrixCopy();
		Matrix4Double worldMatrix;
		if (getWorkspace() == null) {
			worldMatrix = localMatrix;
		}
		else {
			worldMatrix = getWorkspace().snap(localMatrix, mode.getCode());
		}
		applyMatrix(worldMatrix, false);
	}
	private void resetToUserDefined() {
		Vector3Double euler = (Vector3Double) getProperty(CoordSystemElement.CS_EULER_ANGLES);
		MutablePoint3d p = (MutablePoint3d) getProperty(CoordSystemElement.CS_CENTER);
		Matrix4Double orientation = (Matrix4Double) getProperty(CoordSystemElement.CS_MATRIX);
		mode = Folder.USER_DEFINED;
		syncMatrix();
		setPropertyValue(CoordSystemElement.CS_XML, null);
		setPropertyValue(CoordSystemElement.CS_EULER_ANGLES, euler);
		setPropertyValue(CoordSystemElement.CS_CENTER, p);
		setPropertyValue(CoordSystemElement.CS_MATRIX, orientation);
	}
	@Override
	public Folder getMode() {
		return mode;
	}
	@Override
	public void setMode(Folder mode) {
		this.mode = mode;
	}
	@Override
	public Object getUserData() {
		return userData;
	}
	@Override
	public void setUserData(Object userData) {
		this.userData = userData;
	}
	@Override
	public PropertyBag getContainer() {
		return getAttributes();
	}
	@Override
	public void setName(String name) {
		rename(name, true);
	}
	@Override
	public String getName() {
		return getNameValue();
	}
	@Override
	public PathKey getParent() {
		return getWorkspace();
	}
	@Override
	public void setParent(PathKey newParent) {
		if (!(newParent instanceof Document3)) {
			return;
		}
		document = (Document3) newParent;
	}
	@Override
	public Stream<PropertyKey3> getAllProperties() {
		Stream<PropertyKey3> base = super.getAllProperties();
		Stream<PropertyKey3> extra = Stream.of(CoordSystemElement.values());
		return Stream.concat(base, extra);
	}
	@Override
	public AccessMode getPropertyState(PropertyKey3 key, Object object) {
		CoordSystemElement csKey = key.asType(CoordSystemElement.class);
		if (csKey != null) {
			AccessMode access = AccessMode.ENABLED;
			NamedEntity selected = SelectionManager.getInstance().getSelectionModel();
			boolean selectedThis = (selected != null) && (selected.getName() == itemName);
			switch (csKey) {
				case CS_CENTER:
				case CS_EULER_ANGLES:
					if (selectedThis) {
						access = AccessMode.DISABLED;
					}
					break;
				default:
					break;
			}
			if (isReadOnly()) {
				return AccessMode.READ_ONLY;
			}
			return access;
		}
		return super.getPropertyState(key, object);
	}
	@Override
	public Object getProperty(PropertyKey3 key) {
		CoordSystemElement csKey = key.asType(CoordSystemElement.class);
		if (csKey == null) {
			return super.getProperty(key);
		}
		Matrix4Double m;
		switch (csKey) {
			case CS_CENTER:
				MutablePoint3d p = new MutablePoint3d();
				m = getCurrentMatrix();
				if (m != null) {
					m.transform(p);
				}
				return p;
			case CS_EULER_ANGLES:
				return TransformUtil.eulerOf(getCurrentMatrix());
			case CS_MATRIX:
				return matrix;
			case CS_XML:
				return Item.stateOf(this);
			default:
				Log.LOG.error(db[5] + this.getClass().getSimpleName() + db[12] + key + "");
				return null;
		}
	}
	@Override
	public boolean setProperty(PropertyKey3 key, Object newValue, boolean isUndoable) {
		CoordSystemElement csKey = key.asType(CoordSystemElement.class);
		if (csKey == null) {
			Object oldCenter = null;
			Object oldEuler = null;
			if ((key == CenterKey.MATRIX) || (key == CenterKey.CENTER)
							|| (key == CenterKey.EULER_ANGLES)) {
				active = true;
				oldCenter = getProperty(CoordSystemElement.CS_CENTER);
				oldEuler = getProperty(CoordSystemElement.CS_EULER_ANGLES);
			}
			boolean changed = super.setProperty(key, newValue, isUndoable);
			if (!changed) {
				return false;
			}
			if (key == CenterKey.ROTATION) {
				resetToUserDefined();
			}
			if ((key == CenterKey.CENTER) || (key == CenterKey.MATRIX)) {
				setPropertyValue(CoordSystemElement.CS_CENTER, oldCenter);
				setPropertyValue(CoordSystemElement.CS_XML, null);
			}
			if ((key == CenterKey.EULER_ANGLES) || (key == CenterKey.MATRIX)
							|| (key == CenterKey.ROTATION)) {
				setPropertyValue(CoordSystemElement.CS_EULER_ANGLES, oldEuler);
				setPropertyValue(CoordSystemElement.CS_XML, null);
			}
			return changed;
		}
		Object oldValue = getProperty(key);
		Matrix4 oldMatrix;
		switch (csKey) {
			case CS_CENTER:
				if (newValue instanceof MutablePoint3d) {
					oldMatrix = new Matrix4(getTransform());
					MutablePoint3f oldTransformedCenter =
							(MutablePoint3f) getProperty(CenterKey.CENTER);
					MutablePoint3d newCenter = (MutablePoint3d) newValue;
					Matrix4Double matrix = getParent().resolveMatrix(false);
					if (matrix != null) {
						matrix.transform(newCenter);
					}
					applyTranslation(new Vector3Double(newCenter), true);
					computeBounds();
					getWorkspace().recordRemoval(this, true, true);
					setPropertyValue(CenterKey.CENTER, oldTransformedCenter);
					setPropertyValue(CenterKey.MATRIX, oldMatrix);
					setPropertyValue(CoordSystemElement.CS_XML, null);
				}
				else {
					return false;
				}
				break;
			case CS_EULER_ANGLES:
				if (newValue instanceof Vector3Double) {
					oldMatrix = new Matrix4(getTransform());
					Vector3Double oldEuler = (Vector3Double) getProperty(CenterKey.EULER_ANGLES);
					Vector3Float oldixAxis = (Vector3Float) getProperty(CenterKey.AXISX);
					Vector3Float oldixAxis1 = (Vector3Float) getProperty(CenterKey.AXISY);
					Vector3Float oldixAxis2 = (Vector3Float) getProperty(CenterKey.AXISZ);
					Vector3Double newEuler = (Vector3Double) newValue;
					Matrix4Double matrix = getParent().resolveMatrix(false);
					if (matrix != null) {
						matrix.transform(newEuler);
					}
					applyRotation(newEuler);
					computeBounds();
					getWorkspace().recordRemoval(this, true, true);
					setPropertyValue(CoordSystemElement.CS_XML, null);
					setPropertyValue(CenterKey.EULER_ANGLES, oldEuler);
					setPropertyValue(CenterKey.MATRIX, oldMatrix);
					setPropertyValue(CenterKey.AXISX, oldixAxis);
					setPropertyValue(CenterKey.AXISY, oldixAxis1);
					setPropertyValue(CenterKey.AXISZ, oldixAxis2);
				}
				else {
					return false;
				}
				break;
			case CS_MATRIX:
			case CS_XML:
				return false;
			default:
				Log.LOG.error(db[13] + this.getClass().getSimpleName() + db[0] + key + "");
				return false;
		}
		applyPropertyFull(key, oldValue, true, isUndoable, isUndoable);
		return true;
	}
	@Override
	public void setTransform(Matrix4 transform) {
		super.setTransform(transform);
		active = true;
	}
	private void applyTranslation(Vector3Double translation, boolean fromEdit) {
		if (getWorkspace() == null) {
			return;
		}
		Matrix4Double matrix = new Matrix4Double(this.matrix);
		matrix.setTranslation(translation);
		applyMatrix(matrix, fromEdit);
	}
	public Vector3Double getEulerAngles() {
		return TransformUtil.eulerOf(matrix);
	}
	private void applyRotation(Vector3Double euler) {
		if (getWorkspace() == null) {
			return;
		}
		Matrix4Double matrix = new Matrix4Double(this.matrix);
		matrix.setRotation(TransformUtil.rotationOf(euler));
		applyMatrix(matrix, true);
	}
	@Override
	public void setComment(String comment) {
		setProperty(AttributeKey.COMMENT, comment, false);
	}
	@Override
	public String getComment() {
		return (String) getProperty(AttributeKey.COMMENT);
	}
	@Override
	public Mesh buildMesh(boolean forceRebuild, boolean detailLevel,
                          double smoothAngleDegrees,
                          int subdivisions, double tolerance, boolean debugMode, boolean computeUvs) {
		return null;
	}
	@Override
	public boolean isLocked() {
		return false;
	}
	@Override
	public boolean isEditable() {
		return true;
	}
}
