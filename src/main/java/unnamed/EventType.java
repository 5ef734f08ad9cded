package unnamed;

/**
 * What happened to the selection or to the pointer: sent with a {@link SelectionModel} to the selection listeners.
 */
public enum EventType {
	UNDEFINED,
	SELECTION_CHANGED,
	MULTI_SELECTION,
	MULTI_SELECTION_LIGHT,
	HOVER_CHANGED,
	VIEW_CHANGED,
	ACTIVATED,
	ENTERED,
	EXITED
}
