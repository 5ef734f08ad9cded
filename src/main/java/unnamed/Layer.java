package unnamed;

import geometry.MapScale;
import geometry.Matrix4Double;
import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Vector3;
import geometry.Vector3Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import app.image.ContentLoader;
import app.image.ImageHandle;

import org.jogamp.java3d.BranchGroup;

/**
 * An element of a site drawn over its source: an element of the imported model (a plane, a shape, a
 * frame, a clip box) that the user fits to what was surveyed.
 * <p>
 * The source gives the element its <i>reference frame</i> and its sizes ({@link #referenceFrame},
 * {@link #width}, {@link #height}, {@link #depth}), read from its source attributes ({@link #properties})
 * under the {@link ShapeField} keys. Fitting gives it its vertices ({@link #polygonPoints}) and the frame
 * they span ({@link #polygonFrame}); {@link #selectionValid} tells that the vertices were fitted.
 * <p>
 * The element types name the same hooks differently (for example {@code rebuild}, {@code attach} and
 * {@code initialize} for the build from the source attributes). Each set of names is one hook: the first
 * name delegates to the next and the last one does the work of this class, so that overriding any of the
 * names takes effect, and a type that overrides one name and calls {@code super} reaches the rest.
 */
public abstract class Layer extends Item2 {

	/** State of an element whose vertices were not fitted yet. */
	public static final int STATE_NEW = 0;
	/** State of an element whose vertices were fitted. */
	public static final int STATE_FITTED = 1;

	/** The scripts an element can be given, listed in its node's menu. */
	public static String[] scriptNames = new String[0];

	/** The attributes of the element in its source model; null for an element without source. */
	protected PropertyStore properties;
	/** The stored source values of the element (its source vertices); null when it has none. */
	protected PropertyStore store;
	/** The frame of the element in its source model; null until the element was built. */
	protected Frame2 referenceFrame;
	/** The frame spanned by the fitted vertices; null until they were fitted. */
	protected Frame2 polygonFrame;
	protected double width;
	protected double height;
	protected double depth;
	/** The margin around the element's outline. */
	protected double margin;
	/** How close a point must come to the element to pick it; derived from the element's size. */
	protected float tolerance;
	/** The fitted vertices of the element, in the document. */
	protected List<MutablePoint3f> polygonPoints;
	/** Whether the vertices were fitted. */
	protected boolean selectionValid;
	/** The state of the element: {@link #STATE_NEW} or the one of {@link #activeMode}. */
	protected int lastMode = STATE_NEW;
	/** The state that fitting gives the element. */
	protected int activeMode = STATE_FITTED;
	/** Other names of the element; the first one is its label. */
	protected List<String> aliases = new ArrayList<>();
	/** The polygon of the fitted vertices, when there are three or more. */
	protected Polygon2 customPolygon;
	/** The number of changes made to the element's frame, and the number at the last save. */
	protected int revision;
	protected int savedRevision;

	/** The picture the element is fitted on. */
	private Attribute imageSource;
	private PickTracker highlighter;
	/** The vertices when the current drag started. */
	private List<MutablePoint3f> dragStart;
	/** 0: the element is fitted to its source model, 1: to its picture. */
	private int fitMode;
	private String activeScript;
	private int count;
	private boolean pending;
	private boolean flagged;
	/** The elements this one is made of; empty for a simple element. */
	private final List<Layer> parts = new ArrayList<>();
	/** The vertices and the fitted frame at the last save, restored by {@link #revert()}. */
	private PropertyStore savedState;

	protected Layer() {
	}

	protected Layer(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	// ------------------------------------------------------------------ attaching

	/** Places the element in {@code document} of {@code appContext}. */
	@Override
	public void attach(AppContext appContext, Document3 document) {
		super.attach(appContext, document);
	}

	// ------------------------------------------------------------------ building from the source

	/** Builds the element from its source attributes: its reference frame and its sizes. */
	public void rebuild(GroupedLog log) {
		if (properties == null) {
			return;
		}
		Frame2 frame = frameFrom(properties);
		if (frame != null) {
			referenceFrame = frame;
		}
		width = properties.getDouble(ShapeField.WIDTH, width);
		height = properties.getDouble(ShapeField.HEIGHT, height);
		depth = properties.getDouble(ShapeField.DEPTH, depth);
		margin = Math.max(width, height) * 0.1;
		updateBounds();
	}

	/** The frame stored in {@code values} under the centre and axis keys; null when it has none. */
	private static Frame2 frameFrom(PropertyStore values) {
		if (!values.containsKey(ShapeField.CENTER_X) || !values.containsKey(ShapeField.DIR_X_X)
				|| !values.containsKey(ShapeField.DIR_Y_X)) {
			return null;
		}
		Frame2 frame = new Frame2();
		frame.setOrigin(new MutablePoint3d(values.getDouble(ShapeField.CENTER_X, 0.0),
				values.getDouble(ShapeField.CENTER_Y, 0.0), values.getDouble(ShapeField.CENTER_Z, 0.0)));
		frame.setAxes(
				new Vector3Double(values.getDouble(ShapeField.DIR_X_X, 1.0), values.getDouble(ShapeField.DIR_X_Y, 0.0),
						values.getDouble(ShapeField.DIR_X_Z, 0.0)),
				new Vector3Double(values.getDouble(ShapeField.DIR_Y_X, 0.0), values.getDouble(ShapeField.DIR_Y_Y, 1.0),
						values.getDouble(ShapeField.DIR_Y_Z, 0.0)),
				true, true);
		return frame;
	}

	public PropertyStore getSourceAttributes() {
		return properties;
	}

	/** Sets the source attributes and builds the element from them. */
	public void setSourceAttributes(PropertyStore attributes) {
		this.properties = attributes;
		rebuild(null);
	}

	/** Sets the stored source values of the element (its source vertices). */
	public void setVertexStore(PropertyStore store) {
		this.store = store;
	}

	/** Reads the source vertices of the element; the plain element keeps none of its own. */
	public void parseVertices() {
	}

	/** Whether the element has stored source vertices. */
	public boolean isRooted() {
		return store != null;
	}

	/** Whether the element was built from its source (it has its reference frame). */
	public boolean isBuilt() {
		return referenceFrame != null;
	}

	public boolean isReady() {
		return isBuilt();
	}

	public boolean hasModel() {
		return isBuilt();
	}

	/** The value of the source attribute {@code key} as text; null when the element has none. */
	public String lookupValue(String key) {
		if (properties == null || key == null) {
			return null;
		}
		Object value = properties.getValue(key);
		return value != null ? String.valueOf(value) : null;
	}

	/** The value of the source attribute {@code key} as text; "" when the element has none. */
	public String readString(String key) {
		String value = lookupValue(key);
		return value != null ? value : "";
	}

	/** The value of the source attribute {@code key} as shown to the user; null when there is none. */
	public String getPropertyText(String key) {
		if (properties == null || key == null) {
			return null;
		}
		Object value = properties.getValue(key);
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ColorFormat.format(value);
		}
		return String.valueOf(value);
	}

	public String getAttributeText(String key) {
		return getPropertyText(key);
	}

	public String getFormattedValue(String key) {
		return getPropertyText(key);
	}

	/** Same as {@link #getPropertyText(String)}, with "" for a missing value. */
	public String formatLabel(String key) {
		String text = getPropertyText(key);
		return text != null ? text : "";
	}

	public String formatAttribute(String key) {
		return formatLabel(key);
	}

	public String localize(String key) {
		return formatLabel(key);
	}

	/**
	 * The state of the flag attribute {@code key}: 1 when the element doesn't have it or it is set, 0 when
	 * it is cleared, -1 when its value is not a flag.
	 */
	public int getAttributeState(String key) {
		String value = lookupValue(key);
		if (value == null) {
			return 1;
		}
		String text = value.trim();
		if (text.equalsIgnoreCase(Boolean.TRUE.toString()) || text.equals("1")) {
			return 1;
		}
		if (text.equalsIgnoreCase(Boolean.FALSE.toString()) || text.equals("0")) {
			return 0;
		}
		return -1;
	}

