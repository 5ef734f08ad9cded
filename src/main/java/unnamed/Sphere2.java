/*
 * Models a sphere solid in a 3D document whose radius and position drive its bounds, area, volume,
 * triangle mesh, hit tests, point sampling and report text. A sphere is built interactively in
 * stages: the first drag places the centre, the next sets the radius from a pick ray, and later
 * handle clicks or motion move the centre or resize it. When editMode equals strings[24],
 * startEditing wires a ConstraintProgressListener, a PeriodicUpdater and a toolkit-wide AWT
 * listener, and stopEditing tears them down on release or attach. Area and volume are exposed as
 * MeasureKey properties, and only volume can be written, which sets the radius. All labels and
 * property keys are read by index from the strings table that the static initializer fills.
 */
package unnamed;

import java.util.Arrays;

import filter.IsolationFilter;
import filter.IsolationMode;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Point3;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Works on radius, sized, margin and pickPhase, which are inherited because this class does not
 * declare them.
 */
public class Sphere2 extends SolidBase implements Behavior {
	/**
	 * Returned by getTypeId.
	 */
	public static final int TYPE_ID = 3408;
	/**
	 * Compared with pickPhase in onPress to decide whether a press counts as a change.
	 */
	private static final int MODE_TWO = 2;
	/**
	 * Seed for the XOR of the first block in the static initializer.
	 */
	private static final int MASK_32 = 0x20;
	/**
	 * Fixed counts that both the normal and the export getters report, whatever the radius or mesh
	 * divisions.
	 */
	private static final int SIZE_A = 2112;
	private static final int SIZE_B = 2048;
	@Deprecated
	public static final String TEXT_A;
	@Deprecated
	public static final String TEXT_B;
	@Deprecated
	public static final String TEXT_C;
	@Deprecated
	public static final String TEXT_D;
	@Deprecated
	public static final String TEXT_E;
	@Deprecated
	public static final String TEXT_F;
	/**
	 * The strings table and these aliases are assigned once, in the static block below.
	 */
	private static final String TEXT_G;
	private static final String TEXT_H;
	private static final String TEXT_I;
	private static final String strings[];
	/**
	 * Passed to dragHandler.enqueue on each startEditing and cleared with
	 * SpatialTile.invalidateAll in stopEditing.
	 */
	Map<SpatialTile, SpatialTile> constraintMap = new HashMap<>();
	/**
	 * Registered with the AWT toolkit in startEditing and removed in stopEditing.
	 */
	protected AWTEventListener toolkitListener;
	/**
	 * Built only while null, and the listener wiring happens only then; stopEditing shuts it down
	 * but leaves the field set.
	 */
	protected PeriodicUpdater dragHandler;
	/**
	 * Set to null by stopEditing; paint checks it before drawing the progress arc.
	 */
	private ConstraintProgressListener dragListener;
	/**
	 * Set from properties in applyProperties and compared with strings[24] and strings[15] to
	 * switch editing and painting behaviour.
	 */
	private String editMode;
	/**
	 * Creation step: 0 before the centre is placed, 1 after it, 2 once a radius is picked.
	 * processMotion only accepts handles below this value.
	 */
	private int stage = 0;
	
	/**
	 * Leaves the context and document unset.
	 */
	public Sphere2() {
	}
	
	@Override
	public int getVertexCount() {
		return SIZE_A;
	}
	
	@Override
	public int getFaceCount() {
		return SIZE_B;
	}
	
	@Override
	public int getExportVertexCount() {
		return SIZE_A;
	}
	
	@Override
	public int getExportFaceCount() {
		return SIZE_B;
	}
	
	@Override
	public int getTypeId() {
		return TYPE_ID;
	}
	
	public Sphere2(AppContext context, Document3 document) {
		super(context, document);
	}
	
	@Override
	public Stream<PropertyKey3> getPropertyKeys() {
		// Every MeasureKey constant follows the superclass keys.
		return Stream.concat(super.getPropertyKeys(), Stream.of(MeasureKey.values()));
	}
	
	@Override
	public int getPropertyCount() {
		// A fixed number that is not derived from getPropertyKeys.
		return 9;
	}
	
	@Override
	public Map<PropertyKey3, String> getPropertyNames() {
		// SphereProperty.AREA and MeasureKey.AREA get separate labels from different table
		// entries.
		Map<PropertyKey3, String> m = super.getPropertyNames();
		m.put(SphereProperty.AREA, Messages.format(strings[43]));
		m.put(MeasureKey.AREA, Messages.format(strings[40]));
		m.put(MeasureKey.VOLUME, Messages.format(strings[13]));
		return m;
	}
	
	@Override
	public Map<PropertyKey3, String> getPropertyValues() {
		Map<PropertyKey3, String> mp = super.getPropertyValues();
		addKeys(mp, new PropertyKey3[] {SphereProperty.AREA, MeasureKey.VOLUME});
		addDescription(MeasureKey.VOLUME, mp);
		return mp;
	}
	
	@Override
	public boolean isSized() {
		// A zero radius counts as unsized even when the sized flag is set.
		return sized && !(radius == 0);
	}
	
	/**
	 * Callback handed to ConstraintProgressListener in startEditing. It only rebuilds through
	 * refresh and reports an appearance change.
	 */
	private void onRadiusChanged(double radius) {
		refresh();
		notifyChange(ChangeType.APPEARANCE_MODIFIED, true);
	}
	
