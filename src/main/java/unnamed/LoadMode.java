package unnamed;

/**
 * How a tree table opens its rows once its model is reloaded.
 */
public enum LoadMode {
	/** Opens the rows of the pinned items again. */
	APPLY_CURRENT,
	/** Opens the rows of the watched items again. */
	APPLY_REFERENCE,
	/** Opens every row. */
	EXPAND_ALL
}
