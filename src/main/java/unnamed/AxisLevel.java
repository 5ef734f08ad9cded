package unnamed;

/**
 * The rank of an axis in a rotation given by two axes.
 */
public enum AxisLevel {
	PRIMARY,
	SECONDARY
}
