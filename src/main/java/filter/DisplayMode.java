package filter;

import unnamed.Messages;

/**
 * The scale mode of a patch project and of its filters: how the filtered points are shown.
 * {@link #NONE} marks a filter that takes no part in the project's mode.
 */
public enum DisplayMode {
	NONE,
	AS_IS;

	/** The name of the mode as shown to the user, from the message keyed by its lowercase name. */
	public String getLabel() {
		return new Messages(name().toLowerCase()).toString();
	}
}
