package unnamed;

/**
 * How a filter joins the next one of its chain.
 */
public enum FilterConnective {
	/** Either filter accepts. */
	L_OR,
	/** Both filters accept. */
	L_AND
}