	/**
	 * Mirrors the size of a ChangeResult box into a child Item2 kept under property strings[31],
	 * creating and storing that item on the first call so later calls reuse it.
	 */
	private void syncFromItem(ChangeResult box) {
		int sa[] = VoxelGrid.getSharedArray();
		Item2 item;
		if (box == null || !box.isSized()) {
			return;
		}
		Frame2 f = box.getFrame();
		double w = (box.getWidth(false));
		double h = (box.getHeight(false));
		double d = (box.getDepth(false));
		if (PeriodicUpdater.verbose) {
			LogHolder.instance.info(strings[54] + w + strings[30] + h + strings[26] + d);
		}
		// The new frame keeps the box origin and uses the box normal and the flipped up vector as
		// its axes.
		Frame2 ff = new Frame2();
		ff.setOrigin((Tuple3d) f.getOrigin());
		Vector3Double n = f.getNormal();
		Vector3Double u = f.getUp();
		u.negate();
		ff.setAxes(n, u, false, false);
		if (getPropertyBag().getObject(strings[31]) instanceof Item2) {
			item = (Item2) getPropertyBag().getObject(strings[31]);
		} else {
			item = ChangeResult.create(ff, getDocument(), w, h, d, "", getCategory(), false, false, getAnchorA(), getAnchorB(), getAnchorC());
			item.build();
			setProperty(strings[31], item, false);
		}
		if (item instanceof ChangeResult) {
			ChangeResult r = (ChangeResult) item;
			// The extents are centred on the frame origin: a width of 4 gives -2 to 2 along that
			// axis.
			r.configure(ff, (-0.5 * w), (-0.5 * h), (-0.5 * d), (0.5 * w), (0.5 * h), (0.5 * d));
			if (sa != null) {
				Log.LOG.debug(strings[11]);
			}
		} else {
			Log.LOG.debug(strings[11]);
		}
		// Bounds are recomputed before refresh so the rebuilt item uses the new extents, then
		// listeners hear a structure change.
		item.updateBounds();
		item.refresh();
		notifyChange(ChangeType.STRUCTURE_MODIFIED, true);
	}
	
