package unnamed;

/**
 * How a view focuses on an item: looking at it from where it stands.
 */
public enum FocusMode {
	LOOKAT
}
