package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The group of a schedule for one item: the item it stands for and the activities (tasks of the
 * schedule) in which the item takes part, kept in the order of their start.
 */
public class GroupNode implements MenuProvider {

	/** State shared by the groups; see {@link Settings4}. */
	private static Settings4[] pool;

	private final Item2 model;
	private final List<ScheduleTask> activities = new ArrayList<>();

	public GroupNode(Item2 model) {
		this.model = model;
	}

	public static Settings4[] getPool() {
		return pool;
	}

	public static void setPool(Settings4[] value) {
		pool = value;
	}

	/** The item the group stands for. */
	public Item2 getModel() {
		return model;
	}

	public ArrayList<CheckableNode> getActivities() {
		return new ArrayList<>(activities);
	}

	/** The activities of the group, as events of the schedule. */
	public List<ScheduleTask> getEvents() {
		return activities;
	}

	/** Adds {@code task} to the activities; the task lists the group too when {@code link} is set. */
	public void addActivity(ScheduleTask task, boolean link) {
		if (task == null || activities.contains(task)) {
			return;
		}
		activities.add(task);
		if (link && !task.getChildren().contains(this)) {
			task.addChild(this);
		}
		refresh();
	}

	/** Removes {@code task} from the activities; the group leaves the task too when {@code unlink} is set. */
	public void removeActivity(ScheduleTask task, boolean unlink) {
		if (activities.remove(task) && unlink) {
			task.removeChild(this);
		}
	}

	/** Puts the activities in the order of their start. */
	public void refresh() {
		activities.sort(null);
	}

	/** The value of {@code expression} read from the group's item. */
	public Object getProperty(String expression, String[] args) {
		return DescriptorLookup.lookup(expression, model);
	}

	@Override
	public String toString() {
		return model == null ? "" : model.getDisplayName();
	}
}
