package unnamed;

/**
 * How a handle of a shape is drawn: plain, or as the active one.
 */
public enum HandleStyle {
	NORMAL,
	ACTIVE
}
