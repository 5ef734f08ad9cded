package unnamed;

import geometry.MutablePoint3d;
import geometry.Normal3;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A named route: the list of its waypoints ({@link Account2}), in order.
 */
public class Account implements MenuProvider {

	private String name;
	private final List<Account2> entries = new ArrayList<>();

	public Account(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the waypoints of the route, in order
	 */
	public List<Account2> getEntries() {
		return entries;
	}

	/**
	 * Appends a waypoint to the route.
	 *
	 * @return the new waypoint
	 */
	public Account2 addWaypoint(int number, Vector3Double position, float angle, Normal3 destination, MutablePoint3d direction,
			long durationMillis, String description) {
		Account2 waypoint = new Account2(number, position, angle, destination, direction, durationMillis, description);
		entries.add(waypoint);
		return waypoint;
	}

	public void removeEntry(Account2 entry) {
		entries.remove(entry);
	}

	/**
	 * Numbers the waypoints from 1 in their order, as the route is saved.
	 */
	public void save() {
		for (int i = 0; i < entries.size(); i++) {
			entries.get(i).setIndex(i + 1);
		}
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The context menu of the route in the planning window's trees: the actions {@link ContextMenuFactory} builds for it
	 * with the planning window's context; none while no planning window is open.
	 */
	@Override
	public Collection<MenuEntry> entriesFor(ClickContext context) {
		MainFrame6 planning = MainFrame6.getInstance();
		List<MenuEntry> entries = planning == null ? null : ContextMenuFactory.buildPanelActions(context, planning.getConfig());
		return entries != null ? entries : new ArrayList<>();
	}
}
