package unnamed;

/**
 * How a handle edits its shape.
 */
public enum EditMode {
	MODIFY
}