	@Override
	public void updateBounds() {
		// Both bounding boxes are replaced on every call, so a sphere that turns unsized is left
		// with fresh, empty bounds.
		setTransformState(getTransformState());
		localBounds = new BoundingBox2();
		worldBounds = new BoundingBox2();
		// A zero radius is replaced by Config.MIN_RADIUS before the margin is computed, so the
		// margin is never zero from this path.
		if (radius == 0) {
			radius = (float) Config.MIN_RADIUS;
		}
		// Provisional margin: scale 1 and radius 2 give 2.2. It stays this value when the sphere
		// is unsized.
		margin = (1.1f * getScale() * radius);
		if (!isSized()) {
			return;
		}
		// Local bounds form a cube of side 2r around the origin, and world bounds form one around
		// the position.
		localBounds.include(-radius, -radius, -radius);
		localBounds.include(radius, radius, radius);
		MutablePoint3f v = getPosition();
		double px = v.x;
		double py = v.y;
		double pz = v.z;
		float r = getRadius(false);
		worldBounds.include(px - r, py - r, pz - r);
		worldBounds.include(px + r, py + r, pz + r);
		if (worldBounds.isValid()) {
			// For the local cube every size is 2r, so this is 1.1 × scale × 2r: radius 2 at scale
			// 1 gives 4.4.
			margin = 1.1f * getScale() * (float) Math.min(localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
		}
		updateDerived();
	}
	
	@Override
	@Deprecated
	public boolean applyProperties(String value) {
		int sa[] = VoxelGrid.getSharedArray();
		// Null or empty text, and text that yields no store, count as success with nothing
		// changed.
		if (value == null || "".equals(value)) {
			return true;
		}
		PropertyStore store = GroupFactory.fromText(value);
		boolean known = true;
		if (store == null) {
			return true;
		}
		for (Object item : store.entrySet()) {
			Map.Entry entry = (Map.Entry) item;
			String key = (String) entry.getKey();
			value = (String) entry.getValue();
			String lowerKey = key.toLowerCase();
			// with a shared array present the matching branches fall through
			boolean matched = false;
			if (strings[8].equals(lowerKey)) {
				// Float.parseFloat throws NumberFormatException on text that is not a number.
				radius = Float.parseFloat(value);
				matched = true;
				if (sa == null) {
					continue;
				}
			}
			if (matched || strings[7].equals(lowerKey)) {
				// Expects three space-separated numbers, swaps the last two and negates the first:
				// "1 2 3" gives setCenter(-1, 3, 2). Fewer than three parts throws
				// ArrayIndexOutOfBoundsException.
				String parts[] = value.split(" ");
				float x = -Float.parseFloat(parts[0].trim());
				float y = Float.parseFloat(parts[2].trim());
				float z = Float.parseFloat(parts[1].trim());
				setCenter(x, y, z, false);
				matched = true;
				if (sa == null) {
					continue;
				}
			}
			if (matched || strings[12].equals(lowerKey)) {
				editMode = value;
				if (sa == null) {
					continue;
				}
			}
			// A key that no branch consumed marks the result false, and the loop goes on.
			known = false;
		}
		// Applied once after all entries, so the order of keys in the text does not matter for the
		// final rebuild.
		refresh();
		updateBounds();
		return known;
	}
	
	@Override
	public AccessMode getState(PropertyKey3 key, Object value) {
		MeasureKey sphereAtt = key.asType(MeasureKey.class);
		if (sphereAtt == null) {
			return super.getState(key, value);
		}
		AccessMode access = isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
		switch (sphereAtt) {
			case AREA:
				return AccessMode.READ_ONLY;
			case VOLUME:
				return access;
			default:
				// Reached only by a MeasureKey constant not handled above; it is logged and
				// treated as read-only.
				Log.LOG.error(strings[19] + this.getClass().getSimpleName() + strings[52] + key + "");
				return AccessMode.READ_ONLY;
		}
	}
	
	@Override
	public Object getValue(PropertyKey3 key) {
		MeasureKey sphereAtt = key.asType(MeasureKey.class);
		if (sphereAtt == null) {
			return super.getValue(key);
		}
		boolean scaled = false;
		switch (sphereAtt) {
			case AREA:
				return new Measure<>(SquareMetreUnit.PIVOT, getArea(scaled));
			case VOLUME:
				return new Measure<>(CubicMetreUnit.PIVOT, getVolume(scaled));
			default:
				Log.LOG.error(strings[10] + this.getClass().getSimpleName() + strings[47] + key + "");
				return null;
		}
	}
	
	@Override
	public boolean setValue(PropertyKey3 key, Object object, boolean override) {
		int sa[] = VoxelGrid.getSharedArray();
		MeasureKey sphereAtt = key.asType(MeasureKey.class);
		if (sphereAtt == null) {
			return super.setValue(key, object, override);
		}
		Object old = getValue(key);
		switch (sphereAtt) {
			case AREA:
				return false;
			case VOLUME:
				if (!(object instanceof Measure)) {
					return false;
				}
				Measure<?> m = (Measure<?>) object;
				if (!m.has(Category2.VOLUME)) {
					return false;
				}
				// radius of a sphere with the given volume
				setRadius(Math.pow(m.get(CubicMetreUnit.METRE3).doubleValue() / 4.1887902047863905, 1.0 / 3.0), override);
				if (sa == null) {
					// The change event carries the value read before the radius was set.
					firePropertyChange(key, old, true, override, override);
					return true;
				}
				return false;
			default:
				Log.LOG.error(strings[10] + this.getClass().getSimpleName() + strings[28] + key + "");
				return false;
		}
	}
	
	@Override
	public void setRadius(double radius, boolean scaled) {
		// Negative input is made positive, then raised to at least half of Config.MIN_RADIUS: -3
		// becomes 3.
		if (radius < 0) {
			radius = -radius;
		}
		if (radius < Config.MIN_RADIUS / 2) {
			radius = Config.MIN_RADIUS / 2;
		}
		Measure<?> ma = new Measure<>(SquareMetreUnit.METRE2, getArea(false));
		Measure<?> mv = new Measure<>(CubicMetreUnit.METRE3, getVolume(false));
		super.setRadius(radius, scaled);
		setMeasure(MeasureKey.AREA, ma);
		setMeasure(MeasureKey.VOLUME, mv);
	}
	
	/**
	 * Returns 0 when unsized. With scaled set, the area is divided by scale squared, so scale 2
	 * divides it by 4.
	 */
	public double getArea(boolean scaled) {
		if (!isSized()) {
			return 0;
		}
		double value = getSurfaceArea();
		if (scaled) {
			value /= getScale() * getScale();
		}
		return value;
	}
	
	/**
	 * 4πr² with the unscaled radius: r = 1 gives 12.566. Returns -1 when unsized, unlike getArea's
	 * 0.
	 */
	public double getSurfaceArea() {
		if (!isSized()) {
			return -1;
		}
		double r = getRadius(false);
		return 12.566370614359172 * r * r;
	}
	
	/**
	 * Returns 0 when unsized. The value is divided by the cube of getScale(): scale 2 divides it
	 * by 8.
	 */
	public double getVolume(boolean scaled) {
		if (!isSized()) {
			return 0;
		}
		double value = getVolumeValue();
		value /= getScale() * getScale() * getScale();
		return value;
	}
	
	@Override
	public double getVolumeValue() {
		if (!isSized()) {
			return -1;
		}
		double r = getRadius(false);
		return 12.566370614359172 * r * r * r / 3.0;
	}
	
	/**
	 * Moves to the new point and records the previous position as the CENTER anchor. Returns false
	 * on null and changes nothing.
	 */
	public boolean placeAt(MutablePoint3d value) {
		if (value == null) {
			return false;
		}
		MutablePoint3f oc = getPosition();
		setPosition(value);
		setAnchor(CenterKey.CENTER, oc);
		return true;
	}
	
	@Override
	public void onDrag(ConstraintHelper snap, GameHost host, MutablePoint3d value, Vector3Double direction, Attribute handle, boolean create) {
		MutablePoint3d local = PathKey.toLocal(value, getDocument());
		int sa[] = VoxelGrid.getSharedArray();
		Log.LOG.debug(strings[17]);
		if (stage == 0) {
			placeAt(local);
			stage++;
			if (sa == null) {
				return;
			}
		}
		if (stage == 1) {
			// The world-space point is projected to screen pixels because adjustRadiusFromPick
			// builds its ray from screen coordinates.
			MutablePoint2d pt = host.project((Tuple3Distance) value);
			adjustRadiusFromPick(host, (int) pt.x, (int) pt.y);
			stage++;
			refresh();
		}
	}
	
	@Override
	public void processMotion(ConstraintHelper snap, GameHost host, MutablePoint3d value, int selectedHandle, Attribute handle, boolean create) {
		int sa[] = VoxelGrid.getSharedArray();
		if (selectedHandle == -1 || selectedHandle >= getStage() || value == null) {
			return;
		}
		MutablePoint3d local = PathKey.toLocal(value, getDocument());
		boolean changed = false;
		if (selectedHandle == 0) {
			placeAt(local);
			changed = true;
		}
		if (selectedHandle == 1) {
			MutablePoint2d pt = host.project((Tuple3Distance) value);
			adjustRadiusFromPick(host, (int) pt.x, (int) pt.y);
			changed = true;
		}
		if (changed) {
			refresh();
			// In the strings[24] mode each change re-queues the sized sphere for constraint
			// editing.
			if (strings[24].equals(editMode) && isSized()) {
				startEditing(false);
			}
		}
	}
	
	/**
	 * Needs a view from the document bounds and a sized sphere. The first call wires the listener
	 * and AWT hooks, and every call queues a job with the current centre, radius, clamped scale,
	 * tolerance, constraint flags and constraintMap.
	 */
	final void startEditing(boolean create) {
		Bounds2 b = getDocument().getBounds();
		GameHost view = b != null ? b.getView() : null;
		if (view == null || !isSized()) {
			return;
		}
		Consumer<Double> dragRadius;
		Consumer<ChangeResult> action;
		NamedEntity selection = SelectionManager.getInstance().getSelectionModel();
		if (dragHandler == null) {
			dragHandler = new PeriodicUpdater();
			dragRadius = radius -> onRadiusChanged(radius);
			action = change -> syncFromItem(change);
			dragListener = new ConstraintProgressListener(this, dragRadius, action);
			// The same listener is registered with both ConstraintHelper and the updater, so
			// stopEditing must remove it from ConstraintHelper as well as shutting the updater
			// down.
			ConstraintHelper.getInstance().addListener(dragListener);
			dragHandler.addListener(dragListener);
			// Turns on X and Y constraints, then tells the app context that the edit constraints
			// changed.
			ConstraintHelper.getInstance().setConstrainedY(true);
			ConstraintHelper.getInstance().setConstrainedX(true);
			if (AppContext.getInstance() != null)
				AppContext.getInstance().fire(ChangeType2.EDIT_CONSTRAINTS_CHANGED, null);
			toolkitListener = new ZoomMouseListener(this, selection);
			// A toolkit listener sees wheel, button and motion events from every AWT component, so
			// it stays active until stopEditing removes it.
			Toolkit.getDefaultToolkit().addAWTEventListener(toolkitListener, AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		}
		System.out.println(strings[50]);
		// A new point is built from the position for the queued job.
		dragHandler.enqueue(new MutablePoint3d(getPosition()), getRadius(false), PeriodicUpdater.clampScale(getRadius(false)),
				Config.DRAG_TOLERANCE, getDocument(), selection, ConstraintHelper.getInstance().getConstraintFlags(), constraintMap, create);
	}
	
	@Override
	public void attach(Object value, InfoList params) {
		stopEditing();
	}
	
	@Override
	public boolean onRelease() {
		stopEditing();
		return super.onRelease();
	}
	
	/**
	 * Does anything only in the strings[24] mode. It fires the release event, invalidates the
	 * constraint tiles, and, if editing was set up, detaches the listener, shuts the updater down
	 * and removes the AWT hook.
	 */
	private void stopEditing() {
		if (strings[24].equals(editMode)) {
			if (AppContext.getInstance() != null)
				AppContext.getInstance().fire(ChangeType2.RELEASE_EDIT_CONSTRAINTS, null);
			SpatialTile.invalidateAll(constraintMap);
			if (dragHandler != null) {
				ConstraintHelper.getInstance().removeListener(dragListener);
				dragHandler.shutdown();
				Toolkit.getDefaultToolkit().removeAWTEventListener(toolkitListener);
				dragListener = null;
			}
		}
	}
	
	@Override
	public MutablePoint3f getHandle(int selectedHandle, boolean scaled) {
		if (!isSized()) {
			return null;
		}
		if (selectedHandle == 0) {
			return scaled ? new MutablePoint3f() : getPosition();
		} else if (selectedHandle == 1) {
			return null;
		}
		return getVertex(selectedHandle - 2, scaled);
	}
	
	/**
	 * Corners of the cube of half-size r: 0–3 go round the z = -r face starting at (-r,-r), and
	 * 4–7 go round z = +r in the same order. Any other index gives the origin. The sphere matrix
	 * is applied unless scaled is set or there is no matrix.
	 */
	private MutablePoint3f getVertex(int selectedHandle, boolean scaled) {
		Matrix4Double l = getMatrix();
		int sa[] = VoxelGrid.getSharedArray();
		float r = radius;
		MutablePoint3f value = new MutablePoint3f();
		if (selectedHandle == 0) {
			value.set(-r, -r, -r);
		}
		if (selectedHandle == 1) {
			value.set(r, -r, -r);
		}
		if (selectedHandle == 2) {
			value.set(r, r, -r);
		}
		if (selectedHandle == 3) {
			value.set(-r, r, -r);
		}
		if (selectedHandle == 4) {
			value.set(-r, -r, r);
		}
		if (selectedHandle == 5) {
			value.set(r, -r, r);
		}
		if (selectedHandle == 6) {
			value.set(r, r, r);
		}
		if (selectedHandle == 7) {
			value.set(-r, r, r);
		}
		if (!scaled && l != null)
			l.transform(value);
		return value;
	}
	
	/**
	 * The four corners of the z = -r face for axis 0, otherwise z = +r, in the same order as
	 * getVertex 0–3 and 4–7, so a list index plus an offset gives a handle number.
	 */
	private List<MutablePoint3f> getFaceVertices(int axis, boolean scaled) {
		Matrix4Double l = getMatrix();
		float r = radius;
		float sign = axis == 0 ? -1 : 1;
		MutablePoint3f p = new MutablePoint3f();
		List<MutablePoint3f> list = new ArrayList<>();
		
		p = new MutablePoint3f(-r, -r, sign * r);
		if (!scaled && l != null)
			l.transform(p);
		list.add(p);
		
		p = new MutablePoint3f(r, -r, sign * r);
		if (!scaled && l != null)
			l.transform(p);
		list.add(p);
		
		p = new MutablePoint3f(r, r, sign * r);
		if (!scaled && l != null)
			l.transform(p);
		list.add(p);
		
		p = new MutablePoint3f(-r, r, sign * r);
		if (!scaled && l != null)
			l.transform(p);
		list.add(p);
		
		return list;
	}
	
	@Override
	public float getMaxExtent() {
		return getRadius(true);
	}
	
	@Override
	public Object buildPartList() {
		List list = new ArrayList<>();
		if (!strings[24].equals(editMode)) {
			list = GeometryUtil.concat(list, GeometryUtil.wrap(strings[48]));
		}
		return list;
	}
	
	@Override
	public BranchGroup createBranchGroup(GameHost host) {
		int sa[] = VoxelGrid.getSharedArray();
		BranchGroup bg;
		Object result;
		if (host != null && (result = getPropertyBag().getObject(strings[42])) instanceof Item2) {
			Item2 item = (Item2) result;
			if (sa == null) {
				Matrix4 itemMatrix = item.getLocalMatrix();
				Matrix4 inv = TransformUtil.invert(getLocalMatrix());
				Matrix4 l = TransformUtil.multiply(new Matrix4[] {inv, itemMatrix});
				bg = new BranchGroup();
				TransformGroup tg = SceneNodes.createTransformGroupFrom(l, false);
				tg.setUserData(this);
				bg.addChild(tg);
				Object geometry = item.getGeometry();
				if (geometry != null) {
					Shape3D geom = new Shape3D();
					GeometryUtil.setGeometry(geom, geometry);
					// Java 3D capabilities must be set before the node goes live, so that its
					// geometry and appearance can be replaced later.
					geom.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
					geom.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
					geom.setUserData(this);
					geom.setPickable(isPickable());
					geom.setAppearance(createAppearance(host));
					tg.addChild(geom);
				}
				return bg;
			}
		}
		return null;
	}
	
	@Override
	public void paint(GameHost host, Graphics2D g2) {
		SelectionManager selectionManager = SelectionManager.getInstance();
		boolean selected = checkSelection(host.getCanvas(), false, true);
		Color selectedHandleColor = GameHost.colorFor(Colors.SELECTED_VERTEX, "", getColor(), null, host);
		Color handleStroke = Color.DARK_GRAY;
		Color handleColor, handleFill;
		int sa[] = VoxelGrid.getSharedArray();
		Color fillStyle = GameHost.colorFor(Colors.UNSELECTED, "", getColor(), null, host);
		MutablePoint3d pw;
		ConstraintHelper snap = ConstraintHelper.getInstance();
		String label;
		Document3 document = getDocument();
		// The labelled block lets the early exits skip the handle drawing but still paint bounds
		// and overlay.
		drawing: {
			if (isVisible() && isSized()) {
				// In the strings[15] mode the centre-to-cursor arrow and the progress arc are
				// drawn, and only when a child item exists and the cursor is known.
				if (strings[15].equals(editMode)) {
					Point2D cursor = host.getCanvas().getCursorPoint();
					if (!(getPropertyBag().getObject(strings[31]) instanceof Item2) || cursor == null) {
						break drawing;
					}
					// dashed line from the centre towards the cursor
					MutablePoint3d target = Geometry2.intersect((Tuple3Distance) host.getRay(null),
							(Vector3Base) host.unproject((int) cursor.getX(), (int) cursor.getY(), null));
					MutablePoint3d pv = PathKey.toWorld(getPosition(), getDocument());
					Color arrowColor = Color.ORANGE;
					// A 2-pixel dashed stroke, 5 on and 5 off.
					BasicStroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, new float[] {5.0f}, 0.0f);
					Painter.drawArrow(pv.x, pv.y, pv.z,
							target.x, target.y, target.z,
							false, false, 0, false,
							true,
							arrowColor, arrowColor, null, stroke,
							null, null, host, g2);
					if (dragHandler == null || !dragHandler.isRunning() || dragListener == null) {
						break drawing;
					}
					// The arc sweep is the normalized progress times 2π: 0.25 draws a quarter
					// turn, with radius 20.
					Painter.drawArc(cursor, 20.0, dragHandler.normalize(dragListener.getCurrent()) * 6.283185307179586, Color.GREEN, host, g2);
					if (sa == null) {
						break drawing;
					}
				}
				handleColor = handleStroke;
				handleFill = Color.WHITE;
				if (selected) {
					handleFill = getColor();
					handleColor = selectedHandleColor;
				}
				// Corner handles are drawn only while snapping is off. i*4+j+2 matches the handle
				// numbers from getHandle, and the selected one is drawn at size 12 instead of 6.
				if (!snap.snapEnabled) {
					for (int i = 0; i < 2; i++) {
						for (int j = 0; j < 4; j++) {
							pw = PathKey.toWorld(getVertex(i * 4 + j, false), document);
							if (i * 4 + j + 2 == getSelectedIndex()) {
								Painter.drawPoint(pw, 12, host, g2, handleFill, handleColor, true, true, HandleStyle.ACTIVE);
								continue;
							}
							Painter.drawPoint(pw, 6, host, g2, handleFill, handleColor, true, true, HandleStyle.NORMAL);
							if (sa != null)
								Painter.drawPoint(pw, 12, host, g2, handleFill, handleColor, true, true, HandleStyle.ACTIVE);
						}
					}
				}
				pw = PathKey.toWorld(getPosition(), document);
				Painter.drawPoint(pw, 3, host, g2, handleStroke, fillStyle, true, true, HandleStyle.NORMAL);
				// When a corner handle (index above 1) is selected, a label with the diameter 2r
				// is shown to three decimals.
				if (getSelectedIndex() > 1) {
					label = Painter.label(pw, null, selectionManager.getSelectionModel());
					String title = strings[41] + label + strings[32];
					String diameter = StringUtil.format((double) (2.0f * getRadius(false)), 3, 0);
					Painter.drawText(pw, title + strings[25] + diameter, true, true, null, null, 0, 0, 5, null, host, g2, true);
				}
			}
		}
		// Outside the block, so bounds and overlay are painted even for hidden or unsized spheres.
		if (Item2.showBounds) {
			paintBounds(host, g2);
		}
		paintOverlay(host, g2);
	}
	
	@Override
	public void loadProperties(List<String> atts, InfoList params) {
		int sa[] = VoxelGrid.getSharedArray();
		setMatrix(TransformUtil.identity());
		boolean preset = false;
		for (String a : atts) {
			String sub[] = a.split(strings[16]);
			a = sub[0];
			String value;
			if (sub.length == 2) {
				value = sub[1];
				if (sa != null)
					value = "";
			} else {
				value = "";
			}
			// with a shared array present the matching branches fall through
			boolean readPosition = strings[21].equals(a);
			if (strings[44].equals(a)) {
				// A blank value sets preset, which later makes the position read without the
				// context parameter.
				preset = "".equals(value.trim());
				if (sa == null) {
					continue;
				}
			}
			if (strings[44].equals(a) || strings[53].equals(a)) {
				// Parses the trimmed value; an empty or non-numeric value throws
				// NumberFormatException.
				radius = Float.parseFloat(value.trim());
				if (sa == null) {
					continue;
				}
				readPosition = true;
			}
			if (readPosition) {
				setPosition(ModelSerializer.read(value, preset ? null : params.get(contextKey)));
			}
		}
		// Bounds are recomputed once after all entries, then the sphere is marked dirty.
		updateBounds();
		markDirty(true);
	}
	
	@Override
	public List<String> getInfoLines() {
		List<String> atts = new ArrayList<>();
		atts.add(strings[56]);
		float radius = getRadius(false);
		atts.add(strings[36] + radius);
		MutablePoint3f pos = getPosition();
		String m = ModelSerializer.write(pos != null ? pos : new MutablePoint3f());
		atts.add(strings[22] + m);
		return atts;
	}
	
	@Override
	public void create() {
		super.create();
		Object result = getPropertyBag().getObject(strings[31]);
		if (!(!(result instanceof Item2))) {
			Item2 ts = (Item2) result;
			removeProperty(strings[9], false);
			removeProperty(strings[31], false);
			ts.setCreated(new Date());
			ts.setName(ts.getName(), false);
			ts.setType(strings[31], false);
			AppContext context = getAppContext();
			if (context != null) {
				ts.setProject(context.getProject());
			}
			ts.setCategory(getCategory());
			if (getDocument() != null && getScene() != null) {
				ts.setPlacement(getScene().getSelected(true), null, getAnchorA(), getAnchorB(), getAnchorC(), false);
			}
			ts.setOffset(getOffset());
			ts.setMaterial(getMaterial(), false);
			if (getTemplate() != null) {
				ts.setTemplate(getTemplate(), true, false);
			}
			Item3 parent = getParentItem();
			if (parent == null) {
				parent = getScene().getRoot();
			}
			ts.build();
			ts.refresh();
			parent.getDispatcher().getListeners().fire(ChangeType.ITEM_ADDED, parent.getDispatcher(), false, ts);
			SelectionManager.getInstance().selectObject(ts);
			if (context != null)
				context.fire(ChangeType2.CREATE_ITEM, ts);
			if (context != null)
				context.register(this);
		}
	}
	
	@Override
	public int getStage() {
		return stage;
	}
	
	@Override
	public boolean isTransformable() {
		if (strings[24].equals(editMode) && isSized()) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean canSelect(ConstraintHelper snap, GameHost host) {
		return !sized;
	}
	
	@Override
	public boolean onPress(String type, ConstraintHelper snap, GameHost host, ClickEvent click, int x, int y, MutablePoint3d point, boolean create, Attribute handle) {
		boolean changed = false;
		if (pickPhase == MODE_TWO) {
			changed = true;
			if (strings[24].equals(editMode) && isSized()) {
				startEditing(false);
			}
		}
		return changed;
	}
	
	@Override
	public boolean onDragStart(ConstraintHelper snap, GameHost host, ClickEvent click, int x, int y, MutablePoint3d point, boolean create, Attribute handle) {
		boolean changed = false;
		Vector3Double eye = host.unproject(click.x, click.y, null);
		host.unproject(x, y, null);
		onDrag(snap, host, point, eye, handle, false);
		changed = true;
		updateBounds();
		return changed;
	}
	
	@Override
	public boolean onDragEnd(ConstraintHelper snap, GameHost host, ClickEvent click, int x, int y, MutablePoint3d point, boolean create, Attribute handle) {
		boolean changed = false;
		if (getStage() <= 1) {
			return false;
		}
		adjustRadiusFromPick(host, click.x, click.y);
		changed = true;
		updateBounds();
		refresh();
		if (strings[24].equals(editMode) && isSized()) {
			startEditing(false);
		}
		return changed;
	}
	
	@Override
	public boolean handleClick(ConstraintHelper snap, GameHost host, ClickEvent click, int x, int y, MutablePoint3d point, boolean create, Attribute handle) {
		boolean changed = false;
		int selHandle = getSelectedIndex();
		if (selHandle == -1)
			return false;
		if (selHandle == 1) {
			return false;
		}
		if (selHandle == 0 && point != null) {
			point = PathKey.toLocal(point, getDocument());
			setPosition(point);
			changed = true;
			updateBounds();
			return changed;
		}
		int vertex = selHandle >= 2 ? selHandle - 2 : 0;
		changed = tryEditRadius(snap, host, click, x, y, vertex);
		return changed;
	}
	
	/**
	 * Needs the snap store, and returns false without it. If no drag start is stored, the chosen
	 * corner and the scaled radius are stored as the start. The computed distance is used as a
	 * factor on the initial radius: 1.5 with an initial radius of 2 gives 3, and values of 0 or
	 * less change nothing.
	 */
	private boolean tryEditRadius(ConstraintHelper snap, GameHost host, ClickEvent click, int x, int y, int index) {
		PropertyStore store = snap != null ? snap.getStore() : null;
		if (store == null) {
			return false;
		}
		boolean changed;
		Document3 document = getDocument();
		MutablePoint3d start = (MutablePoint3d) store.getValue(strings[2]);
		float initR = store.getFloat(strings[46], 0f);
		if (start == null) {
			MutablePoint3f vertex = getVertex(index, false);
			start = new MutablePoint3d(vertex);
			store.put(strings[4], start);
			initR = getRadius(true);
			store.put(strings[18], initR);
		}
		float initR2 = initR;
		MutablePoint3d c = new MutablePoint3d(getPosition());
		double distance = GroupFactory.computeDistance(click.x, click.y, x, y, host, start, c, document);
		changed = false;
		if (distance > 0) {
			setRadius(distance * initR2, false);
			changed = true;
			firePropertyChange(SphereProperty.RADIUS, initR2, true, false, false);
		}
		return changed;
	}
	
	/**
	 * Builds a pick ray for pixel (x, y) from the camera and sets the radius to the distance from
	 * the centre to the closest point on that ray, then fires a RADIUS change carrying the
	 * previous scaled radius.
	 */
	private boolean adjustRadiusFromPick(GameHost host, int x, int y) {
		Vector3Double lineStart, lineDirection;
		MutablePoint3d lineEnd;
		MutablePoint3d pointOnLine;
		Document3 d = getDocument();
		MutablePoint3d pp = new MutablePoint3d();
		MutablePoint3d pp1 = new MutablePoint3d();
		Vector3Double r1 = new Vector3Double();
		Vector3Double r2 = new Vector3Double();
		host.getCamera(d).pickRay(x, y, 0, 0, d, pp, pp1, r1, r2);
		lineStart = new Vector3Double();
		lineEnd = new MutablePoint3d();
		lineDirection = new Vector3Double();
		host.fillRay(lineStart, lineEnd, lineDirection, d);
		// distance from the centre to the closest point on the pick ray
		MutablePoint3d c = new MutablePoint3d(getPosition());
		pointOnLine = Geometry2.closestPoint(c, lineStart, pp, r1);
		boolean changed = false;
		if (pointOnLine != null) {
			double o = getRadius(true);
			setRadius(Geometry2.distanceBetween((Tuple3Distance) c, (Tuple3Distance) pointOnLine), false);
			changed = true;
			firePropertyChange(SphereProperty.RADIUS, o, true, false, false);
		}
		return changed;
	}
	
	@Override
	public boolean contains(double x, double y, double z) {
		if (!isSized()) {
			return false;
		}
		MutablePoint3f c = getPosition();
		return PlaneIntersector.containsPoint(c.x, c.y, c.z, getRadius(false), x, y, z);
	}
	
	@Override
	public double distance(double x, double y, double z) {
		if (!isSized()) {
			return Double.MAX_VALUE;
		}
		Matrix4Double l = getInverseMatrix();
		double exact_d = Geometry2.pointDistance(TransformUtil.transformX(x, y, z, 1.0, l), TransformUtil.transformY(x, y, z, 1.0, l),
				TransformUtil.transformZ(x, y, z, 1.0, l), 0.0, 0.0, 0.0);
		return getScale() * (exact_d - radius);
	}
	
	@Override
	public IntersectionResult intersect(MutablePoint3d eye, Vector3Double direction) {
		if (!isSized()) {
			return null;
		}
		IntersectionResult result = PlaneIntersector.intersectRay(eye, direction, getCenterPoint(), getRadius(false));
		if (result == null)
			return null;
		// Hits carry the sphere colour as RGB, or 0 when no colour is set.
		result.setColor(getColor() != null ? getColor().getRGB() : 0);
		return result;
	}
	
	@Override
	public boolean intersects(BoundingBox2 box) {
		if (!isSized()) {
			return false;
		}
		MutablePoint3f c = getPosition();
		return PlaneIntersector.intersectsBox(box, c.getX(), c.getY(), c.getZ(), getRadius(false));
	}
	
	@Override
	public Containment classify(BoundingBox2 box) {
		// An unsized sphere is excluded from every box.
		if (!isSized()) {
			return Containment.EXCLUDED;
		}
		MutablePoint3f c = getPosition();
		return PlaneIntersector.classify(c.getX(), c.getY(), c.getZ(), getRadius(false), box);
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}
	
	@Override
	public String getTypeName() {
		return strings[45];
	}
	
	@Override
	public List<String> getReportLines(Matrix4Double addOffset, String unit, String defaultMaterial) {
		List<String> atts = new ArrayList<>();
		String diameter = ReportExporter2.formatScaled(2.0f * getRadius(false), addOffset);
		String r = ReportExporter2.formatScaled(getRadius(false), addOffset);
		String mat = StringUtil.isEmpty(getDescription()) ? StringUtil.isEmpty(defaultMaterial) ? "" : defaultMaterial : getDescription();
		mat = "" + StringUtil.normalize(mat);
		atts.add(strings[29] + unit + " " + mat);
		if (!StringUtil.isEmpty(getOffset())) {
			String offset = ReportExporter2.formatMetres(getOffset());
			atts.add(strings[33] + offset + "");
		}
		atts.add(strings[6]);
		// The position is formatted again for the second section of the report.
		String s1 = formatPosition(getPosition(), addOffset, null);
		atts.add(strings[3] + s1);
		atts.add(strings[27] + diameter);
		atts.add(strings[39] + r);
		atts.add(strings[34]);
		String s2 = formatPosition(getPosition(), addOffset, null);
		atts.add(strings[14] + s2);
		atts.add(strings[0]);
		atts.add(strings[51] + diameter);
		atts.add(strings[35] + r);
		atts.add(strings[38]);
		return atts;
	}
	
	@Override
	public int findNearestInRange(int screenX, int screenY, GameHost host, MutablePoint3d eye, double radius) {
		if (!isSized()) {
			return -1;
		}
		double distance = Double.POSITIVE_INFINITY;
		int face = -1;
		Pair<Integer, Double> r = IndexHit.pick(screenX, screenY, getFaceVertices(0, false), null, host, radius);
		if (r != null && r.getValue() < distance) {
			distance = r.getValue();
			face = 2 + r.getKey();
		}
		Pair<Integer, Double> r2 = IndexHit.pick(screenX, screenY, getFaceVertices(1, false), null, host, radius);
		if (r2 != null && r2.getValue() < distance) {
			distance = r2.getValue();
			face = 2 + r2.getKey() + 4;
		}
		return face;
	}
	
	@Override
	public Mesh createMesh() {
		return createGeometry(3);
	}
	
	/** The sphere's centre when the point lies in the sphere (on its surface included); else none. */
	public List<Point3> findNearby(Point3 center) {
		List<Point3> result = new ArrayList<>();
		if (center != null && isSized() && contains(center.x, center.y, center.z)) {
			result.add(new Point3(getCenterPoint()));
		}
		return result;
	}

	/** The vertices of the sphere's triangle mesh (see {@link #createMesh()}), placed by the sphere's matrix. */
	public MutablePoint3f[] getVertices() {
		Mesh mesh = createMesh();
		MutablePoint3f[] result = new MutablePoint3f[mesh.vertices == null ? 0 : mesh.vertices.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new MutablePoint3f(mesh.vertices[i]);
		}
		return result;
	}

	/**
	 * The corner indices of the triangles of the sphere's mesh into {@link #getVertices()}, three a
	 * triangle (faces of more corners are split into fans); with {@code reversed} each triangle is
	 * turned over.
	 */
	public int[] getIndices(boolean reversed) {
		List<Integer> indices = MeshItem.triangles(createMesh());
		int[] result = new int[indices.size()];
		for (int i = 0; i < result.length; i++) {
			// turned over, a triangle's second and third corners change places
			result[i] = indices.get(reversed && i % 3 != 0 ? i + (i % 3 == 1 ? 1 : -1) : i);
		}
		return result;
	}

	public Mesh createGeometry(int divisions) {
		// The icosphere is scaled by the radius, and the sphere matrix is attached as the mesh
		// transform rather than applied to the vertices.
		Mesh g = IcosphereFactory.createScaledIcosphere(divisions, radius);
		g.setTransform(new Matrix4Double(getMatrix()));
		return g;
	}
	
	@Override
	public Mesh buildMesh(boolean unitize, boolean forExport, double extrude, int skipFaceBits, double vertexJoinDistance, boolean ignoreTransform, boolean physical) {
		return createMesh();
	}
	
	@Override
	public boolean isClosed() {
		return true;
	}
	
	@Override
	public boolean isSolid() {
		return false;
	}
	
	@Override
	public boolean isManifold() {
		return true;
	}
	
	@Override
	public boolean isConvex() {
		return true;
	}
	
	@Override
	public AbstractLocalizer buildLocalizer(List<PersistentMap> peer, List<AbstractFeature> others, boolean keepHandles, int flags) {
		AbstractLocalizer localizer;
		Sphere2 sphere = new Sphere2(null, getDocument());
		MutablePoint3f position = getPosition();
		double r = getRadius(false);
		double r2 = r + Config.MARGIN;
		sphere.setLocation(position);
		sphere.setRadius(r2, false);
		sphere.build();
		List list = new ArrayList<>();
		list.add(new IsolationFilter(sphere));
		List exclusions = new ArrayList<>();
		// The caller's list is copied into exclusions, so the inner-sphere filter is added to the
		// copy and not to others.
		if (others != null)
			exclusions.addAll(others);
		sphere = new Sphere2(null, getDocument());
		r2 = Math.max(Config.MIN_RADIUS, r - Config.MARGIN);
		sphere.setLocation(position);
		sphere.setRadius(r2, false);
		sphere.build();
		exclusions.add(new IsolationFilter(sphere, IsolationMode.EXCLUDE));
		double v[] = PlaneIntersector.computeState(position.x, position.y, position.z, r);
		localizer = new PlaneIntersector();
		localizer.setState(v);
		localizer.optimize(peer, list, exclusions, keepHandles, flags, PlaneIntersector.maxRangeFor(r));
		return localizer;
	}
	
	public Item2 createScaledCopy(double offset) {
		// Grows the radius by offset times scale: radius 2, offset 0.5 and scale 2 give 3. The
		// copy takes this sphere's matrix and is built before being returned.
		Item2 newSphere;
		double distance = offset * getScale();
		Sphere2 s = new Sphere2(null, getDocument());
		s.setRadiusValue(radius + distance, true);
		s.setMatrix(getMatrix());
		s.build();
		newSphere = s;
		return newSphere;
	}
	
	@Override
	public boolean isAnimated() {
		return false;
	}
	
	@Override
	public void populate(@TypeUseAnnotation PointSink target, @TypeUseMarker ProgressPanel monitor, double monitorWeight) {
		int sa[] = VoxelGrid.getSharedArray();
		if (!isSized()) {
			return;
		}
		final double spacing = target.getSpacing();
		final double jitter = target.getJitter();
		final Random random = target.getRandom();
		final int count = (int) (getSurfaceArea() / (spacing * spacing));
		if (count == 0) {
			return;
		}
		// Each point adds an equal share of monitorWeight to the progress.
		final double progressInc = monitorWeight / count;
		int intProgress = 0;
		double progress = monitor != null ? monitor.getProgress() : 0.0;
		intProgress = (int) (progress * 100.0);
		double radius = getRadius(false);
		MutablePoint3d c = getCenterPoint();
		MutablePoint3d p = new MutablePoint3d();
		for (int i = 0; i < count; i++) {
			// The azimuth is uniform in [0, 2π) and the elevation in [-π/2, π/2).
			double az = random.nextDouble() * 2.0 * Math.PI;
			double e = (random.nextDouble() - 0.5) * (Math.PI);
			// The radius is offset by up to half the jitter either way: jitter 0.2 gives r ± 0.1.
			double r = radius + (random.nextDouble() - 0.5) * jitter;
			TransformUtil.sphericalToVector(new MutablePoint2d(az, e), p);
			Vector3Float n = new Vector3Float(p);
			n.normalize();
			double x = c.x + r * n.x;
			double y = c.y + r * n.y;
			double z = c.z + r * n.z;
			IntersectionResult pt = new MutableStyle();
			pt.setPositionAndColor((float) x, (float) y, (float) z, getColor() != null ? getColor().getRGB() : 0);
			pt.setNormal(NormalMapRenderer.encodeDirection(n.x, n.y, n.z, 10));
			target.add(pt);
			if (monitor != null) {
				progress += progressInc;
				int intProgress2 = (int) (progress * 100.0);
				// The monitor is updated only when the whole percentage rises, not on every point.
				if (intProgress2 > intProgress) {
					intProgress = (int) (progress * 100.0);
					ProgressPanel.setProgressTo(monitor, progress);
				}
			}
		}
	}
	
	static {
		// decode the string table
		String[] values = new String[57];
		int index = 0;
		String source = "";
		int sourceLength = "".length();
		// key is the length of the next chunk, and position is kept one before the chunk start
		// because it is incremented first.
		char key = 27;
		int position = -1;
		int seed = MASK_32;
		boolean lastBlock = false;
		// With an empty source every one of the 57 entries is set to an empty string, so lookups
		// by index never meet null.
		if (source.isEmpty()) Arrays.fill(values, ""); else while (true) {
			position++;
			// Each chunk's length comes from the character that follows the previous chunk.
			String chunk = source.substring(position, position + key);
			char[] buffer = chunk.toCharArray();
			int charIndex = 0;
			do {
				int salt;
				// The salt cycles through seven values by character position within the chunk.
				switch (charIndex % 7) {
					case 0:
						salt = 105;
						break;
					case 1:
						salt = 77;
						break;
					case 2:
						salt = 123;
						break;
					case 3:
						salt = 47;
						break;
					case 4:
						salt = 42;
						break;
					case 5:
						salt = 17;
						break;
					default:
						salt = 19;
						break;
				}
				// Each character is XORed with seed combined with the current salt.
				buffer[charIndex] = (char) (buffer[charIndex] ^ (seed ^ salt));
				charIndex++;
			} while (charIndex < buffer.length);
			values[index++] = (new String(buffer)).intern();
			// When more source text remains, its next character gives the next chunk's length.
			if ((position += key) < sourceLength) {
				key = source.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// After the first block a second block is read with chunk length 6 and seed 57, and
			// the loop stops once that block is used up.
			source = "";
			sourceLength = "".length();
			key = 6;
			position = -1;
			seed = 57;
			lastBlock = true;
		}
		strings = values;
		// The static finals can be bound only after the table exists, and each must be assigned
		// exactly once in this block.
		TEXT_B = strings[23];
		TEXT_H = strings[24];
		TEXT_I = strings[31];
		TEXT_A = strings[1];
		TEXT_F = strings[20];
		TEXT_D = strings[49];
		TEXT_G = strings[5];
		TEXT_C = strings[37];
		TEXT_E = strings[55];
	}

	// ----------------------------------------------------------------------
	// as a tool input
	// ----------------------------------------------------------------------

	@Override
	public ViewBounds getTarget() {
		// As a tool input the sphere offers no target bounds and no node.
		return null;
	}

	@Override
	public Point2 getNode() {
		return null;
	}

	/** The centre of the sphere. */
	@Override
	public MutablePoint3d getElement() {
		// Returns the centre point.
		return getCenterPoint();
	}
}
