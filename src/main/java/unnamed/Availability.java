package unnamed;

/**
 * Whether a field of a point panel can be edited.
 */
public enum Availability {
	ENABLED
}
