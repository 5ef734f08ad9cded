package unnamed;

import filter.Workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A group of items made by an import into a work session: its items, its sub-groups (the
 * assemblies of the imported file), the result of its build, and the import settings it was made
 * with.
 * <p>
 * The session of the import is {@link #getWorkSession()}: {@code getSession()} is the data set of
 * the group, as for every tree node.
 * <p>
 * Every group ({@link Item3}) is one: this class holds the import side of a group, the content
 * members it works on are the group's.
 */
public abstract class Item6 extends Document2 {

	private Session2 workSession;
	private DelegatingEntry delegate;
	private boolean groupLike;
	private boolean assembly;
	private boolean applied;
	private final List<Settings4> settings = new ArrayList<>();

	protected Item6() {
	}

	protected Item6(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	// ------------------------------------------------------------------ the group's content

	/** Gives each sub-group to {@code action}. */
	public abstract void forEachChild(Consumer<? super Item3> action);

	/** Gives each item of the group to {@code action}. */
	public abstract void forEach(Consumer<? super Item2> action);

	/** Gives each item of the group to {@code action}. */
	public abstract void forEachItem(Consumer<? super Item2> action);

	/** The items of the group and of its sub-groups. */
	public abstract List<Item2> getLeafItems();

	/** Same as {@link #forEach(Consumer)}. */
	public abstract void forEachNode(Consumer<? super Item2> action);

	/** The number of items of the group itself. */
	public abstract int getCount();

	/** The number of sub-groups of the group. */
	public abstract int getChildGroupCount();

	/** Keeps the result of the group's build. */
	public abstract void setBuildResult(BuildResult buildResult);

	/** The work session the group was imported in, made on first use. */
	public Session2 getWorkSession() {
		if (workSession == null) {
			workSession = new Session2(String.valueOf(getName()), Workspace.getInstance(), this);
		}
		return workSession;
	}

	public void setWorkSession(Session2 workSession) {
		this.workSession = workSession;
	}

	/** The entry of the document's tree that shows the group. */
	public DelegatingEntry getDelegate() {
		return delegate;
	}

	public void setDelegate(DelegatingEntry delegate) {
		this.delegate = delegate;
	}

	/** Keeps the result of the group's build. */
	public void attachResult(BuildResult result) {
		setBuildResult(result);
	}

	/** Whether the group only gathers other groups (it has no items of its own). */
	public boolean isGroupLike() {
		return groupLike || (getCount() == 0 && getChildGroupCount() > 0);
	}

	public void setGroupLike(boolean groupLike) {
		this.groupLike = groupLike;
	}

	/** Whether the group is an assembly of the imported file. */
	public boolean isAssembly() {
		return assembly;
	}

	public void setAssembly(boolean assembly) {
		this.assembly = assembly;
	}

	/** Whether the import settings of the group were applied to it. */
	public boolean isApplied() {
		return applied;
	}

	public void setApplied(boolean applied) {
		this.applied = applied;
	}

	// ------------------------------------------------------------------ content

	/** Gives each sub-group that is an import group to {@code action}. */
	public void forEachAssembly(Consumer<Item6> action) {
		forEachChild(group -> {
			if (group instanceof Item6) {
				action.accept((Item6) group);
			}
		});
	}

	/** Adds the group and all its import sub-groups to {@code result}. */
	public void collectInto(List<Item6> result) {
		result.add(this);
		forEachAssembly(group -> group.collectInto(result));
	}

	/** The number of items of the whole group. */
	public long getSize() {
		long[] total = { getCount() };
		forEachChild(group -> total[0] += group.getLeafItems().size());
		return total[0];
	}

	// ------------------------------------------------------------------ settings

	public void addSettings(Settings4 options) {
		if (options != null) {
			settings.add(options);
		}
	}

	/** Gives the import settings of the group and of its import sub-groups to {@code action}. */
	public void forEachSettings(Consumer<Settings4> action) {
		for (Settings4 options : new ArrayList<>(settings)) {
			action.accept(options);
		}
		forEachAssembly(group -> group.forEachSettings(action));
	}

	// ------------------------------------------------------------------ build

	/**
	 * Takes the bounds of the group's items as its bounds, building those of its import sub-groups
	 * first when {@code recursive}; tells the listeners when {@code notify} is set.
	 */
	public void layout(boolean notify, boolean recursive) {
		if (recursive) {
			forEachAssembly(group -> group.layout(false, true));
		}
		forEach(Item2::updateBounds);
		if (notify) {
			fireChange(ChangeType.STRUCTURE_MODIFIED, false);
		}
	}

	/** Ends the build of the group: its items are built and shown as the group shows. */
	public void finishBuild() {
		forEach(Item2::finishBuild);
		forEach(Item2::applyVisibility);
		layout(false, true);
	}
}
