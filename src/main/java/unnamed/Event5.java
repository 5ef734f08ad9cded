package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * An event of the planning: a keyed, named entry of an {@link EventGroup} with its category,
 * state, description, comment and times, and the other events it points to (its targets) or is
 * pointed to by (its sources, the events of its group that point to it).
 */
public interface Event5 extends ItemTarget, MenuProvider {

	String getKey();

	String getName();

	Category3 getCategory();

	EntryStatus getState();

	String getDescription();

	String getComment();

	/** The start of the event. */
	Calendar getStartTime();

	/** The end of the event. */
	Calendar getEndTime();

	/**
	 * @return the start written with the given date pattern
	 */
	default String formatStart(String pattern) {
		Calendar start = getStartTime();
		return start == null ? "" : new SimpleDateFormat(pattern).format(start.getTime());
	}

	/**
	 * @return the end written with the given date pattern
	 */
	default String formatEnd(String pattern) {
		Calendar end = getEndTime();
		return end == null ? "" : new SimpleDateFormat(pattern).format(end.getTime());
	}

	/**
	 * @return the group the event belongs to
	 */
	EventGroup getGroup();

	List<ItemTarget> getTargets();

	/** Makes the event point to {@code target}. */
	default void addTarget(Event5 target) {
		if (target != null && !getTargets().contains(target)) {
			getTargets().add(target);
		}
	}

	/** The events of the group that point to this one. */
	default List<Event5> getSources() {
		List<Event5> sources = new ArrayList<>();
		EventGroup group = getGroup();
		if (group != null) {
			for (ItemTarget member : group.getMembers()) {
				if (member != this && member instanceof Event5 event && event.getTargets().contains(this)) {
					sources.add(event);
				}
			}
		}
		return sources;
	}
}
