package unnamed;

/**
 * The controls an item shows in its row of the item tables.
 */
public enum ControlType {
	SHARE
}
