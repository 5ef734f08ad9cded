package unnamed;

import geometry.MutablePoint2f;

import java.awt.Graphics2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/**
 * A task of the planning chart: its times (planned start and end, the earliest start, the latest
 * start and end, and the start and end it was read with), its links to the tasks before and after
 * it, and its place in the chart. Folders of tasks ({@link ChartLabelNode}) and the tasks
 * themselves ({@link ScheduleTask}) extend it; a plain task stands for the root of a tree.
 */
public class BaseTask implements CheckableNode {

	private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

	/** Guard flags of the check boxes of the task trees; set unless a caller clears them. */
	private static int[] guardFlags = new int[0];

	public static int[] getGuardFlags() {
		return guardFlags;
	}

	public static void setGuardFlags(int[] flags) {
		guardFlags = flags;
	}

	protected String[] ids;
	protected String parentId;
	protected ArrayList<String> linkFrom;
	protected String name = "";
	protected String caption = "";
	protected String text = "";
	protected String note = "";
	protected String tag = "";

	/** Planned start and end. */
	protected Calendar startTime;
	protected Calendar endTime;
	/** Earliest start, latest start and latest end. */
	protected Calendar bound1;
	protected Calendar bound2;
	protected Calendar bound3;
	/** The start and end the task was made with. */
	protected Calendar bound4;
	protected Calendar bound5;
	protected Calendar bound6;

	/** Length of the task in milliseconds when it was made; 0 for a milestone. */
	protected long status;
	/** Vertical place of the task in the chart. */
	protected int offset;
	protected int top;
	protected boolean flagged;
	protected boolean highlight;
	protected boolean alwaysShown;
	protected boolean hasChildrenCache;
	protected boolean locked;
	protected boolean marked;
	protected boolean active = true;
	protected boolean visible = true;
	protected boolean expanded = true;
	protected boolean selectable = true;

	/** The folder (or chart) that holds this task. */
	protected BaseTask owner;
	/** The task whose state says whether this one is drawn. */
	protected BaseTask counter = this;
	protected List<BaseTask> children = new ArrayList<>();
	protected List<BaseTask> linkedBefore = new ArrayList<>();
	protected List<BaseTask> linkedAfter = new ArrayList<>();
	protected final List<Object> items = new ArrayList<>();
	protected final List<Object> targets = new ArrayList<>();
	protected Document5 document;
	protected CounterBlock block;

	public BaseTask() {
		this.startTime = Calendar.getInstance();
		this.endTime = Calendar.getInstance();
		this.bound1 = (Calendar) startTime.clone();
		this.bound2 = (Calendar) startTime.clone();
		this.bound3 = (Calendar) endTime.clone();
		this.bound4 = (Calendar) startTime.clone();
		this.bound5 = (Calendar) endTime.clone();
		this.bound6 = (Calendar) endTime.clone();
	}

