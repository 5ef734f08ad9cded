package unnamed;

/**
 * Whether an element takes part in the clash check.
 */
public enum ClashMode {
	NONE,
	CLASH
}
