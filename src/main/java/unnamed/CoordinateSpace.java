package unnamed;

/**
 * The space in which the coordinates of an element are given.
 */
public enum CoordinateSpace {
	LOCAL;
}
