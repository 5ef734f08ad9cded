package unnamed;

/**
 * The events of an editor about its items.
 */
public enum ItemEvent {
	ITEM_ADDED;
}
