package unnamed;

/**
 * Pick flags of a pick node; they are read-only properties of the node.
 */
public enum PickFlag implements PropertyKey3 {
	;
}
