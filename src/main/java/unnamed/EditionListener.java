package unnamed;

/**
 * Follows the edition of a scene element: the pieces it shows, the start and end of the edition, and
 * the changes of its transform mode.
 */
public interface EditionListener {

	void elementAdded(ElementBase element);

	void elementRemoved(ElementBase element);

	void handleEvent(EditionEvent event);

	/** An event that comes with data (the element being edited, its transform...). */
	default void handleEventWithData(EditionEvent event, PropertyStore data) {
		handleEvent(event);
	}

	/** The transform mode of the element changed. */
	default void modeChanged(RenderMode mode, PropertyStore data) {
	}
}