	public BaseTask(String[] ids, String parentId, ArrayList<String> linkFrom, String name, String caption, String text,
			Calendar startTime, Calendar endTime, Calendar bound1, Calendar bound2, Calendar bound3, Calendar bound6,
			String note, String tag) {
		this.ids = ids;
		this.parentId = parentId;
		this.linkFrom = linkFrom;
		this.name = name;
		this.caption = caption;
		this.text = text;
		this.startTime = startTime != null ? startTime : Calendar.getInstance();
		this.endTime = endTime != null ? endTime : (Calendar) this.startTime.clone();
		this.bound1 = bound1 != null ? bound1 : (Calendar) this.startTime.clone();
		this.bound2 = bound2 != null ? bound2 : (Calendar) this.startTime.clone();
		this.bound3 = bound3 != null ? bound3 : (Calendar) this.endTime.clone();
		this.bound6 = bound6 != null ? bound6 : (Calendar) this.endTime.clone();
		this.bound4 = (Calendar) this.startTime.clone();
		this.bound5 = (Calendar) this.endTime.clone();
		this.status = this.endTime.getTimeInMillis() - this.startTime.getTimeInMillis();
		this.note = note;
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public String getText() {
		return text;
	}

	public String[] getIds() {
		return ids;
	}

	public String getParentId() {
		return parentId;
	}

	public BaseTask getOwner() {
		return owner;
	}

	public void setOwner(BaseTask owner) {
		this.owner = owner;
	}

	public String getTooltip() {
		return name;
	}

	public boolean hasChildren() {
		hasChildrenCache = !children.isEmpty();
		return hasChildrenCache;
	}

	/**
	 * @return the tasks of this folder
	 */
	public List<BaseTask> getTasks() {
		return children;
	}

	/**
	 * @return the objects (shots, items) the task acts on
	 */
	public List<Object> getTargets() {
		return targets;
	}

	public List<Object> getItems() {
		return items;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param locked true once the times were moved by hand, false once they are reset
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public Document5 getDocument() {
		return document;
	}

	public void setDocument(Document5 document) {
		this.document = document;
	}

	public CounterBlock getBlock() {
		return block;
	}

	public void setBlock(CounterBlock block) {
		this.block = block;
	}

	public Calendar getStart() {
		return startTime;
	}

	public Calendar getEnd() {
		return endTime;
	}

	/**
	 * @return the earliest time the task may start
	 */
	public Calendar getMinTime() {
		return bound1;
	}

	/**
	 * @return the latest time the task may start
	 */
	public Calendar getMaxStart() {
		return bound2;
	}

	/**
	 * @return the latest time the task may end
	 */
	public Calendar getMaxEnd() {
		return bound3;
	}

	public Calendar getOriginalStart() {
		return bound4;
	}

	public Calendar getOriginalEnd() {
		return bound5;
	}

	/**
	 * @return a copy of the planned start and end, as they are now
	 */
	public Calendar[] getSnapshot() {
		return new Calendar[] { (Calendar) startTime.clone(), (Calendar) endTime.clone() };
	}

	/**
	 * @return the planned length in milliseconds
	 */
	public long getLength() {
		return endTime.getTimeInMillis() - startTime.getTimeInMillis();
	}

	/**
	 * @return the planned length in milliseconds
	 */
	public double getTimeSpan() {
		return getLength();
	}

	/**
	 * @return the planned length in days
	 */
	public double getDuration() {
		return (double) getLength() / DAY_MILLIS;
	}

	public int getY() {
		return offset;
	}

	public List<String> getLinkFrom() {
		return linkFrom != null ? linkFrom : new ArrayList<>();
	}

	public List<BaseTask> getLinkedBefore() {
		return linkedBefore;
	}

	public List<BaseTask> getLinkedAfter() {
		return linkedAfter;
	}

	/**
	 * Links the task into the chart once all tasks are read: it joins the folder whose id is its
	 * parent id, and is linked after each task its link list names.
	 *
	 * @param folders the folders of the chart
	 * @param tasks   all tasks, by id
	 * @param relink  whether the links made before are dropped first
	 */
	public void apply(List<ChartLabelNode> folders, TreeMap<String, BaseTask> tasks, boolean relink) {
		if (relink) {
			for (BaseTask before : linkedBefore) {
				before.linkedAfter.remove(this);
			}
			linkedBefore.clear();
		}
		if (folders != null && parentId != null) {
			for (ChartLabelNode folder : folders) {
				if (folder.ids == null) {
					continue;
				}
				for (String id : folder.ids) {
					if (parentId.equals(id)) {
						if (!folder.children.contains(this)) {
							folder.children.add(this);
						}
						this.owner = folder;
					}
				}
			}
		}
		if (tasks != null) {
			for (String id : getLinkFrom()) {
				BaseTask before = tasks.get(id);
				if (before != null && before != this && !linkedBefore.contains(before)) {
					linkedBefore.add(before);
					before.linkedAfter.add(this);
				}
			}
		}
	}

	/**
	 * @return true when one of the task's targets is the given item
	 */
	public boolean containsChildFor(Item2 item) {
		return targets.contains(item);
	}

	/**
	 * Places the task at the given height of the chart.
	 */
	public boolean setOffset(int offset) {
		this.offset = offset;
		return true;
	}

	/**
	 * Lays the task out from the given height of the chart.
	 */
	public boolean layout(int sum) {
		this.top = sum;
		return setOffset(sum);
	}

	public String getTypeName() {
		return getClass().getSimpleName();
	}

	/**
	 * @return the text that describes the task
	 */
	public String toDescription() {
		StringBuilder b = new StringBuilder();
		b.append(name);
		if (caption != null && !caption.isEmpty()) {
			b.append(' ').append(caption);
		}
		b.append(' ').append(startTime.getTime()).append(' ').append(endTime.getTime());
		return b.toString();
	}

	/**
	 * @return the description written out for the task
	 */
	public String describeBytes() {
		return toDescription() + '\n';
	}

	/**
	 * Writes the description of the task.
	 *
	 * @return false when the stream could not be written
	 */
	public boolean writeToStream(DataOutputStream out) {
		try {
			out.writeBytes(describeBytes());
			return true;
		} catch (IOException ex) {
			Log.LOG.debug(ex.getMessage());
			return false;
		}
	}

	/**
	 * Same as {@link #writeToStream(DataOutputStream)}.
	 */
	public boolean writeTo(DataOutputStream out) {
		return writeToStream(out);
	}

	/**
	 * Draws the task on the chart, or (when {@code paint} is false) only tests whether it lies under the
	 * pointer.
	 *
	 * @return whether the task lies under the pointer; a plain task shows nothing on the chart and is never hit
	 */
	public boolean paint(boolean paint, MutablePoint2f mainOffset, Graphics2D g, Calendar mainStart, Theme theme,
			SettingsA settings, int finalX) {
		return false;
	}

	/**
	 * Draws the selection marks of the task, or (when {@code paint} is false) only tests whether they lie under
	 * the pointer.
	 *
	 * @return whether the task's marks lie under the pointer; a plain task shows none
	 */
	public boolean paintSelection(boolean paint, MutablePoint2f mainOffset, Graphics2D g, Calendar mainStart,
			Theme theme, SettingsA settings, int finalX) {
		return false;
	}

	/**
	 * Makes the shot one of the task's targets.
	 */
	@Override
	public void attachTo(Row2 row) {
		if (row != null && !targets.contains(row)) {
			targets.add(row);
		}
	}

	@Override
	public void detachFrom(Row2 row) {
		targets.remove(row);
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The context menu of the task in the planning window's trees: the actions {@link ContextMenuFactory} builds for it
	 * with the planning window's context; none while no planning window is open.
	 */
	@Override
	public Collection<MenuEntry> entriesFor(ClickContext context) {
		MainFrame6 planning = MainFrame6.getInstance();
		List<MenuEntry> entries = planning == null ? null : ContextMenuFactory.buildZoneActions(context, planning.getConfig());
		return entries != null ? entries : new ArrayList<>();
	}
}
