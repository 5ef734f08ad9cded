package unnamed;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3f;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.jogamp.vecmath.AxisAngle4f;
import org.jogamp.vecmath.Matrix3f;

/**
 * A key of a camera shot: a placement of an element (its matrix, with the parameters the placement may
 * change and their ranges), set at a time of the shot's time line. It keeps its names, the account and
 * the element it places, the markers, records, transactions and targets attached to it, and the
 * reference properties the placement is taken against. As an event of the planning its key is its
 * title, its description its kind and its comment its note. On a track of the timer it moves its target from
 * its placement towards the next key's as time passes.
 */
public class CameraKey implements CameraEntry, Event5, ActionTarget {

	/** The parameters of the placement: which translations and rotations it sets, and their values. */
	public static class Params {
		public final CheckState tx = new CheckState();
		public final CheckState ty = new CheckState();
		public final CheckState tz = new CheckState();
		public final CheckState rx = new CheckState();
		public final CheckState ry = new CheckState();
		public final CheckState rz = new CheckState();
	}

	/**
	 * The ranges of the parameters of the placement that the sliders vary: the offsets along x, y and z, the
	 * rotation (degrees), and the scale across and along z (percent).
	 */
	public static class Ranges {
		public ParamRange rangeA = new ParamRange("", -100, 100, 50, true, true);
		public ParamRange rangeB = new ParamRange("", -100, 100, 50, true, true);
		public ParamRange rangeC = new ParamRange("", -100, 100, 50, true, true);
		public ParamRange rangeD = new ParamRange("", -180, 180, 90, true, true);
		public ParamRange rangeE = new ParamRange("", -100, 100, 50, true, true);
		public ParamRange rangeF = new ParamRange("", -100, 100, 50, true, true);
	}

	private final Row2 shot;
	private String title = "";
	private String name = "";
	private String kind = "";
	private String path = "";
	private String note;
	private EntryStatus state = EntryStatus.PENDING;
	private Account account;
	private Category3 element;
	private Category3 node;
	private Matrix4 matrix = identity();
	private Matrix4 offset;
	private String pointName;
	private PropertyStore properties = new PropertyStore();
	private PropertyStore committed;
	private final Params params = new Params();
	private final Ranges ranges = new Ranges();
	private Timeline timeline;
	private Object payload;
	private Object target;
	private Object value;
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();
	private final List<Marker3> markers = new ArrayList<>();
	private final List<Object> records = new ArrayList<>();
	private final List<Transaction> transactions = new ArrayList<>();
	private final List<Object> entries = new ArrayList<>();
	private final List<ItemTarget> targets = new ArrayList<>();
	private final List<Object> links = new ArrayList<>();
	private final ArrayList<CameraKey> children = new ArrayList<>();
	private int rowIndex;
	private boolean attached;
	private Vector3Float moveAxis;
	private double moveAngle;
	private Vector3Float moveOffset;

	public CameraKey(Row2 shot) {
		this.shot = shot;
	}

	private static Matrix4 identity() {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		return m;
	}

	// ---------------------------------------------------------------- static helpers

	/**
	 * The camera matrix of the element placed by a key: its placement matrix (identity when it has none).
	 * The reference properties are those the placement is taken against.
	 */
	public static Matrix4 computeCameraMatrix(PropertyStore reference, Category3 element) {
		if (element == null || element.getTransform() == null) {
			return identity();
		}
		return new Matrix4(element.getTransform());
	}

	/** Shows the item placed by {@code transform} (its transform is set to it) and redraws it. */
	public static void preview(Document2 item, Matrix4Double transform, PropertyStore reference) {
		if (item == null) {
			return;
		}
		Matrix4 current = item.getTransform();
		if (transform != null && current != null) {
			current.set(new Matrix4(transform));
		}
		item.refresh();
	}

	// ---------------------------------------------------------------- time line entry