	public int priorityFor(String key) {
		return getAttributeState(key);
	}

	public int priorityOf(String key) {
		return getAttributeState(key);
	}

	/** The state of the vertex {@code index}: 1 when the element has it, -1 when it doesn't. */
	public int getCornerIndex(int index) {
		return index >= 0 && index < getVertexCount() ? 1 : -1;
	}

	// ------------------------------------------------------------------ frames and sizes

	public Frame2 getReferenceFrame() {
		return referenceFrame;
	}

	public void setReferenceFrame(Frame2 referenceFrame) {
		this.referenceFrame = referenceFrame;
		updateBounds();
	}

	/** Frame 0 is the reference frame, frame 1 the frame of the fitted vertices. */
	public Frame2 getFrame(int index) {
		switch (index) {
		case 0:
			return referenceFrame;
		case 1:
			return polygonFrame;
		default:
			return null;
		}
	}

	public Frame2 getFrameAt(int index) {
		return getFrame(index);
	}

	/** The frame of the element: the fitted one once there is one, else the reference frame. */
	public Frame2 getFrame() {
		return polygonFrame != null ? polygonFrame : referenceFrame;
	}

	public MutablePoint3d getCenter() {
		Frame2 frame = getFrame();
		return frame != null ? new MutablePoint3d(frame.getOrigin()) : null;
	}

	public Vector3Double getAxisX() {
		Frame2 frame = getFrame();
		return frame != null ? frame.getAxisX() : null;
	}

	public Vector3Double getAxisY() {
		Frame2 frame = getFrame();
		return frame != null ? frame.getAxisY() : null;
	}

	public Vector3Double getAxisZ() {
		Frame2 frame = getFrame();
		return frame != null ? frame.getAxisZ() : null;
	}

	public Frame2 getPlaneFrame() {
		return referenceFrame;
	}

	/** The frame that new vertices are placed and fitted in: the reference frame. */
	public Frame2 getAlignment() {
		return referenceFrame;
	}

	public Frame2 getWorkingFrame() {
		return getAlignment();
	}

	public Frame2 getClipFrame() {
		return getAlignment();
	}

	/** The frame used when the element was not built: the fitted frame, else the document's axes. */
	public Frame2 getDefaultFrame() {
		return polygonFrame != null ? polygonFrame : new Frame2();
	}

	/** The frame given by the source: the reference frame. */
	public Frame2 getSourceFrame() {
		return referenceFrame;
	}

	public Frame2 getSourceGeometry() {
		return referenceFrame;
	}

	/** The origin of the reference frame. */
	public Vector3 getAnchor() {
		return referenceFrame != null ? new Vector3(referenceFrame.getOrigin()) : null;
	}

	/** Where the element's marker is drawn: the origin of its frame. */
	public MutablePoint3d getMarkerPosition() {
		return getCenter();
	}

	public double getWidthValue() {
		return width;
	}

	public double getHeightValue() {
		return height;
	}

	public double getExtentX() {
		return width;
	}

	public double getExtentY() {
		return height;
	}

	public double getFitWidth() {
		return width;
	}

	public double getFitHeight() {
		return height;
	}

	/** The distance between the copies of a repeated element: its depth. */
	public double getSpacing() {
		return depth;
	}

	public Document3 getCoordinateSystem() {
		return getDocument();
	}

	// ------------------------------------------------------------------ vertices

	public List<MutablePoint3f> getVertices() {
		return polygonPoints;
	}

	public int getVertexCount() {
		return polygonPoints != null ? polygonPoints.size() : 0;
	}

	public MutablePoint3f getVertex(int index) {
		return index >= 0 && index < getVertexCount() ? polygonPoints.get(index) : null;
	}

	public MutablePoint3f getVertexAt(int index) {
		return getVertex(index);
	}

	/** The vertex that the scene vertex {@code sceneVertex} of the element's outline stands for; -1 for none. */
	public int indexOfVertex(int sceneVertex) {
		return sceneVertex >= 0 && sceneVertex < getVertexCount() ? sceneVertex : -1;
	}

	public int getInstanceCount() {
		return getVertexCount();
	}

	public int getStepCount() {
		return getVertexCount();
	}

	/** The vertex {@code index} as a point to draw; null for a vertex the element doesn't have. */
	public MutablePoint3d getHandlePoint(int index) {
		MutablePoint3f p = getVertex(index);
		return p != null ? new MutablePoint3d(p) : null;
	}

	public MutablePoint3d getItemAt(int index) {
		return getHandlePoint(index);
	}

	/** The vertex under the pointer; -1 for none. */
	public int getCurrentIndex() {
		return hoverIndex;
	}

	public int getActiveIndex() {
		return getCurrentIndex();
	}

	public int getHighlightIndex() {
		return getCurrentIndex();
	}

	/** {@code points} as points to draw; null for null. */
	public List<MutablePoint3d> toDisplayPoints(List<? extends MutablePoint3f> points) {
		if (points == null) {
			return null;
		}
		List<MutablePoint3d> result = new ArrayList<>(points.size());
		for (MutablePoint3f p : points) {
			result.add(new MutablePoint3d(p));
		}
		return result;
	}

	public List<MutablePoint3d> toWorldPoints(List<? extends MutablePoint3f> points) {
		return toDisplayPoints(points);
	}

	public List<MutablePoint3d> toMutablePoints(List<? extends MutablePoint3f> points) {
		return toDisplayPoints(points);
	}

	/** The points of the element: its fitted vertices, else the corners of its reference outline. */
	@Override
	public List<MutablePoint3d> toPoints(MutablePoint3d origin) {
		return toDisplayPoints(!isEmpty(polygonPoints) ? polygonPoints : getCorners());
	}

	/** The corners of the element's outline in its reference frame. */
	public List<MutablePoint3f> getCorners() {
		return getBasePoints();
	}

	public List<MutablePoint3f> getBasePoints() {
		return getOutline();
	}

	public List<MutablePoint3f> getOutline() {
		return rectangle(referenceFrame);
	}

	public List<Vector3> getSecondaryPoints() {
		return toVectors(getCorners());
	}

	/** The outline of the fitted element: its vertices, else the rectangle of its sizes in its frame. */
	public List<MutablePoint3f> getOutlinePoints() {
		return getCachedPoints();
	}

	public List<MutablePoint3f> getCachedPoints() {
		return getPolygon();
	}

	public List<MutablePoint3f> getPolygon() {
		return !isEmpty(polygonPoints) ? polygonPoints : rectangle(polygonFrame);
	}

	public List<Vector3> getPrimaryPoints() {
		return toVectors(getOutlinePoints());
	}

	/** The rectangle of the element's sizes, centred on the origin of {@code frame}; empty without frame. */
	protected List<MutablePoint3f> rectangle(Frame2 frame) {
		List<MutablePoint3f> corners = new ArrayList<>(4);
		if (frame == null) {
			return corners;
		}
		double w = 0.5 * width;
		double h = 0.5 * height;
		corners.add(new MutablePoint3f(frame.toWorld(-w, -h, 0.0)));
		corners.add(new MutablePoint3f(frame.toWorld(w, -h, 0.0)));
		corners.add(new MutablePoint3f(frame.toWorld(w, h, 0.0)));
		corners.add(new MutablePoint3f(frame.toWorld(-w, h, 0.0)));
		return corners;
	}

	private static List<Vector3> toVectors(List<MutablePoint3f> points) {
		List<Vector3> result = new ArrayList<>();
		if (points != null) {
			for (MutablePoint3f p : points) {
				result.add(new Vector3(p));
			}
		}
		return result;
	}

	private static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	// ------------------------------------------------------------------ geometry

