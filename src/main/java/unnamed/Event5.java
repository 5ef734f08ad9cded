package unnamed;

import java.util.List;

/**
 * An event of the planning: a keyed, named entry of an {@link EventGroup} with its category,
 * state, description, comment and times, and the other events it points to (its targets) or is
 * pointed to by (its sources).
 */
public interface Event5 extends ItemTarget, MenuProvider {

	String getKey();

	String getName();

	Category3 getCategory();

	EntryStatus getState();

	String getDescription();

	String getComment();

	/**
	 * @return the start written with the given date pattern
	 */
	String formatStart(String pattern);

	/**
	 * @return the end written with the given date pattern
	 */
	String formatEnd(String pattern);

	/**
	 * @return the group the event belongs to
	 */
	EventGroup getGroup();

	List<ItemTarget> getTargets();

	void addTarget(Event5 target);

	List<Event5> getSources();
}
