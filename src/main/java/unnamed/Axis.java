package unnamed;

/**
 * The axes of a local (U, V, W) coordinate system.
 */
public enum Axis {
	U, V, W;
}
