package unnamed;

/**
 * The kinds of directions a tool can be given.
 */
public enum DirectionMode {
	DIR3;
}