	/** Derives the frame of the fitted vertices, their polygon and the element's pick tolerance. */
	@Override
	public void updateGeometry() {
		customPolygon = null;
		if (polygonPoints != null && polygonPoints.size() >= 3) {
			customPolygon = new GeoLayer(polygonPoints, false);
			if (polygonFrame == null) {
				polygonFrame = frameOf(polygonPoints);
			}
		}
		double size = Math.max(width, height);
		if (polygonPoints != null) {
			BoundingBox2 box = PolylineMath.buildPath(polygonPoints);
			if (BoundingBox2.isValid(box)) {
				size = Math.max(size, box.getMaxSide());
			}
		}
		tolerance = 0.15f * (float) size;
		updateBounds();
		markDirty(true);
	}

	/** The frame at the centre of {@code points}, with its x axis along their first side. */
	private static Frame2 frameOf(List<MutablePoint3f> points) {
		MutablePoint3f a = points.get(0);
		MutablePoint3f b = points.get(1);
		MutablePoint3f c = points.get(2);
		Vector3Double x = new Vector3Double(b.x - a.x, b.y - a.y, b.z - a.z);
		Vector3Double y = new Vector3Double(c.x - b.x, c.y - b.y, c.z - b.z);
		if (x.lengthSquared() == 0.0 || y.lengthSquared() == 0.0) {
			return null;
		}
		double cx = 0.0, cy = 0.0, cz = 0.0;
		for (MutablePoint3f p : points) {
			cx += p.x;
			cy += p.y;
			cz += p.z;
		}
		int n = points.size();
		Frame2 frame = new Frame2();
		frame.setOrigin(new MutablePoint3d(cx / n, cy / n, cz / n));
		frame.setAxes(x, y, true, true);
		return frame;
	}

	/** Takes the bounds of the element's outline and vertices as its bounds. */
	@Override
	public void updateBounds() {
		BoundingBox2 box = new BoundingBox2();
		for (MutablePoint3f p : getCorners()) {
			box.include(p);
		}
		if (polygonPoints != null) {
			for (MutablePoint3f p : polygonPoints) {
				box.include(p);
			}
		}
		localBounds = box.hasPoints() ? box : null;
		super.updateBounds();
	}

	@Override
	public BoundingBox2 getBounds() {
		return super.getBounds();
	}

	/** The distance from the point to the element's polygon (its fitted vertices, else its outline). */
	@Override
	public double distanceTo(double x, double y, double z) {
		List<MutablePoint3f> outline = !isEmpty(polygonPoints) ? polygonPoints : getCorners();
		if (outline.size() < 2) {
			return super.distanceTo(x, y, z);
		}
		double best = Double.POSITIVE_INFINITY;
		int n = outline.size();
		for (int i = 0; i < n; i++) {
			best = Math.min(best, segmentDistance(x, y, z, outline.get(i), outline.get((i + 1) % n)));
		}
		Frame2 frame = outline == polygonPoints ? polygonFrame : referenceFrame;
		if (frame != null && n >= 3) {
			Point3 local = frame.toLocal(x, y, z);
			List<double[]> flat = new ArrayList<>(n);
			for (MutablePoint3f p : outline) {
				Point3 q = frame.toLocal(p.x, p.y, p.z);
				flat.add(new double[] { q.x, q.y });
			}
			if (insidePolygon(local.x, local.y, flat)) {
				best = Math.min(best, Math.abs(local.z));
			}
		}
		return best;
	}

	private static double segmentDistance(double x, double y, double z, MutablePoint3f a, MutablePoint3f b) {
		double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
		double len2 = dx * dx + dy * dy + dz * dz;
		double t = len2 > 0.0 ? ((x - a.x) * dx + (y - a.y) * dy + (z - a.z) * dz) / len2 : 0.0;
		t = Math.max(0.0, Math.min(1.0, t));
		double px = a.x + t * dx - x, py = a.y + t * dy - y, pz = a.z + t * dz - z;
		return Math.sqrt(px * px + py * py + pz * pz);
	}

	private static boolean insidePolygon(double x, double y, List<double[]> polygon) {
		boolean inside = false;
		for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
			double[] a = polygon.get(i), b = polygon.get(j);
			if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** Where the element stands against {@code box}: by the points of its outline. */
	@Override
	public Containment classify(BoundingBox2 box) {
		List<MutablePoint3d> points = toPoints(null);
		if (!BoundingBox2.isValid(box) || isEmpty(points)) {
			return Containment.UNKNOWN;
		}
		int inside = 0;
		for (MutablePoint3d p : points) {
			if (p.x >= box.getMin().x && p.x <= box.getMax().x && p.y >= box.getMin().y && p.y <= box.getMax().y
					&& p.z >= box.getMin().z && p.z <= box.getMax().z) {
				inside++;
			}
		}
		if (inside == points.size()) {
			return Containment.INCLUDED;
		}
		if (inside > 0 || intersects(box)) {
			return Containment.PARTIALLY;
		}
		return Containment.EXCLUDED;
	}

	// ------------------------------------------------------------------ fitting

	/** Takes the corners of the rectangle of {@code width} by {@code height} in {@code frame} as the vertices. */
	public void fitCorners(Frame2 frame, double width, double height) {
		setSelection(frame, width, height);
	}

	public void setSelection(Frame2 frame, double width, double height) {
		if (frame == null) {
			return;
		}
		double w = this.width, h = this.height;
		this.width = width;
		this.height = height;
		polygonPoints = rectangle(frame);
		this.width = w;
		this.height = h;
		polygonFrame = new Frame2(frame);
		updateGeometry();
		lastMode = activeMode;
		selectionValid = true;
		updateMetrics(true);
	}

	/** Fits the vertices to the reference frame. */
	public boolean resizeToFit() {
		return createDefaultShape();
	}

	public boolean createDefaultShape() {
		return autoFit();
	}

	public boolean autoFit() {
		return alignToSurface();
	}

	public boolean alignToSurface() {
		Frame2 frame = getAlignment();
		if (frame == null) {
			return false;
		}
		fitCorners(frame, getWidthValue(), getHeightValue());
		return true;
	}

	/** Fits the vertices on the picture of the element; the plain element can't. */
	public boolean updateFromImage() {
		return traceImageOutline();
	}

	public boolean traceImageOutline() {
		return fillFromImage();
	}

	public boolean fillFromImage() {
		return false;
	}

	/** Takes the frame given by the source as the fitted frame. */
	public boolean resetFromSource() {
		Frame2 source = getSourceFrame();
		if (source == null) {
			return false;
		}
		polygonFrame = new Frame2(source);
		polygonPoints = null;
		selectionValid = false;
		lastMode = STATE_NEW;
		updateGeometry();
		savedRevision = revision;
		setModified(true);
		return true;
	}

	/** Forgets the fitted vertices and frame. */
	public void reset(boolean notify) {
		polygonPoints = null;
		polygonFrame = null;
		customPolygon = null;
		selectionValid = false;
		lastMode = STATE_NEW;
		updateBounds();
		if (notify) {
			notifyChanged();
		}
	}

	/** Forgets the frame of the fitted vertices, so that it is derived again from them. */
	public void resetFrame() {
		polygonFrame = null;
		updateGeometry();
	}

	public void clearCache() {
		resetFrame();
	}

	/** Counts a change of the element's frame and marks it modified. */
	public void updateMetrics(boolean notify) {
		setDirty(notify);
	}

	public void setDirty(boolean notify) {
		revision++;
		setModified(true);
		if (notify) {
			notifyChanged();
		}
	}

	public void markChanged(boolean notify) {
		setDirty(notify);
	}

	public void updateDirty() {
		setDirty(false);
	}

	public void markDirty() {
		markDirty(true);
	}

	/** Whether the frame changed since the last save. */
	public boolean hasChanges() {
		return revision != savedRevision;
	}

	public void resetSnapshot() {
		savedRevision = revision;
	}

	/** 1 when the fitted sizes match the source sizes, 0 when they don't, -1 when the element isn't fitted. */
	public int getFitState() {
		if (!selectionValid || polygonFrame == null) {
			return -1;
		}
		BoundingBox2 box = PolylineMath.buildPath(polygonPoints);
		if (!BoundingBox2.isValid(box)) {
			return -1;
		}
		double tol = Math.max(tolerance, 1e-6);
		return Math.abs(box.getMaxSide() - Math.max(width, height)) <= tol ? 1 : 0;
	}

	public int getFitMode() {
		return fitMode;
	}

	public void setFitMode(int fitMode) {
		this.fitMode = fitMode;
	}

	/** Whether the element can be aligned on the surface below it. */
	public boolean isAlignable() {
		return referenceFrame != null && !isLocked();
	}

	/** Moves the vertex closest to {@code start} to where the ray from {@code start} to {@code end} meets {@code frame}'s plane. */
	public boolean applyDrag(ConstraintHelper helper, Frame2 frame, MutablePoint3d start, MutablePoint3d end, boolean keepShape) {
		if (frame == null || start == null || end == null || isEmpty(polygonPoints)) {
			return false;
		}
		Point3 a = frame.toLocal(start);
		Point3 b = frame.toLocal(end);
		if (a.z == b.z) {
			return false;
		}
		double t = a.z / (a.z - b.z);
		Point3 hit = frame.toWorld(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), 0.0);
		int index = getSelectedIndex();
		if (index < 0 || index >= polygonPoints.size()) {
			index = nearestVertex(hit);
		}
		MutablePoint3f vertex = polygonPoints.get(index);
		float dx = (float) (hit.x - vertex.x), dy = (float) (hit.y - vertex.y), dz = (float) (hit.z - vertex.z);
		if (keepShape) {
			for (MutablePoint3f p : polygonPoints) {
				p.set(p.x + dx, p.y + dy, p.z + dz);
			}
		} else {
			vertex.set(vertex.x + dx, vertex.y + dy, vertex.z + dz);
		}
		polygonFrame = null;
		return true;
	}

