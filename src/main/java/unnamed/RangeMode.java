package unnamed;

/**
 * How coordinates are stored: in shorts of millimetres, in floats, or in doubles (see
 * BoundingBox2.getRangeMode()); NONE while nothing is stored.
 */
public enum RangeMode {
	NONE,
	RANGE_SHORT,
	RANGE_FLOAT,
	RANGE_DOUBLE
}