	@Override
	public double getTimestamp() {
		return startTime.getTimeInMillis();
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	@Override
	public Calendar getDate() {
		return startTime;
	}

	public Calendar getCalendar() {
		return startTime;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar time) {
		if (time != null) {
			this.startTime = time;
		}
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar time) {
		if (time != null) {
			this.endTime = time;
		}
	}

	public Timeline getTimeline() {
		return timeline;
	}

	public void setTimeline(Timeline timeline) {
		this.timeline = timeline;
	}

	/** Called when the shot of the key is attached to a time line. */
	public void onAttach() {
		attached = true;
		refreshTransform();
	}

	public boolean isAttached() {
		return attached;
	}

	/** Sets the range of the time line from the times of the key. */
	public void refreshTimeline() {
		if (timeline != null && shot != null) {
			timeline.setRange(java.util.Collections.singletonList(shot), startTime, endTime);
		}
	}

	// ---------------------------------------------------------------- names

	public Row2 getShot() {
		return shot;
	}

	/** The time entry of the shot the key belongs to. */
	public TimeEntry getEntry() {
		return shot != null ? shot.getEntry() : null;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title != null ? title : "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name != null ? name : "";
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind != null ? kind : "";
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path != null ? path : "";
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** The key of the event: the key's title. */
	@Override
	public String getKey() {
		return title;
	}

	/** The description of the event: the key's kind. */
	@Override
	public String getDescription() {
		return kind;
	}

	/** The comment of the event: the key's note. */
	@Override
	public String getComment() {
		return note;
	}

	/** The state of the key as a planned event; pending until set. */
	@Override
	public EntryStatus getState() {
		return state;
	}

	public void setState(EntryStatus state) {
		this.state = state != null ? state : EntryStatus.PENDING;
	}

	// ---------------------------------------------------------------- placement

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	/** The element placed by the key. */
	public Category3 getElement() {
		return element;
	}

	public void setElement(Category3 element) {
		this.element = element;
		if (element != null) {
			this.properties = element.createSnapshot();
		}
	}

	/** The node of the shot the key places (its element when no other node is set). */
	public Category3 getNode() {
		return node != null ? node : element;
	}

	public void setNode(Category3 node) {
		this.node = node;
	}

	/** The category of the element placed (the element itself). */
	public Category3 getCategory() {
		return getNode();
	}

	/** The shot the key belongs to, as the group of its row. */
	public Row2 getGroup() {
		return shot;
	}

	/** The document the placement is shown in: the shot's transform holder. */
	public Row2 getDocument() {
		return shot;
	}

	public Matrix4 getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix4 matrix) {
		this.matrix = matrix != null ? new Matrix4(matrix) : identity();
	}

	public Params getParams() {
		return params;
	}

	public Ranges getRanges() {
		return ranges;
	}

	/** The reference properties the placement is taken against. */
	public PropertyStore getCurrentProperties() {
		return properties;
	}

	/** Takes the given reference properties for the placement. */
	public void applyProperties(PropertyStore reference) {
		if (reference != null) {
			this.properties = reference;
		}
	}

	/** Places the element by the key's matrix, against its reference properties. */
	public void refreshTransform() {
		if (element != null) {
			element.applyTransform(new Matrix4Double(matrix), properties, false, true, true);
		}
	}

	/** Places the element again (see {@link #refreshTransform()}). */
	public void refresh() {
		refreshTransform();
	}

	/** Keeps the current reference properties as the committed state of the key. */
	public void commit() {
		committed = properties;
		refreshTransform();
	}

	public PropertyStore getCommitted() {
		return committed;
	}

	// ---------------------------------------------------------------- attached objects

	public void addMarker(Marker3 marker) {
		if (marker != null) {
			markers.add(marker);
		}
	}

	public List<Marker3> getMarkers() {
		return markers;
	}

	public List<Object> getRecords() {
		return records;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public List<Object> getEntries() {
		return entries;
	}

	@Override
	public List<ItemTarget> getTargets() {
		return targets;
	}

	public List<Object> getLinks() {
		return links;
	}

	public ArrayList<CameraKey> getChildren() {
		return children;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/** The object the key aims at (for the time line), or null. */
	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	/** The target of the key when its keyframes move it (see {@link ActionTarget}), or null. */
	public ActionTarget getActionTarget() {
		return target instanceof ActionTarget action ? action : null;
	}

	/** The value the key sets (for the time line), or null. */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** The duration of the key (from its start to its end time), in milliseconds. */
	public long getDuration() {
		return Math.max(0L, endTime.getTimeInMillis() - startTime.getTimeInMillis());
	}

	/** The offset matrix of the placement (the pivot it is taken about); null when it has none. */
	public Matrix4 getOffset() {
		return offset;
	}

	public void setOffset(Matrix4 offset) {
		this.offset = offset != null ? new Matrix4(offset) : null;
	}

	/** Whether the key aims at a named point of its element (see {@link #getPointName()}). */
	public boolean hasPointName() {
		return pointName != null && !pointName.isEmpty();
	}

	/** The name of the point of the element the key aims at, or null. */
	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	/**
	 * Saves the key: its duration (the end time is set from the start time), name, account, element,
	 * reference properties and placement; the elements moved with it are kept as its targets when given.
	 */
	public void save(long duration, String name, Account account, Category3 element, PropertyStore reference,
			Matrix4Double transform, ArrayList<?> moved) {
		Calendar end = (Calendar) startTime.clone();
		end.setTimeInMillis(startTime.getTimeInMillis() + Math.max(0L, duration));
		this.endTime = end;
		setName(name);
		this.account = account;
		if (element != null) {
			this.element = element;
		}
		if (reference != null) {
			this.properties = reference;
		}
		if (transform != null) {
			this.matrix = new Matrix4(transform);
		}
		if (moved != null) {
			targets.clear();
			for (Object entry : moved) {
				if (entry instanceof ItemTarget target) {
					targets.add(target);
				}
			}
		}
		refreshTransform();
	}

	/**
	 * Takes the move from the key's placement to the next key's, as the key's keyframe plans it
	 * ({@link TransformKeyframe#applyTo}): the offset between the two positions and the turn of {@code scale}
	 * radians about {@code position} that takes the next key's rotation to this one's. The move lasts
	 * {@code duration} ms from the key's start.
	 */
	@Override
	public void applyTransform(int canvasWidth, Vector3Float offset, double scale, Vector3Float position,
			MutablePoint3f originScreen, int duration, String label) {
		moveOffset = new Vector3Float(offset);
		moveAngle = scale;
		moveAxis = new Vector3Float(position);
		endTime = (Calendar) startTime.clone();
		endTime.setTimeInMillis(startTime.getTimeInMillis() + duration);
	}

	/**
	 * Places the target at {@code time}: at the key's placement, turned and moved by the part of the move that
	 * has passed by then (none before the key's start, all of it after its end).
	 */
	public void placeAt(long time) {
		if (!(target instanceof Category3 element)) {
			return;
		}
		Matrix4 placement = new Matrix4(matrix);
		if (moveAxis != null) {
			float part = getDuration() == 0 ? 0f
					: Math.max(0f, Math.min(1f, (time - startTime.getTimeInMillis()) / (float) getDuration()));
			Matrix3f turn = new Matrix3f();
			turn.set(new AxisAngle4f(moveAxis, (float) (-part * moveAngle)));
			Matrix3f rotation = new Matrix3f();
			placement.getRotationScale(rotation);
			turn.mul(rotation);
			placement.setRotationScale(turn);
			placement.m03 += part * moveOffset.x;
			placement.m13 += part * moveOffset.y;
			placement.m23 += part * moveOffset.z;
		}
		element.setTransform(placement);
	}

	@Override
	public String toString() {
		return title;
	}

	/** The key's actions (open, run, properties, edit, delete, rename...) in the planning window's menus. */
	@Override
	public Collection<MenuEntry> entriesFor(ClickContext context) {
		MainFrame6 planning = MainFrame6.getInstance();
		List<MenuEntry> entries = planning == null ? null : ContextMenuFactory.buildSelectionActions(context, planning.getConfig());
		return entries != null ? entries : new ArrayList<>();
	}
}
