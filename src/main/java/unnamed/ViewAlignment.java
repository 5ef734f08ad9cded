package unnamed;

/**
 * How a 3D view aligns its content.
 */
public enum ViewAlignment {
	CENTER
}
