/*
 * A box-shaped scene item whose geometry is a cube of edge `size` centred on its local origin,
 * placed by a 4x4 transform and tracked by a workspace while its mode is user-defined. create sets
 * the transform from a creating entity, rebuilds bounds and then registers the box with the
 * document. Matrix changes funnel through applyMatrix, which replaces matrix and inverseMatrix
 * together, fires change events for the derived coordinate-system properties and recomputes
 * bounds. The active flag gates hit testing, containment and position queries: it starts false and
 * is set once a centre, transform or stored state is applied. State is saved either as text lines
 * or as a binary stream holding the matrix and then the size.
 */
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
	/**
	 * Value returned by getTypeId to identify this item kind.
	 */
	public static final int TYPE_ID = 1005;
	public static final boolean DEFAULT_FLAG = true;
	/**
	 * Eight cube corners (indices 0-7) followed by six face centres (8-13); getHandle returns null
	 * for anything outside 0..13.
	 */
	public static final int HANDLE_COUNT = 14;
	protected static final int DEFAULT_ORDINAL = 1;
	/**
	 * Bumped by increment; onPress reports true only while it equals exactly 1.
	 */
	protected int count = 0;
	/**
	 * Set once at class load and returned by getGeometry, so every instance hands out the same
	 * object.
	 */
	public static Object sharedData;
	/**
	 * Edge length of the cube in local units; updateBounds turns zero into 0.01, and
	 * loadProperties resets it to 0 before parsing.
	 */
	private float size = 0.15f;
	/**
	 * Derived in updateBounds from the local box size and getScaleFactor, and refreshed only when
	 * the world bounds are valid.
	 */
	protected float scale;
	/**
	 * False until a centre, transform, stored state or coordinate edit is applied; only
	 * applyParams with a null source clears it. While false, contains, intersects, classify,
	 * intersect and getPosition report no hit, and distanceTo returns a large sentinel.
	 */
	protected boolean active = false;
	/**
	 * Only USER_DEFINED boxes are added to, recorded with or removed from the workspace; the
	 * mode's code is also passed to the workspace snap calls.
	 */
	protected Folder mode = Folder.USER_DEFINED;
	/**
	 * Recomputed together with matrix in applyMatrix; both start as identity in each constructor.
	 */
	protected Matrix4Double inverseMatrix;
	/**
	 * Reported as CS_MATRIX and copied as the base for translation and rotation edits.
	 */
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
		// With non-empty text, the first chunk has the preset length and each later chunk's length
		// is the character just before it; every character is XORed with the key combined with a
		// mask that cycles every seven positions, and the result is interned into the next slot.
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
			// Moves past the chunk; if text remains, the character there is the next chunk length,
			// and the loop's increment steps over it.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// After the second source is used up, the loop ends; otherwise the second source is
			// loaded with its own key.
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
		// Must run after db is filled, since the shared geometry is built from one of its entries.
		sharedData = GeometryUtil.create(db[9]);
	}

	/**
	 * initialize sets the name and transform from the creator, rebuild syncs the matrix and bounds
	 * and puts the box in the scene, and only then is the box added to the item store and
	 * ITEM_ADDED fired, so listeners get a built box.
	 */
	public static ResizableBox create(NamedEntity creator, ItemNode<?> editor) {
		Document3 doc = editor.getDocument();
		ResizableBox box = new ResizableBox(AppContext.getInstance(), doc);
		box.initialize(creator, creator.getName());
		box.rebuild();
		doc.getItemStore().add(box, editor);
		editor.getListeners().fire(ChangeType.ITEM_ADDED, editor, false, box);
		return box;
	}
	/**
	 * Syncs the matrix with the workspace when there is one and recomputes bounds. It then marks
	 * the box as in the scene, which for user-defined boxes syncs again and registers the box.
	 */
	@Override
	public void rebuild() {
		if (getWorkspace() != null) {
			syncMatrix();
		}
		updateBounds();
		setInScene(true);
	}
	/**
	 * Registration happens only when a user-defined box with a workspace enters the scene; leaving
	 * the scene just defers to the superclass.
	 */
	@Override
	public void setInScene(boolean inScene) {
		if (inScene && mode == Folder.USER_DEFINED && getWorkspace() != null && getWorkspace() != null) {
			syncMatrix();
			register();
		}
		super.setInScene(inScene);
	}
	/**
	 * Without a workspace it does nothing and leaves mode unchanged; otherwise it forces
	 * USER_DEFINED before adding the box.
	 */
	public void register() {
		if (getWorkspace() == null) {
			return;
		}
		mode = Folder.USER_DEFINED;
		getWorkspace().addItem(this, true, true);
	}
	/**
	 * Workspace bookkeeping runs only when the superclass accepted the new name.
	 */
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
	/**
	 * The box leaves the workspace before the superclass removal runs.
	 */
	@Override
	public void remove(boolean undoable) {
		if (getWorkspace() != null && mode == Folder.USER_DEFINED) {
			getWorkspace().removeItem(this, true, true);
		}
		super.remove(undoable);
	}
	/**
	 * Sets only the two identity matrices and skips setFlags and initDefaults; attach also runs
	 * initDefaults.
	 */
	public ResizableBox() {
		this.inverseMatrix = TransformUtil.identity();
		this.matrix = TransformUtil.identity();
	}
	public ResizableBox(AppContext appContext, Document3 doc) {
		super(appContext, doc);
		this.inverseMatrix = TransformUtil.identity();
		this.matrix = TransformUtil.identity();
		
		setFlags(0L, false);
		initDefaults();
	}
	@Override
	public void attach(AppContext appContext, Document3 doc) {
		super.attach(appContext, doc);
		initDefaults();
	}
	/**
	 * Disables the box and sets a scale of 0.5; it runs from the two-argument constructor and from
	 * attach.
	 */
	@Override
	public void initDefaults() {
		setEnabled(false);
		setScale(0.5f, false);
	}
	/**
	 * detach and dispose both sync the matrix before the superclass runs, because applyMatrix
	 * returns early once there is no workspace.
	 */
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
	/**
	 * With the default size 0.15, half is 0.075 and the local bounds span -0.075..0.075 on each
	 * axis. The eight corners are transformed into world bounds, and scale becomes 10 × factor ×
	 * min(0.15, max(0.15, 0.15)) = 1.5 × factor.
	 */
	@Override
	public void updateBounds() {
		// A zero size would collapse the local box to a point; this bump also covers
		// loadProperties input that has no size line.
		if (size == 0f) {
			size = 0.01f;
		}
		assignTransform(getTransform());
		Matrix4 transform = getTransform();
		// Both bounds are rebuilt from scratch on each call rather than grown from earlier values.
		localBounds = new BoundingBox2();
		worldBounds = new BoundingBox2();
		double half = size / 2.0F;
		localBounds.include(-half, -half, -half);
		localBounds.include(half, half, half);
		MutablePoint3f corner = new MutablePoint3f();
		for (int i = 0; i < 8; i++) {
			corner.set(localBounds.getCorner(i));
			transform.transform(corner);
			worldBounds.include(corner);
		}
		if (worldBounds.isValid()) {
			scale = 10.0f * getScaleFactor() * (float) Math.min(localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
		}
		updateExtents();
		finishUpdate();
	}
	@Override
	public float getSize() {
		return size;
	}
	@Override
	public Object getGeometry() {
		return sharedData;
	}
	/**
	 * Returns null without an engine. The axes child is sized 100 × size, so 15 for the default
	 * 0.15, and carries this box as its user data.
	 */
	@Override
	public BranchGroup createBranchGroup(GameHost engine) {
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
	public MutablePoint3f getPosition() {
		if (!active) {
			return null;
		}
		return super.getPosition();
	}
	/**
	 * A null source deactivates the box and reports false; otherwise the float coordinates go to
	 * setCenter, which activates it.
	 */
	@Override
	public boolean applyParams(Tuple3Distance source, boolean syncGameOnly) {
		if (source == null) {
			active = false;
			return false;
		}
		return setCenter(source.getXFloat(), source.getYFloat(), source.getZFloat(), syncGameOnly);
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
	/**
	 * An empty computed box gives null; otherwise the result is widened by 1.0 through expand.
	 */
	@Override
	public BoundingBox2 getBounds() {
		BoundingBox2 bb = computeBounds();
		if (!BoundingBox2.isNonEmpty(bb)) {
			return null;
		}
		bb.expand(1.0);
		return bb;
	}
	/**
	 * Refuses only when a tracker is given and is inverted; a null tracker allows selection.
	 */
	@Override
	public boolean canSelect(ConstraintHelper tracker, GameHost engine) {
		if ((tracker != null) && tracker.isInverted()) {
			return false;
		}
		return true;
	}
	@Override
	public void increment() {
		count++;
	}
	/**
	 * Ignores all its arguments; true only when increment has been called exactly once.
	 */
	@Override
	public boolean onPress(String type, ConstraintHelper tracker, GameHost engine, ClickEvent ed, int limit,
									int existingCount, MutablePoint3d reference, boolean selectionOnly, Attribute kind) {
		return (count == 1);
	}
	/**
	 * Converts the reference point into workspace-local coordinates, sets it as the centre without
	 * undo and refreshes the bounds; it always reports true.
	 */
	@Override
	public boolean onDragStart(ConstraintHelper tracker, GameHost engine, ClickEvent ed, int limit, int existingCount,
                           MutablePoint3d reference, boolean selectionOnly, Attribute kind) {
		MutablePoint3d p = PathKey.localPoint(reference, getWorkspace());
		setValue(CenterKey.CENTER, p, false);
		updateBounds();
		return true;
	}
	/**
	 * Needs both a selected index and an active box; unlike onDragStart, it does not call
	 * updateBounds itself.
	 */
	@Override
	public boolean handleClick(ConstraintHelper tracker, GameHost engine, ClickEvent ed, int limit, int existingCount,
                            MutablePoint3d reference, boolean selectionOnly, Attribute kind) {
		if (getSelectedIndex() == -1) {
			return false;
		}
		if (!active) {
			return false;
		}
		MutablePoint3d p = PathKey.localPoint(reference, getWorkspace());
		setValue(CenterKey.CENTER, p, false);
		return true;
	}
	/**
	 * Each line is split by a separator from the string table. A line with more than one separator
	 * gets an empty value, but its tokens still reach applyTokens for the transform keys. A
	 * malformed size value throws NumberFormatException out of this method, and the matrix stays
	 * identity when no transform lines are present.
	 */
	@Override
	public void loadProperties(List<String> lines, InfoList source) {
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
		// Activation and the transform are applied only after every line is parsed; rebuild then
		// syncs the matrix and recomputes bounds.
		active = true;
		assignTransform(matrix);
		rebuild();
	}
	@Override
	public List<String> getInfoLines() {
		List<String> lines = TransformUtil.toList(getLocalTransform());
		float val = size;
		lines.add(db[4] + val);
		return lines;
	}
	@Override
	public void clearSelection() {}
	@Override
	public void setAttached(boolean attached) {
		this.attached = attached;
	}
	/**
	 * Returns 0, the box's only pickable index, when IndexHit.nearestDistance gives a finite
	 * distance to the projected position; it returns -1 otherwise or while the box is inactive.
	 */
	@Override
	public int findNearest(int mx, int my, GameHost engine, MutablePoint3d result, double threshold) {
		if (active) {
			double distance =
					IndexHit.nearestDistance(mx, my, PathKey.toWorld(getPosition(), getWorkspace()), engine, threshold);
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
	/**
	 * Index 3 yields a corner from ChangeResult.createHandle with half-extents size/2, while index
	 * 10 maps to edgeHandle(2), the point (0, 0, -size/2). The transform is applied only when
	 * world is false.
	 */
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
	/**
	 * Indices 0-5 give the -X, +X, -Z, +Z, -Y and +Y face centres at half the size; any other
	 * index leaves the point at the origin.
	 */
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
	/**
	 * Draws the position marker in the selected colour only when the box is shown, then lets the
	 * superclass paint.
	 */
	@Override
	public void paint(GameHost engine, Graphics2D graphics) {
		SelectionManager selectionManager = SelectionManager.getInstance();
		if (isShown()) {
			Painter.paint(PathKey.toWorld(getPosition(), getWorkspace()), null,
					selectionManager.getSelectionModel(), colorFor(Colors.SELECTED), engine, graphics);
		}
		super.paint(engine, graphics);
	}
	@Override
	public boolean shouldPaint(GameHost engine) {
		return true;
	}
	/**
	 * The point is mapped through the inverse transform into the box's local frame, where
	 * localBounds is the cube centred on the origin.
	 */
	@Override
	public boolean contains(double x, double y, double z) {
		if (!active) {
			return false;
		}
		Matrix4 transform = getInverseTransform();
		double tx = TransformUtil.transformedX(x, y, z, 1.0, transform);
		double ty = TransformUtil.transformedY(x, y, z, 1.0, transform);
		double tz = TransformUtil.transformedZ(x, y, z, 1.0, transform);
		return localBounds.containsCoords(tx, ty, tz);
	}
	/**
	 * Uses the same local-frame mapping as contains; an inactive box reports 1e10, which ranks
	 * behind any smaller real distance.
	 */
	@Override
	public double distanceTo(double x, double y, double z) {
		if (!active) {
			return 10000000000.0;
		}
		Matrix4 transform = getInverseTransform();
		double tx = TransformUtil.transformedX(x, y, z, 1.0, transform);
		double ty = TransformUtil.transformedY(x, y, z, 1.0, transform);
		double tz = TransformUtil.transformedZ(x, y, z, 1.0, transform);
		return localBounds.distanceTo(tx, ty, tz);
	}
	/**
	 * classify and intersects compare localBounds with the given bounds directly, with no
	 * transform; inactive boxes are excluded.
	 */
	@Override
	public Containment classify(BoundingBox2 bounds) {
		return active ? localBounds.classify(bounds) : Containment.EXCLUDED;
	}
	@Override
	public boolean intersects(BoundingBox2 bounds) {
		return active ? localBounds.overlaps(bounds) : false;
	}
	/**
	 * Maps the ray origin and direction through a copy of the world matrix and then tests them
	 * against localBounds; returns null while the box is inactive.
	 */
	@Override
	public IntersectionResult intersect(MutablePoint3d origin, Vector3Double direction) {
		if (!isActive()) {
			return null;
		}
		Matrix4Double transform = new Matrix4Double(getWorldMatrix());
		MutablePoint3d lo = TransformUtil.transformPoint(origin, transform);
		Vector3Double ld = TransformUtil.transformDirection(direction, transform);
		return localBounds.intersectRay(lo, ld);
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
	/**
	 * Reports eight vertices and no faces for both display and export; buildMesh returns null.
	 */
	@Override
	public int getVertexCount() {
		return 8;
	}
	@Override
	public int getFaceCount() {
		return 0;
	}
	@Override
	public int getExportVertexCount() {
		return 8;
	}
	@Override
	public int getExportFaceCount() {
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
	/**
	 * Adds a localized label for SIZE to the inherited names; getPropertyValues formats the
	 * current size under the same key.
	 */
	@Override
	public Map<PropertyKey3, String> getPropertyNames() {
		Map<PropertyKey3, String> map = super.getPropertyNames();
		map.put(CoordSystemElement.SIZE, Messages.getMessage(db[2], new Object[0]));
		return map;
	}
	@Override
	public Map<PropertyKey3, String> getPropertyValues() {
		Map<PropertyKey3, String> map = super.getPropertyValues();
		addBaseDescriptions(map);
		ReportExporter2.putFormatted(CoordSystemElement.SIZE, size, map);
		return map;
	}
	/**
	 * Writes the transform and then the size as a float, the order readFrom reads them back in.
	 * Failures are logged and swallowed, and the method returns normally either way.
	 */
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
	/**
	 * Nothing is applied until both the matrix and the size have been read; then a non-null matrix
	 * replaces the transform, and the box is activated and rebuilt. An exception is logged at
	 * debug level and yields false; tag and version are not used.
	 */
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
	/**
	 * External matrix sets take the snapping path.
	 */
	@Override
	public void setMatrix(Matrix4Double newMatrix) {
		applyMatrix(newMatrix, true);
	}
	/**
	 * Old derived values are read before matrix changes, so each change event carries the previous
	 * value. With fromEdit, the new matrix is snapped by the workspace with the mode code and
	 * assigned, the box is activated, and a MATRIX change fires with a copy of the old transform.
	 * Without a workspace nothing changes, bounds included.
	 */
	protected void applyMatrix(Matrix4Double newMatrix, boolean fromEdit) {
		if (getWorkspace() == null) {
			return;
		}
		Vector3Double euler = (Vector3Double) getValue(CoordSystemElement.CS_EULER_ANGLES);
		MutablePoint3d center = (MutablePoint3d) getValue(CoordSystemElement.CS_CENTER);
		Matrix4Double orientation = (Matrix4Double) getValue(CoordSystemElement.CS_MATRIX);
		matrix = newMatrix;
		// Outside the constructors, matrix is reassigned only here, so the inverse always follows
		// it.
		inverseMatrix = TransformUtil.inverse(matrix);
		if (mode == Folder.USER_DEFINED) {
			getWorkspace().recordRemoval(this, true, true);
		}
		fireDerivedChange(CoordSystemElement.CS_MATRIX, orientation);
		fireDerivedChange(CoordSystemElement.CS_XML, null);
		fireDerivedChange(CoordSystemElement.CS_EULER_ANGLES, euler);
		fireDerivedChange(CoordSystemElement.CS_CENTER, center);
		if (fromEdit) {
			Matrix4 oldTransform = new Matrix4(getTransform());
			Matrix4Double worldMatrix = newMatrix;
			Matrix4Double localMatrix = getWorkspace().snap(worldMatrix, mode.getCode());
			assignMatrix(localMatrix);
			active = true;
			fireDerivedChange(CenterKey.MATRIX, oldTransform);
		}
		updateBounds();
	}

	/**
	 * A null name falls back to the creator's name. The creator's inverse matrix is resolved by
	 * its parent under the creator's mode and inverted, then combined through
	 * TransformUtil.multiply with the offset from that parent to this box's document.
	 */
	public void initialize(NamedEntity creator, String name) {
		if (name == null) {
			name = creator.getName();
		}
		this.nodeName = name;
		Matrix4Double source = creator.getInverseMatrix();
		Folder sourceFolder = creator.getMode();
		PathKey srcStore = creator.getParent();
		Document3 targetDoc = getWorkspace();
		Matrix4Double srcWorld = srcStore.resolve(source, sourceFolder);
		Matrix4Double invSrc = TransformUtil.inverse(srcWorld);
		Matrix4Double offset = AppContext3.computeOffset(srcStore, targetDoc);
		applyTransform(TransformUtil.multiply(new Matrix4Double[]{offset, invSrc}));
	}

	/**
	 * Goes through super.setValue, so this class's setValue bookkeeping and derived events are
	 * skipped; resetToUserDefined fires them afterwards.
	 */
	protected void applyTransform(Matrix4Double source) {
		super.setValue(CenterKey.MATRIX, source, false);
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
		// Passing false makes applyMatrix skip its own snap and assignMatrix step, so a sync
		// leaves the item transform alone.
		applyMatrix(worldMatrix, false);
	}
	/**
	 * Captures the old derived values first, then switches to USER_DEFINED so the sync snaps with
	 * that mode's code, and fires the changes last.
	 */
	private void resetToUserDefined() {
		Vector3Double euler = (Vector3Double) getValue(CoordSystemElement.CS_EULER_ANGLES);
		MutablePoint3d p = (MutablePoint3d) getValue(CoordSystemElement.CS_CENTER);
		Matrix4Double orientation = (Matrix4Double) getValue(CoordSystemElement.CS_MATRIX);
		mode = Folder.USER_DEFINED;
		syncMatrix();
		fireDerivedChange(CoordSystemElement.CS_XML, null);
		fireDerivedChange(CoordSystemElement.CS_EULER_ANGLES, euler);
		fireDerivedChange(CoordSystemElement.CS_CENTER, p);
		fireDerivedChange(CoordSystemElement.CS_MATRIX, orientation);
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
	public PathKey getParentKey() {
		return getWorkspace();
	}
	@Override
	public void setParentKey(PathKey newParent) {
		// Any parent that is not a Document3, null included, is ignored.
		if (!(newParent instanceof Document3)) {
			return;
		}
		setDocument((Document3) newParent);
	}
	/**
	 * Appends every coordinate-system key after the inherited ones.
	 */
	@Override
	public Stream<PropertyKey3> getPropertyKeys() {
		Stream<PropertyKey3> base = super.getPropertyKeys();
		Stream<PropertyKey3> extra = Stream.of(CoordSystemElement.values());
		return Stream.concat(base, extra);
	}
	/**
	 * Every coordinate-system key is read-only when the item is. Otherwise the centre and Euler
	 * angles are disabled while the selected entity's name is nodeName, and the other keys stay
	 * enabled; non-coordinate keys defer to the superclass.
	 */
	@Override
	public AccessMode getState(PropertyKey3 key, Object object) {
		CoordSystemElement csKey = key.asType(CoordSystemElement.class);
		if (csKey != null) {
			AccessMode access = AccessMode.ENABLED;
			NamedEntity selected = SelectionManager.getInstance().getSelectionModel();
			boolean selectedThis = (selected != null) && (selected.getName() == nodeName);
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
		return super.getState(key, object);
	}
	/**
	 * CS_CENTER is the origin mapped through the current matrix, which is its translation, or the
	 * origin when there is no matrix. CS_MATRIX returns the stored field itself, and unknown keys
	 * are logged and give null.
	 */
	@Override
	public Object getValue(PropertyKey3 key) {
		CoordSystemElement csKey = key.asType(CoordSystemElement.class);
		if (csKey == null) {
			return super.getValue(key);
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
	/**
	 * For MATRIX, CENTER and EULER_ANGLES, the box is activated and the old derived centre and
	 * angles are captured before the superclass applies the value, so the follow-up events carry
	 * them. An unchanged value returns false with no events, and ROTATION resets the box to
	 * user-defined mode.
	 */
	@Override
	public boolean setValue(PropertyKey3 key, Object newValue, boolean isUndoable) {
		CoordSystemElement csKey = key.asType(CoordSystemElement.class);
		if (csKey == null) {
			Object oldCenter = null;
			Object oldEuler = null;
			if ((key == CenterKey.MATRIX) || (key == CenterKey.CENTER)
							|| (key == CenterKey.EULER_ANGLES)) {
				active = true;
				oldCenter = getValue(CoordSystemElement.CS_CENTER);
				oldEuler = getValue(CoordSystemElement.CS_EULER_ANGLES);
			}
			boolean changed = super.setValue(key, newValue, isUndoable);
			if (!changed) {
				return false;
			}
			if (key == CenterKey.ROTATION) {
				resetToUserDefined();
			}
			if ((key == CenterKey.CENTER) || (key == CenterKey.MATRIX)) {
				fireDerivedChange(CoordSystemElement.CS_CENTER, oldCenter);
				fireDerivedChange(CoordSystemElement.CS_XML, null);
			}
			if ((key == CenterKey.EULER_ANGLES) || (key == CenterKey.MATRIX)
							|| (key == CenterKey.ROTATION)) {
				fireDerivedChange(CoordSystemElement.CS_EULER_ANGLES, oldEuler);
				fireDerivedChange(CoordSystemElement.CS_XML, null);
			}
			return changed;
		}
		// A centre or angle is first mapped through the parent's matrix when it has one, then
		// applied to a copy of matrix. Bounds refresh, the workspace records the change and each
		// affected property fires with its old value. Wrong value types, CS_MATRIX and CS_XML
		// return false without changes.
		Object oldValue = getValue(key);
		Matrix4 oldMatrix;
		switch (csKey) {
			case CS_CENTER:
				if (newValue instanceof MutablePoint3d) {
					oldMatrix = new Matrix4(getTransform());
					MutablePoint3f oldTransformedCenter =
							(MutablePoint3f) getValue(CenterKey.CENTER);
					MutablePoint3d newCenter = (MutablePoint3d) newValue;
					Matrix4Double matrix = getParentKey().resolveMatrix(false);
					if (matrix != null) {
						matrix.transform(newCenter);
					}
					applyTranslation(new Vector3Double(newCenter), true);
					updateBounds();
					getWorkspace().recordRemoval(this, true, true);
					fireDerivedChange(CenterKey.CENTER, oldTransformedCenter);
					fireDerivedChange(CenterKey.MATRIX, oldMatrix);
					fireDerivedChange(CoordSystemElement.CS_XML, null);
				}
				else {
					return false;
				}
				break;
			case CS_EULER_ANGLES:
				if (newValue instanceof Vector3Double) {
					oldMatrix = new Matrix4(getTransform());
					Vector3Double oldEuler = (Vector3Double) getValue(CenterKey.EULER_ANGLES);
					Vector3Float oldixAxis = (Vector3Float) getValue(CenterKey.AXISX);
					Vector3Float oldixAxis1 = (Vector3Float) getValue(CenterKey.AXISY);
					Vector3Float oldixAxis2 = (Vector3Float) getValue(CenterKey.AXISZ);
					Vector3Double newEuler = (Vector3Double) newValue;
					Matrix4Double matrix = getParentKey().resolveMatrix(false);
					if (matrix != null) {
						matrix.transform(newEuler);
					}
					applyRotation(newEuler);
					updateBounds();
					getWorkspace().recordRemoval(this, true, true);
					fireDerivedChange(CoordSystemElement.CS_XML, null);
					fireDerivedChange(CenterKey.EULER_ANGLES, oldEuler);
					fireDerivedChange(CenterKey.MATRIX, oldMatrix);
					fireDerivedChange(CenterKey.AXISX, oldixAxis);
					fireDerivedChange(CenterKey.AXISY, oldixAxis1);
					fireDerivedChange(CenterKey.AXISZ, oldixAxis2);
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
		// The key's own change fires last, after the derived ones, with undoability taken from the
		// caller.
		firePropertyChange(key, oldValue, true, isUndoable, isUndoable);
		return true;
	}
	@Override
	public void setTransform(Matrix4 transform) {
		super.setTransform(transform);
		active = true;
	}
	/**
	 * Replaces only the translation of a copy, keeping its rotation, and passes fromEdit through;
	 * applyRotation always passes true.
	 */
	private void applyTranslation(Vector3Double translation, boolean fromEdit) {
		if (getWorkspace() == null) {
			return;
		}
		Matrix4Double matrix = new Matrix4Double(this.matrix);
		matrix.setTranslation(translation);
		applyMatrix(matrix, fromEdit);
	}
	/**
	 * Reads the stored matrix, whereas CS_EULER_ANGLES is derived from getCurrentMatrix.
	 */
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
		setValue(AttributeKey.COMMENT, comment, false);
	}
	@Override
	public String getComment() {
		return (String) getValue(AttributeKey.COMMENT);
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
	/** The first group of the box's data set: the start of the chain of groups the box is checked against. */
	public Item3 getFirstItem() {
		// Null when the box has no data set.
		DataSet set = getDataSet();
		return set != null ? set.getRoot() : null;
	}
}
