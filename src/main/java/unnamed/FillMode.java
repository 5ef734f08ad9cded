package unnamed;

/**
 * How a shape is filled: filled, or filled with its outline (hedge) drawn.
 */
public enum FillMode {
	FILLED,
	FILLED_AND_HEDGE
}
