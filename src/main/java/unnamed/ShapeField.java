package unnamed;

/**
 * The properties of a clip shape: its centre, its sizes, the lengths of its sides and the components of its three axes.
 */
public enum ShapeField implements PropertyKey3 {
	CENTER_X,
	CENTER_Y,
	CENTER_Z,
	WIDTH,
	HEIGHT,
	DEPTH,
	LENGTH_U,
	LENGTH_V,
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
