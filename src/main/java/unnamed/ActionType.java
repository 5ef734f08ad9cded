package unnamed;

/**
 * Keys of the action entries of an item's property form (export, share, lock...).
 */
public enum ActionType implements PropertyKey3 {
	EXPORT,
	SHARE,
	LOCK,
	PROPAGATE,
	LIST_ASSEMBLY,
	PIVOTS_DRAWN
}
