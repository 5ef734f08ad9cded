package unnamed;

/**
 * The side of a window a detail view is docked to.
 */
public enum DockSide {
	TOP
}
