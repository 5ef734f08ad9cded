package unnamed;

/**
 * Where a view shows its toolbar.
 */
public enum ToolbarPlacement {
	TOP
}