	public boolean resizeByDrag(ConstraintHelper helper, Frame2 frame, MutablePoint3d start, MutablePoint3d end, boolean keepShape) {
		return applyDrag(helper, frame, start, end, keepShape);
	}

	public boolean pickFrame(ConstraintHelper helper, Frame2 frame, MutablePoint3d start, MutablePoint3d end, boolean keepShape) {
		return applyDrag(helper, frame, start, end, keepShape);
	}

	public boolean pickFrame(ConstraintHelper helper, Frame2 frame, MutablePoint3d start, MutablePoint3d end) {
		return applyDrag(helper, frame, start, end, false);
	}

	private int nearestVertex(Point3 p) {
		int best = 0;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < polygonPoints.size(); i++) {
			MutablePoint3f q = polygonPoints.get(i);
			double d = (q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y) + (q.z - p.z) * (q.z - p.z);
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	// ------------------------------------------------------------------ picking and editing

	/** Whether the user may select the element. */
	@Override
	public boolean canSelect(ConstraintHelper helper, GameHost host) {
		return !isLocked() && isSelectable();
	}

	/**
	 * Handles a click on the element at ({@code x}, {@code y}); true when the element changed. The plain
	 * element takes the image of the click's attribute as its picture.
	 */
	@Override
	public boolean handleClick(ConstraintHelper helper, GameHost host, ClickEvent event, int x, int y,
			MutablePoint3d point, boolean drag, Attribute attribute) {
		return pickPoint(helper, host, event, x, y, toPoint3(point), drag, attribute);
	}

	public boolean pickPoint(ConstraintHelper helper, GameHost host, ClickEvent event, int x, int y, Point3 rayOrigin,
			boolean drag, Attribute attribute) {
		if (attribute != null && attribute.getImageInfo() != null) {
			imageSource = attribute;
		}
		return false;
	}

	private static Point3 toPoint3(MutablePoint3d p) {
		if (p == null || p instanceof Point3) {
			return (Point3) p;
		}
		return new Point3(p.x, p.y, p.z);
	}

	/** The vertex nearest to {@code point}, when it is within {@code radius} of it; -1 for none. */
	@Override
	public int findNearest(int x, int y, GameHost host, MutablePoint3d point, double radius) {
		return getHitIndex(x, y, host, toPoint3(point), radius);
	}

	public int getHitIndex(int x, int y, GameHost host, Point3 point, double radius) {
		if (point == null || isEmpty(polygonPoints)) {
			return -1;
		}
		int best = -1;
		double bestDistance = radius;
		for (int i = 0; i < polygonPoints.size(); i++) {
			MutablePoint3f q = polygonPoints.get(i);
			double d = Math.sqrt((q.x - point.x) * (q.x - point.x) + (q.y - point.y) * (q.y - point.y)
					+ (q.z - point.z) * (q.z - point.z));
			if (d <= bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	/** The side (from vertex i to vertex i + 1) nearest to {@code point} within {@code radius}; -1 for none. */
	@Override
	public int findNearestOnLine(int x, int y, GameHost host, MutablePoint3d point, double radius) {
		if (point == null || polygonPoints == null || polygonPoints.size() < 2) {
			return -1;
		}
		int best = -1;
		double bestDistance = radius;
		int n = polygonPoints.size();
		for (int i = 0; i < n; i++) {
			double d = segmentDistance(point.x, point.y, point.z, polygonPoints.get(i), polygonPoints.get((i + 1) % n));
			if (d <= bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	/** Points of the element near {@code center}: its vertices within its pick tolerance. */
	public List<Point3> findNearby(Point3 center) {
		List<Point3> result = new ArrayList<>();
		if (center == null || polygonPoints == null) {
			return result;
		}
		for (MutablePoint3f p : polygonPoints) {
			double d = Math.sqrt((p.x - center.x) * (p.x - center.x) + (p.y - center.y) * (p.y - center.y)
					+ (p.z - center.z) * (p.z - center.z));
			if (d <= tolerance) {
				result.add(new Point3(p.x, p.y, p.z));
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ density surfaces

	/** The frame of the density surface in {@code slot}: the fitted frame for slot 2 (when fitted), else the reference frame. */
	public Frame2 getDensityFrame(int slot) {
		return slot == 2 && polygonFrame != null ? polygonFrame : referenceFrame;
	}

	/** The surface in {@code slot}: the element's sizes and the corners of its outline in that frame, as two triangles. */
	public SurfaceInfo getSurfaceInfo(int slot) {
		List<MutablePoint3f> outline = slot == 2 && polygonFrame != null ? rectangle(polygonFrame) : rectangle(referenceFrame);
		List<MutablePoint3d> points = toDisplayPoints(outline);
		int[] indices = points.size() == 4 ? new int[] { 0, 1, 2, 0, 2, 3 } : new int[0];
		return new SurfaceInfo(width, height, points, indices);
	}

	/** The height of {@code point} above the plane of the density frame of {@code slot}; infinite when there is none. */
	public double getLevel(MutablePoint3d point, int slot) {
		Frame2 frame = getDensityFrame(slot);
		if (point == null || frame == null) {
			return Double.POSITIVE_INFINITY;
		}
		return frame.toLocalZ(point.x, point.y, point.z);
	}

	/** The surface the element's textures are drawn on: its fitted outline (else its reference outline). */
	public SurfaceModel getSurface() {
		return new SurfaceModel(toPoints(null));
	}

	// ------------------------------------------------------------------ picture

	public Attribute getImageSource() {
		return imageSource;
	}

	public void setImageSource(Attribute imageSource) {
		this.imageSource = imageSource;
	}

	/** The sizes of the element's picture; null when it has none. */
	public ImageInfo getImageInfo() {
		return imageSource != null ? imageSource.getImageInfo() : null;
	}

	/** The picture {@code index} of the element (it has one, the first); null when it has none. */
	public ImageItem getImageAt(int index) {
		if (index != 0 || imageSource == null) {
			return null;
		}
		Path path = imageSource.getImagePath();
		return path != null ? new ImageItem(path) : null;
	}

	/**
	 * The picture drawn on the surface of {@code slot}: the element's picture (it has one for both slots); an
	 * empty handle when it has none.
	 */
	public ImageHandle getPrimaryImage(int slot) {
		Path path = imageSource != null ? imageSource.getImagePath() : null;
		return path != null ? ContentLoader.load(path) : ImageHandle.createEmpty();
	}

	/**
	 * The second picture of the surface of {@code slot}: the picture of the element's secondary (alternate) config;
	 * an empty handle when it has none.
	 */
	public ImageHandle getSecondaryImage(int slot) {
		Attribute secondary = Attribute.secondaryOf(imageSource, true);
		Path path = secondary != null ? secondary.getImagePath() : null;
		return path != null ? ContentLoader.load(path) : ImageHandle.createEmpty();
	}

	public ImageItem getTile(int index) {
		return getImageAt(index);
	}

	public ImageItem getSource(int index) {
		return getImageAt(index);
	}

	// ------------------------------------------------------------------ appearance

	/** The colour of the element; yellow when none was given. */
	public Color getLayerColor() {
		Color c = getColor();
		return c != null ? c : Color.YELLOW;
	}

	public Color getBaseColor() {
		return getLayerColor();
	}

	public Color getDisplayName2() {
		return getLayerColor();
	}

	/** 0 for a plain element, 1 for a selected one, 2 for one under the pointer (when {@code withState}). */
	public int getGridLevels(boolean withState) {
		if (!withState) {
			return 0;
		}
		return isSelected() ? 1 : isHovered() ? 2 : 0;
	}

	public int getStyleIndex(boolean withState) {
		return getGridLevels(withState);
	}

	public int getOutlineMode(boolean withState) {
		return getGridLevels(withState);
	}

	/** 0 while the element is selected, else 1. */
	public int getDisplayMode() {
		return isSelected() ? 0 : 1;
	}

	/** The index of the element's appearance among those of its type. */
	public int getDescriptor(boolean withState) {
		return getGridLevels(withState);
	}

	/** The type of the element as given; "" when none was given. */
	public String getDescriptor() {
		String type = getType();
		return type != null ? type : "";
	}

	public boolean isHovered() {
		return isHighlighted();
	}

	public boolean isPreview() {
		return isHovered();
	}

	public boolean isFocused() {
		return isSelected();
	}

	public boolean isMode() {
		return isSelected();
	}

	/** Whether the handles of the vertices are shown: while the element is edited. */
	public boolean isHandleMode() {
		return isEditing();
	}

	public boolean hasGrid() {
		return isHandleMode();
	}

	/** Whether the faces of the element are filled: once its vertices were fitted. */
	public boolean getFillMode() {
		return selectionValid;
	}

	public boolean hasFill() {
		return getFillMode();
	}

	/** Whether the element is drawn as a solid: it has a depth. */
	public boolean isSolid() {
		return depth > 0.0;
	}

	public boolean showsTop() {
		return isSolid() || !selectionValid;
	}

	public boolean showsBottom() {
		return isSolid();
	}

	/** Whether the element is drawn flat on the map (it is shown from the top). */
	public boolean isLabelled() {
		return isTopView();
	}

	public boolean isFlattenEnabled() {
		return isLabelled();
	}

	public boolean isAxisLocked() {
		return isLabelled();
	}

	// ------------------------------------------------------------------ texts

	public String getLabelText() {
		return getLabel();
	}

	/** The name of the element: its own name, else its default name; empty when it has neither. */
	public String getNameValue() {
		String name = super.getNameValue();
		return name != null ? name : "";
	}

	public String getLayerTitle() {
		return getNameValue();
	}

	public String getSourceName() {
		return getNameValue();
	}

	/** The type of the element as given (set with {@link #setType(String, boolean)}). */
	public String getDefaultType() {
		return getType();
	}

	public int getRenderKey() {
		return getTypeId();
	}

	public long getSerial() {
		return getId();
	}

	/** The fitted frame as text; "" when there is none. */
	public String getAlignmentA() {
		return formatFrame(polygonFrame);
	}

	/** The reference frame as text; "" when there is none. */
	public String getAlignmentB() {
		return formatFrame(referenceFrame);
	}

	/** The origin and the axes of {@code frame} as text; "" for null. */
	private static String formatFrame(Frame2 frame) {
		if (frame == null) {
			return "";
		}
		Point3 o = frame.getOrigin();
		Ray3d x = frame.getAxisX();
		Ray3d y = frame.getAxisY();
		return String.format("(%.3f, %.3f, %.3f) (%.3f, %.3f, %.3f) (%.3f, %.3f, %.3f)", o.x, o.y, o.z, x.x, x.y, x.z, y.x,
				y.y, y.z);
	}

	public String getAxisLabel() {
		return getAlignmentA();
	}

	public String getPlaneLabel() {
		return getAlignmentB();
	}

	public String getCreationInfo() {
		Date date = getCreatedDate();
		return date != null ? DateFormat.getDateTimeInstance().format(date) : "";
	}

	public String getModificationInfo() {
		Date date = getModifiedDate();
		return date != null ? DateFormat.getDateTimeInstance().format(date) : "";
	}

	/** The label of the element in the view named {@code viewName}: its label. */
	public String describeView(String viewName) {
		return resolveLabel(viewName);
	}

	public String resolveLabel(String viewName) {
		return getLabel();
	}

	public String getStyleHint(org.jogamp.java3d.View view) {
		return resolveLabel(null);
	}

	/** Whether the element is the one edited in {@code view}: it is selected (or under the pointer). */
	public boolean isActiveIn(org.jogamp.java3d.View view, boolean selectedOnly, boolean hovered) {
		return isSelected() || (!selectedOnly && hovered && isHovered());
	}

	/** The lines of the element's text form; the plain element has those of an item. */
	@Override
	public List<String> getInfoLines() {
		return super.getInfoLines();
	}

	public String getSummary() {
		return String.join("\n", getDescriptionLines());
	}

	/** Reads the element from the lines of its text form, then builds it again. */
	@Override
	public void loadProperties(List<String> lines, InfoList infoList) {
		super.loadProperties(lines, infoList);
	}

	/** Pairs of caption and value that describe the element in the information panel. */
	public List<Pair<String, String>> getInfoPairs(String tab) {
		List<Pair<String, String>> pairs = new ArrayList<>();
		pairs.add(new Pair<>(getTypeName(), getNameValue()));
		pairs.add(new Pair<>(getTypeName(), getCreationInfo()));
		pairs.add(new Pair<>(getTypeName(), getModificationInfo()));
		return pairs;
	}

	// ------------------------------------------------------------------ typed properties

	/** The keys of the element's typed properties. */
	@Override
	public Stream<PropertyKey3> getPropertyKeys() {
		return super.getPropertyKeys();
	}

	/** The value of the typed property {@code key}. */
	@Override
	public Object getValue(PropertyKey3 key) {
		return super.getValue(key);
	}

	/** Sets the typed property {@code key}; false when the element doesn't take it. */
	@Override
	public boolean setValue(PropertyKey3 key, Object value, boolean notify) {
		return super.setValue(key, value, notify);
	}

	/** The captions of the typed properties, by key. */
	@Override
	public Map<PropertyKey3, String> getPropertyNames() {
		return super.getPropertyNames();
	}

	/** The values of the typed properties as text, by key. */
	@Override
	public Map<PropertyKey3, String> getPropertyValues() {
		Map<PropertyKey3, String> values = super.getPropertyValues();
		getPropertyKeys().forEach(key -> {
			Object value = getValue(key);
			if (value != null) {
				values.put(key, ColorFormat.format(value));
			}
		});
		return values;
	}

	// ------------------------------------------------------------------ stored forms of the element

	/** The element's frames and sizes, to show or to export. */
	public PropertyStore getMeasurements() {
		return describeElement();
	}

	/** The reference frame, the sizes and the fitted frame of the element. */
	protected PropertyStore describeElement() {
		PropertyStore store = new PropertyStore();
		addFrameProperties(store, -1, getType(), referenceFrame, width, height, polygonFrame, getDocument());
		return store;
	}

	/** Puts the frames and sizes of an element of type {@code type} in {@code store}. */
	public void addFrameProperties(PropertyStore store, int index, String type, Frame2 reference, double width,
			double height, Frame2 local, Document3 document) {
		if (store == null) {
			return;
		}
		if (type != null) {
			store.put(Item2.class, type);
		}
		if (reference != null) {
			putFrame(store, reference);
		}
		store.put(ShapeField.WIDTH, width);
		store.put(ShapeField.HEIGHT, height);
		store.put(ShapeField.DEPTH, depth);
		if (local != null) {
			store.put(Frame2.class, new Frame2(local));
		}
		if (index >= 0) {
			store.put(Integer.class, index);
		}
	}

	public void writeFrameAttributes(PropertyStore store, int index, String type, Frame2 reference, double width,
			double height, Frame2 local, Document3 document) {
		addFrameProperties(store, index, type, reference, width, height, local, document);
	}

	public void addShapeProperties(PropertyStore store, int index, String type, Frame2 reference, double width,
			double height, Frame2 local, Document3 document) {
		addFrameProperties(store, index, type, reference, width, height, local, document);
	}

	public void fillProperties(PropertyStore store, int index, int type, Frame2 reference, double width, double height,
			Frame2 local, Document3 document) {
		addFrameProperties(store, index, String.valueOf(type), reference, width, height, local, document);
	}

	private static void putFrame(PropertyStore store, Frame2 frame) {
		Point3 o = frame.getOrigin();
		Ray3d x = frame.getAxisX();
		Ray3d y = frame.getAxisY();
		Ray3d z = frame.getAxisZ();
		store.put(ShapeField.CENTER_X, o.x);
		store.put(ShapeField.CENTER_Y, o.y);
		store.put(ShapeField.CENTER_Z, o.z);
		store.put(ShapeField.DIR_X_X, x.x);
		store.put(ShapeField.DIR_X_Y, x.y);
		store.put(ShapeField.DIR_X_Z, x.z);
		store.put(ShapeField.DIR_Y_X, y.x);
		store.put(ShapeField.DIR_Y_Y, y.y);
		store.put(ShapeField.DIR_Y_Z, y.z);
		store.put(ShapeField.DIR_Z_X, z.x);
		store.put(ShapeField.DIR_Z_Y, z.y);
		store.put(ShapeField.DIR_Z_Z, z.z);
	}

	/** The state of the element before a change, to restore it: its vertices. */
	public PropertyStore snapshot() {
		return getState(false);
	}

	/** The element's vertices (copied) in a new store; {@code withFrame} adds its fitted frame. */
	public PropertyStore getState(boolean withFrame) {
		PropertyStore state = new PropertyStore();
		if (polygonPoints != null) {
			List<MutablePoint3f> copy = new ArrayList<>(polygonPoints.size());
			for (MutablePoint3f p : polygonPoints) {
				copy.add(new MutablePoint3f(p));
			}
			state.put(List.class, copy);
			dragStart = copy;
		}
		if (withFrame && polygonFrame != null) {
			state.put(Frame2.class, new Frame2(polygonFrame));
		}
		return state;
	}

	/** Export settings of the element for {@code target}, added to {@code settings} (a new store for null). */
	public PropertyStore addProperties(String target, PropertyStore settings) {
		return configureProperties(target, settings);
	}

	public PropertyStore configureProperties(String target, PropertyStore settings) {
		return applyConfig(target, settings);
	}

	public PropertyStore applyConfig(String target, PropertyStore settings) {
		return addDefaultAttributes(target, settings);
	}

	public PropertyStore addDefaultAttributes(String target, PropertyStore settings) {
		PropertyStore result = settings != null ? settings : new PropertyStore();
		result.merge(describeElement());
		return result;
	}

	/** Sets the settings of {@code settings} on the element: its frames and sizes; {@code rebuild} builds it again. */
	public void applySettings(PropertyStore settings, boolean rebuild) {
		if (settings == null) {
			return;
		}
		Frame2 frame = frameFrom(settings);
		if (frame != null) {
			referenceFrame = frame;
		}
		width = settings.getDouble(ShapeField.WIDTH, width);
		height = settings.getDouble(ShapeField.HEIGHT, height);
		depth = settings.getDouble(ShapeField.DEPTH, depth);
		Object local = settings.getValue(Frame2.class);
		if (local instanceof Frame2) {
			polygonFrame = new Frame2((Frame2) local);
		}
		if (rebuild) {
			updateGeometry();
		}
	}

	// ------------------------------------------------------------------ binary form

	/** Writes the sizes, the frames and the vertices of the element. */
	@Override
	public void writeTo(StateWriter writer) {
		try {
			DataOutputStream out = writer.getStream();
			out.writeDouble(width);
			out.writeDouble(height);
			out.writeDouble(depth);
			out.writeInt(lastMode);
			writeFrame(out, referenceFrame);
			writeFrame(out, polygonFrame);
			out.writeInt(polygonPoints != null ? polygonPoints.size() : -1);
			if (polygonPoints != null) {
				for (MutablePoint3f p : polygonPoints) {
					out.writeFloat(p.x);
					out.writeFloat(p.y);
					out.writeFloat(p.z);
				}
			}
			out.writeBoolean(selectionValid);
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
	}

	private static void writeFrame(DataOutputStream out, Frame2 frame) throws IOException {
		out.writeBoolean(frame != null);
		if (frame != null) {
			float[] m = new float[16];
			int i = 0;
			geometry.Matrix4 matrix = frame.toMatrix();
			for (int row = 0; row < 4; row++) {
				for (int col = 0; col < 4; col++) {
					m[i++] = matrix.getElement(row, col);
				}
			}
			for (float v : m) {
				out.writeFloat(v);
			}
		}
	}

	private static Frame2 readFrame(DataInputStream in) throws IOException {
		if (!in.readBoolean()) {
			return null;
		}
		geometry.Matrix4 matrix = new geometry.Matrix4();
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				matrix.setElement(row, col, in.readFloat());
			}
		}
		return new Frame2(matrix);
	}

	/** Reads what {@link #writeTo(StateWriter)} wrote. */
	@Override
	public boolean readFrom(DataInputStream input, String nodeId, String workName) {
		if (input == null) {
			return false;
		}
		try {
			width = input.readDouble();
			height = input.readDouble();
			depth = input.readDouble();
			lastMode = input.readInt();
			referenceFrame = readFrame(input);
			polygonFrame = readFrame(input);
			int n = input.readInt();
			if (n >= 0) {
				polygonPoints = new ArrayList<>(n);
				for (int i = 0; i < n; i++) {
					polygonPoints.add(new MutablePoint3f(input.readFloat(), input.readFloat(), input.readFloat()));
				}
			} else {
				polygonPoints = null;
			}
			selectionValid = input.readBoolean();
			updateBounds();
			return true;
		} catch (IOException e) {
			Log.LOG.debug(Log.stackTrace(e));
			return false;
		}
	}

	// ------------------------------------------------------------------ scene and drawing

	@Override
	public BranchGroup createBranchGroup(GameHost host) {
		if (host == null || !isDrawnIn3D()) {
			return null;
		}
		BranchGroup group = new BranchGroup();
		group.setUserData(this);
		addToScene(group, host, (PickResult2) null);
		return group;
	}

	/** Adds the element's 3D shapes to {@code group}. */
	public void addToScene(BranchGroup group, GameHost host, PickResult2 pick) {
		buildScene(group, host, pick);
	}

	public void buildScene(BranchGroup group, GameHost host, PickResult2 pick) {
		drawOverlayGroup(group, host, pick);
	}

	public void drawOverlayGroup(BranchGroup group, GameHost host, PickResult2 pick) {
		addToScene(group, host, (SceneContext) null);
	}

	public void addToScene(BranchGroup group, GameHost host, SceneContext context) {
		addOverlay(group, host);
	}

	/** Adds the shapes drawn over every element: the outline of its bounds. */
	public void addOverlay(BranchGroup group, GameHost host) {
		appendScene(group, host);
	}

	public void appendScene(BranchGroup group, GameHost host) {
		addDecorations(group, host);
	}

	public void addDecorations(BranchGroup group, GameHost host) {
		if (group == null || !isSelected()) {
			return;
		}
		org.jogamp.java3d.Shape3D shape = createShape(this, host);
		if (shape != null) {
			group.addChild(shape);
		}
	}

	/** Draws the element over the view of {@code host}: its outline, then what is drawn over every element. */
	@Override
	public void paint(GameHost host, Graphics2D g) {
		drawBase(host, g);
		drawExtra(host, g);
	}

	/** Draws the outline of the element's reference frame. */
	public void drawBase(GameHost host, Graphics2D g) {
		paintBase(host, g);
	}

	public void paintBase(GameHost host, Graphics2D g) {
		paintBackground(host, g);
	}

	public void paintBackground(GameHost host, Graphics2D g) {
		List<MutablePoint3f> corners = getCorners();
		if (host == null || g == null || corners == null || corners.size() < 2) { // an element without corners has no outline
			return;
		}
		Color color = getLayerColor();
		for (int i = 0; i < corners.size(); i++) {
			Painter.drawSegment(corners.get(i), corners.get((i + 1) % corners.size()), 0.01, color, host, g);
		}
	}

	/** Draws what is drawn over every element: the marker of the selected vertex. */
	public void drawExtra(GameHost host, Graphics2D g) {
		drawOverlay(host, g);
	}

	public void drawOverlay(GameHost host, Graphics2D g) {
		paintForeground(host, g);
	}

	public void paintForeground(GameHost host, Graphics2D g) {
		MutablePoint3d selected = getHandlePoint(getSelectedIndex());
		if (host == null || g == null || selected == null) {
			return;
		}
		Painter.drawSegment(selected, selected, 0.02, getLayerColor(), host, g);
	}

	public void refreshView() {
		refreshView(false);
	}

	/** Builds the scene shapes and the labels of the element again. */
	public void refreshLabels() {
		refreshLayout();
	}

	/** The ways the element can be moved with its handles. */
	public RenderMode[] getHandles(GameHost host) {
		return SceneElement.DEFAULT_MODES;
	}

	/** The pick tracker of the element's last pick; null before the element was picked. */
	public PickTracker getHighlighter() {
		return highlighter;
	}

	public void setHighlighter(PickTracker highlighter) {
		this.highlighter = highlighter;
	}

	/** Draws the segment from {@code a} to {@code b} in {@code color}. */
	public void drawPointLine(MutablePoint3f a, MutablePoint3f b, Frame2 frame, GameHost host, Graphics2D g, Color color) {
		drawLine(a, b, frame, host, g, color);
	}

	public void drawLine(MutablePoint3f a, MutablePoint3f b, Frame2 frame, GameHost host, Graphics2D g, Color color) {
		if (a == null || b == null || host == null || g == null) {
			return;
		}
		Painter.drawSegment(a, b, 0.01, color, host, g);
	}

	/** The colour the element is drawn in when it is in {@code state}. */
	public Color colorFor(Colors state) {
		return GameHost.colorFor(state, "", getLayerColor(), null, null);
	}

	// ------------------------------------------------------------------ element tables and menus

	/** How many times the element was used from its table. */
	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTimestamp(Date date, boolean notify) {
		setModified(date, notify);
	}

	/** Whether the element is marked in its table. */
	@Override
	public boolean isFlagged() {
		return flagged || super.isFlagged();
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/** Whether a change of the element waits to be applied. */
	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/** The number of vertices of the element. */
	public int getElementCount() {
		return getVertexCount();
	}

	/** Whether the element has a sibling (an element of the same name in the tables). */
	public boolean hasPair() {
		return ViewConfig.findSibling(this) != null;
	}

	/** Whether the element is one of a pair; same as {@link #hasPair()}. */
	public boolean isDual() {
		return hasPair();
	}

	/** State bits of the element: fitted, shown, locked and modified. */
	public static final byte STATE_BIT_FITTED = 1;
	public static final byte STATE_BIT_SHOWN = 2;
	public static final byte STATE_BIT_LOCKED = 4;
	public static final byte STATE_BIT_MODIFIED = 8;

	/** Whether the element has all the state bits of {@code state}. */
	public boolean hasState(byte state) {
		int bits = (selectionValid ? STATE_BIT_FITTED : 0) | (isVisible() && isDrawn() ? STATE_BIT_SHOWN : 0)
				| (isLocked() ? STATE_BIT_LOCKED : 0) | (isModified() ? STATE_BIT_MODIFIED : 0);
		return (bits & state) == state;
	}

	/** Whether the element can be built again from its source. */
	public boolean canReload() {
		return properties != null;
	}

	/** Forgets what was derived from the vertices and builds the element again from its source. */
	public void resetCache() {
		clearCache();
		rebuild(null);
		updateGeometry();
	}

	/** Tells the listeners about a change of kind {@code type} and marks the shapes out of date. */
	public void markChanged(ChangeType type, boolean light) {
		markDirty(true);
		fireChange(type, light);
	}

	/** The source attributes of the element, shown in its menu. */
	public PropertyStore getExtras() {
		return properties;
	}

	public String getActiveScript() {
		return activeScript;
	}

	public void setActiveScript(String activeScript) {
		this.activeScript = activeScript;
		fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
	}

	/** Whether the user may do what {@code permission} stands for: 2 is editing, the others are flags of the element. */
	public boolean hasPermission(byte permission) {
		if (permission == 2) {
			return isEditable() && !isLocked();
		}
		return hasFlag(permission);
	}

	public List<Layer> getParts() {
		return parts;
	}

	public void addPart(Layer part) {
		if (part != null && part != this && !parts.contains(part)) {
			parts.add(part);
		}
	}

	/** Whether the element is made of other elements. */
	public boolean isComposite() {
		return !parts.isEmpty();
	}

	/** Puts the elements this one is made of in its group in its place. */
	public void decompose() {
		if (parts.isEmpty()) {
			return;
		}
		Item3 group = getParent();
		if (group != null) {
			for (Layer part : parts) {
				group.insertItem(part, null);
			}
			group.removeItem(this);
		}
		parts.clear();
		ViewConfig.invalidateIndex();
		fireChange(ChangeType.STRUCTURE_MODIFIED, false);
	}

	// ------------------------------------------------------------------ changes

	/** The region changed by fitting the element: its bounds; null when it has none. */
	public ChangeResult getChangeResult() {
		return ChangeResult.create(getBounds(), getDocument());
	}

	/** Takes the current vertices and fitted frame as the saved ones. */
	@Override
	public boolean save(boolean prototype, boolean proposal) {
		savedState = getState(true);
		resetSnapshot();
		return super.save(prototype, proposal);
	}

	/** Restores the vertices and the fitted frame saved last; without a save, forgets them. */
	public void revert() {
		if (savedState == null) {
			reset(false);
		} else {
			@SuppressWarnings("unchecked")
			List<MutablePoint3f> saved = (List<MutablePoint3f>) savedState.getValue(List.class);
			polygonPoints = null;
			if (saved != null) {
				polygonPoints = new ArrayList<>(saved.size());
				for (MutablePoint3f p : saved) {
					polygonPoints.add(new MutablePoint3f(p));
				}
			}
			Object frame = savedState.getValue(Frame2.class);
			polygonFrame = frame instanceof Frame2 ? new Frame2((Frame2) frame) : null;
			selectionValid = polygonPoints != null;
			updateGeometry();
		}
		revision = savedRevision;
		setModified(false);
		fireChange(ChangeType.MATRIX_MODIFIED, false);
	}

	// ------------------------------------------------------------------ information panel

	/** The kind of the element shown to the user: the name of its type. */
	public String getKind() {
		return getTypeName();
	}

	/** The value of the attribute {@code key} as text; "" when the element has none. */
	public String getValueText(String key) {
		return formatLabel(key);
	}

	/** The state of the check {@code key}: 1 passed, 0 failed, -1 not done (no such attribute, or not a flag). */
	public int getValueState(String key) {
		return lookupValue(key) == null ? -1 : getAttributeState(key);
	}

	/** The type shown beside the value of {@code key}: the element's type, else the default one. */
	public String getTypeText(String key) {
		String type = getType();
		return type != null && !type.isEmpty() ? type : ViewConfig.getDefaultTypeText();
	}

	/** The angle between the fitted plane and the source plane, in degrees; NaN until the element is fitted. */
	public double getAngleValue() {
		if (polygonFrame == null || referenceFrame == null) {
			return Double.NaN;
		}
		return Math.toDegrees(polygonFrame.getAxisZ().angle(referenceFrame.getAxisZ()));
	}

	/** The distance between the fitted and the source origins as text; "" until the element is fitted. */
	public String getPointText() {
		if (polygonFrame == null || referenceFrame == null) {
			return "";
		}
		return String.valueOf(polygonFrame.getOrigin().distance(referenceFrame.getOrigin()));
	}

	/** The difference between the fitted size and the source size as text; "" until the element is fitted. */
	public String getRangeText() {
		if (!selectionValid || polygonPoints == null) {
			return "";
		}
		BoundingBox2 box = PolylineMath.buildPath(polygonPoints);
		if (!BoundingBox2.isValid(box)) {
			return "";
		}
		return String.valueOf(box.getMaxSide() - Math.max(width, height));
	}

	/** The turn of the fitted frame about the source normal, in degrees, as text; "" until the element is fitted. */
	public String getSpeedText() {
		if (polygonFrame == null || referenceFrame == null) {
			return "";
		}
		return String.valueOf(Math.toDegrees(polygonFrame.getAxisX().angle(referenceFrame.getAxisX())));
	}

	/** 2 when the fitted sizes match the source ones, 0 when they don't, 1 while the element isn't fitted. */
	public int getShowLabels() {
		int state = getFitState();
		return state == 1 ? 2 : state == 0 ? 0 : 1;
	}

	/** Whether the element is drawn in the view mode {@code viewMode} (2 is the map, the others the 3D views). */
	public boolean isAllowedMode(int viewMode) {
		return viewMode == 2 ? isDrawnInMap() : isDrawnIn3D();
	}

	/** 1 when the element is shown in the view mode {@code viewMode}, else 0. */
	public int getModeState(int viewMode) {
		return isVisible() && isAllowedMode(viewMode) ? 1 : 0;
	}

	/** The state of the flag {@code key} of a locked element is 0; else that of its attribute. */
	public int getStateOf(String key) {
		return isLocked() ? 0 : getAttributeState(key);
	}

	// ------------------------------------------------------------------ tiles

	/**
	 * The outlines of {@code layers} in the plane of {@code frame}: the local x and y of their points,
	 * rounded to multiples of {@code snap} (when it is positive).
	 */
	public static List<List<MutablePoint2f>> project(List<Layer> layers, Frame2 frame, float snap) {
		List<List<MutablePoint2f>> outlines = new ArrayList<>();
		if (layers == null || frame == null) {
			return outlines;
		}
		for (Layer layer : layers) {
			List<MutablePoint3f> points = layer.getPolygon();
			if (points == null || points.isEmpty()) {
				points = layer.getCorners();
			}
			List<MutablePoint2f> outline = new ArrayList<>(points.size());
			for (MutablePoint3f p : points) {
				Point3 local = frame.toLocal(p.x, p.y, p.z);
				float x = (float) local.x;
				float y = (float) local.y;
				if (snap > 0f) {
					x = Math.round(x / snap) * snap;
					y = Math.round(y / snap) * snap;
				}
				outline.add(new MutablePoint2f(x, y));
			}
			if (!outline.isEmpty()) {
				outlines.add(outline);
			}
		}
		return outlines;
	}

	// ------------------------------------------------------------------ dragging

	/**
	 * Moves the element by {@code m} from where it was when its state was last taken (with
	 * {@link #snapshot()} or one of its other names): its vertices, else its fitted frame.
	 */
	public void loadVertices(StateReader reader, Matrix4Double m) {
		loadFrom(reader, m);
	}

	public void loadFrom(StateReader reader, Matrix4Double m) {
		onDragged(reader, m);
	}

	public void onDragged(StateReader reader, Matrix4Double m) {
		moveBy(m);
	}

	public void applyTransform(StateReader reader, MapScale scale) {
		moveBy(scale);
	}

	private void moveBy(Matrix4Double m) {
		if (m == null) {
			return;
		}
		if (dragStart != null) {
			List<MutablePoint3f> moved = ShapeBuilder.transformPoints(dragStart, m);
			if (moved == null) {
				return;
			}
			polygonPoints = moved;
			polygonFrame = null;
		} else if (polygonFrame != null) {
			Point3 o = polygonFrame.getOrigin();
			MutablePoint3d p = new MutablePoint3d(o);
			m.transform(p);
			polygonFrame.setOrigin(p);
		} else {
			return;
		}
		updateGeometry();
		notifyChanged();
	}

	// ------------------------------------------------------------------ picking

	/** Where the ray from {@code origin} along {@code direction} meets the element; null when it misses it. */
	@Override
	public IntersectionResult intersect(MutablePoint3d origin, Vector3Double direction) {
		if (origin == null || direction == null) {
			return null;
		}
		return pickNearest(new Point3(origin.x, origin.y, origin.z), new Ray3d(direction.x, direction.y, direction.z));
	}

	public IntersectionResult pickNearest(Point3 origin, Ray3d direction) {
		if (customPolygon != null && customPolygon.isValid()) {
			return customPolygon.pickSurface(origin, direction, true, Double.POSITIVE_INFINITY);
		}
		return super.intersect(origin, direction);
	}



	// ------------------------------------------------------------------ order and texts

	/** The priority of the element: the state of its checks (1 when all pass), else that of an item. */
	@Override
	public int getPriority() {
		return getIndexAt();
	}

	public int getIndexAt() {
		return getRank();
	}

	public int getRank() {
		return getDefaultOrder();
	}

	public int getDefaultOrder() {
		return super.getPriority();
	}

	/** The type of the element under its former names; the plain element has no former name. */
	public String getLegacyType() {
		return getShapeType();
	}

	public String getShapeType() {
		return getDescriptor();
	}

	/** The label of the element's type (and size) shown in the tables. */
	public String getSizeLabel() {
		return getTypeLabel();
	}

	public String getTypeLabel() {
		return getKindName();
	}

	public String getKindName() {
		return getTypeName();
	}

	/** The title, description and comment of the element together with those of its sibling; its own here. */
	public String getCombinedTitle() {
		return getTitle();
	}

	public String getCombinedDescription() {
		return getDescription();
	}

	public String getCombinedComment() {
		return getComment();
	}

	/** When the element was made and last changed. */
	public Date getStartTime() {
		return getCreatedDate();
	}

	public Date getEndTime() {
		return getModifiedDate();
	}

	/** The name under which the source attribute {@code key} is shown for this element: the key itself. */
	protected NameKey remapProperty(NameKey key) {
		return key;
	}

	/** The distance along the source normal between the fitted frame and the source frame; 0 until fitted. */
	public double getClearance() {
		if (polygonFrame == null || referenceFrame == null) {
			return 0.0;
		}
		Point3 o = polygonFrame.getOrigin();
		return Math.abs(referenceFrame.toLocalZ(o.x, o.y, o.z));
	}

	/** The scene item that shows the element as a solid; the plain element has none. */
	public Item2 getShape3D() {
		return null;
	}

	/** The mesh of the element's outline. */
	@Override
	public Mesh buildMesh(boolean closed, boolean flat, double offset, int type, double spacing, boolean filled,
			boolean inverted) {
		List<MutablePoint3f> outline = getPolygon();
		return outline.isEmpty() ? null : GeometryUtil.createShapeFrom(outline, null);
	}

	/** Whether the element is left out of the element tables: it is in the trash. */
	public boolean isExcluded() {
		return isInTrash();
	}

	/** The order of the element in the element tables: its id. */
	public long getSortKey() {
		return getId();
	}

	/** Activates (or deactivates) the element; tells the listeners when {@code notify} is set. */
	public void setActive(boolean active, boolean notify) {
		setActive(active);
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	/** Deletes the layer from its document; same as {@link #remove(boolean)}. */
	public void delete(boolean undoable) {
		remove(undoable);
	}
}
