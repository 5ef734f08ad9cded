package unnamed;

/**
 * The properties of a planar element's matrix: its sizes and the components of its three axes.
 */
public enum MatrixKey implements PropertyKey3 {
	WIDTH,
	HEIGHT,
	DEPTH,
	DIR_X_X,
	DIR_X_Y,
	DIR_X_Z,
	DIR_Y_X,
	DIR_Y_Y,
	DIR_Y_Z,
	DIR_Z_X,
	DIR_Z_Y,
	DIR_Z_Z
}
