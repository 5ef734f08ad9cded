package unnamed;

/**
 * The cursor styles of a view.
 */
public enum CursorStyle {
	DEFAULT;
}
