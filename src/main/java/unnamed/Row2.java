package unnamed;

import geometry.Matrix4;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * A camera shot: a named track of camera keys with its own placement, played by the
 * {@link Timeline} once attached to it, and the time entries (scripts) run along it.
 */
public class Row2 extends EventGroup implements PairVisitor, MenuProvider, CameraEntry {

	private String name;
	private String index;
	private String description;
	private final Calendar calendar = Calendar.getInstance();
	private Matrix4 transform;
	private CameraType cameraType;
	private List<CameraEntry> keys = new ArrayList<>();
	private final List<TimeEntry> entries = new ArrayList<>();
	private final List<CheckableNode> elements = new ArrayList<>();
	private final List<PairVisitor> subVisitors = new ArrayList<>();
	private boolean attached;
	private PlaybackState playbackState = PlaybackState.STOP;
	private Object selection;

	public Row2(String name, String index, String description, long time, Matrix4 transform) {
		super(name);
		this.name = name;
		this.index = index;
		this.description = description;
		this.calendar.setTimeInMillis(time);
		this.transform = transform;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndex() {
		return index;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the start time of the shot
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	/** As an entry of the time table: the start time of the shot, in milliseconds. */
	@Override
	public double getTimestamp() {
		return calendar.getTimeInMillis();
	}

	/** As an entry of the time table: the shot's row, one row height for each number of its index (0 when the index is no number). */
	@Override
	public int getRowIndex() {
		try {
			return Integer.parseInt(index.trim()) * DateMath.rowHeight;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** As an entry of the time table: the start time of the shot. */
	@Override
	public Calendar getDate() {
		return calendar;
	}

	public Matrix4 getTransform() {
		return transform;
	}

	public void setTransform(Matrix4 transform) {
		this.transform = transform;
	}

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}

	public List<CameraEntry> getKeys() {
		return keys;
	}

	public void setKeys(List<CameraEntry> keys) {
		this.keys = keys != null ? keys : new ArrayList<>();
	}

	/**
	 * @return the key of the shot with the given title, or null
	 */
	public CameraKey findKey(String title) {
		for (CameraEntry entry : keys) {
			if (entry instanceof CameraKey && Objects.equals(((CameraKey) entry).getTitle(), title)) {
				return (CameraKey) entry;
			}
		}
		return null;
	}

	/**
	 * @return the events of the shot as a group of events: its keys
	 */
	@Override
	public List<ItemTarget> getMembers() {
		List<ItemTarget> members = new ArrayList<>();
		for (CameraEntry entry : keys) {
			if (entry instanceof ItemTarget target) {
				members.add(target);
			}
		}
		return members;
	}

	/**
	 * @return the keys of the shot, the children of its node in the trees
	 */
	public List<CameraEntry> getChildren() {
		return keys;
	}

	/**
	 * Takes the key out of the shot.
	 */
	public void removeKey(CameraKey key) {
		keys.remove(key);
	}

	/**
	 * @return true when the shot holds no key
	 */
	public boolean isEmpty() {
		return keys.isEmpty();
	}

	/**
	 * @return the rows of the list that share at least one key with this shot (this shot included)
	 */
	public List<Row2> matchingItems(List<Row2> rows) {
		List<Row2> result = new ArrayList<>();
		if (rows == null) {
			return result;
		}
		for (Row2 row : rows) {
			if (row == this) {
				result.add(row);
				continue;
			}
			for (CameraEntry key : row.getKeys()) {
				if (keys.contains(key)) {
					result.add(row);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * @return the tasks attached to the shot
	 */
	public List<CheckableNode> getElements() {
		return elements;
	}

	public void addElement(CheckableNode element) {
		if (element != null && !elements.contains(element)) {
			elements.add(element);
		}
	}

	public void clearElements() {
		elements.clear();
	}

	public int getEntryCount() {
		return entries.size();
	}

	/**
	 * @return the first time entry, or null when there is none
	 */
	public TimeEntry getEntry() {
		return entries.isEmpty() ? null : entries.get(0);
	}

	public List<TimeEntry> getEntries() {
		return entries;
	}

	/**
	 * Adds the entry to the shot unless it holds it already.
	 */
	public void save(TimeEntry entry) {
		if (entry != null && !entries.contains(entry)) {
			entries.add(entry);
		}
	}

	/**
	 * @return true while the shot is attached to the timer
	 */
	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	/**
	 * Called by the timer once the shot is attached: playback starts from the stopped state.
	 */
	public void onAttached() {
		playbackState = PlaybackState.STOP;
	}

	/**
	 * Called by the timer once the shot is detached: the visitors that followed it are dropped.
	 */
	public void onDetached() {
		playbackState = PlaybackState.STOP;
		subVisitors.clear();
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public Object getSelection() {
		return selection;
	}

	/**
	 * Sets the selected key of the shot; with {@code notify}, the visitors that follow the shot are
	 * told the shot changed.
	 */
	public void setSelection(Object selection, boolean notify) {
		this.selection = selection;
		if (notify) {
			for (PairVisitor visitor : new ArrayList<>(subVisitors)) {
				visitor.attach(this);
			}
		}
	}

	/** Takes the playback state; once stopped, the shot's keys place their targets as at the shot's start again. */
	@Override
	public void link(PlaybackState current, PlaybackState next) {
		playbackState = next;
		if (next == PlaybackState.STOP && !keys.isEmpty()) {
			place((long) keys.get(0).getTimestamp());
		}
		for (PairVisitor visitor : new ArrayList<>(subVisitors)) {
			visitor.link(current, next);
		}
	}

	/**
	 * Tells the shot the time {@code to} of the timer: while attached, its keys place their targets as at that
	 * time.
	 *
	 * @return true when one of the shot's keys lies between the two times (in either order)
	 */
	@Override
	public boolean isInRange(long from, long to) {
		place(to);
		long min = Math.min(from, to);
		long max = Math.max(from, to);
		boolean inRange = false;
		for (CameraEntry key : keys) {
			long time = (long) key.getTimestamp();
			if (time >= min && time <= max) {
				inRange = true;
				break;
			}
		}
		for (PairVisitor visitor : new ArrayList<>(subVisitors)) {
			visitor.isInRange(from, to);
		}
		return inRange;
	}

	/** While attached, the last key started by {@code time} (the first one before) places its target as at that time. */
	private void place(long time) {
		CameraKey current = null;
		for (CameraEntry entry : keys) {
			if (entry instanceof CameraKey key && (current == null || key.getTimestamp() <= time)) {
				current = key;
			}
		}
		if (attached && current != null) {
			current.placeAt(time);
		}
	}

	@Override
	public boolean isReady() {
		return attached && !keys.isEmpty();
	}

	@Override
	public void attach(PairVisitor sub) {
		if (sub != null && sub != this && !subVisitors.contains(sub)) {
			subVisitors.add(sub);
		}
	}

	/**
	 * Writes the shot as text: its name, then one line per key and per time entry.
	 *
	 * @param writer    the archive to write into
	 * @param charset   the name of the character set; UTF-8 when empty or unknown
	 * @param separator put between the fields of a line
	 * @param library   unused here; the shot holds no cached resource
	 * @param withIndex whether the index and the description of the shot are written too
	 * @param header    written first when given
	 */
	public void writeTo(ArchiveWriter writer, String charset, String separator, CacheLibrary library, boolean withIndex, String header) throws IOException {
		Charset cs = StandardCharsets.UTF_8;
		if (charset != null && !charset.isEmpty() && Charset.isSupported(charset)) {
			cs = Charset.forName(charset);
		}
		String sep = separator != null ? separator : "";
		StringBuilder text = new StringBuilder();
		if (header != null) {
			text.append(header).append('\n');
		}
		text.append(name);
		if (withIndex) {
			text.append(sep).append(index).append(sep).append(description);
		}
		text.append(sep).append(calendar.getTimeInMillis()).append('\n');
		for (CameraEntry key : keys) {
			text.append(key.getTimestamp()).append(sep).append(key).append('\n');
		}
		for (TimeEntry entry : entries) {
			text.append(entry.getStart().getTimeInMillis()).append(sep)
				.append(entry.getEnd().getTimeInMillis()).append(sep)
				.append(entry.getText()).append('\n');
		}
		writer.write(text.toString().getBytes(cs));
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The context menu of the shot in the planning window's trees: the actions {@link ContextMenuFactory} builds for it
	 * with the planning window's context; none while no planning window is open.
	 */
	@Override
	public Collection<MenuEntry> entriesFor(ClickContext context) {
		MainFrame6 planning = MainFrame6.getInstance();
		List<MenuEntry> entries = planning == null ? null : ContextMenuFactory.buildRecordActions(context, planning.getConfig());
		return entries != null ? entries : new ArrayList<>();
	}
}
