package unnamed;

/**
 * Whether an attribute can be edited.
 */
public enum AttributeState {
	ENABLED,
	DISABLED;
}
