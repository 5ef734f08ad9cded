package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of events: its members, and the object it is shown with.
 */
public class EventGroup implements ItemTarget, MenuProvider {

	private String name;
	private final List<ItemTarget> members = new ArrayList<>();
	private Object displayTarget;

	public EventGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ItemTarget> getMembers() {
		return members;
	}

	/**
	 * @return the object shown for the group (its menu is opened from the group's row)
	 */
	public Object getDisplayTarget() {
		return displayTarget;
	}

	public void setDisplayTarget(Object displayTarget) {
		this.displayTarget = displayTarget;
	}

	@Override
	public String toString() {
		return name;
	}
}
