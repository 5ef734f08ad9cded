package unnamed;

/**
 * Flags of the updates an item needs.
 */
public enum UpdateFlag {
	RECALCULATE_SHAPE
}
