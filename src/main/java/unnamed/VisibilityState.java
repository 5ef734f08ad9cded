package unnamed;

/**
 * How a shape is shown.
 */
public enum VisibilityState {
	/** Not shown. */
	HIDDEN,
	/** Shown with its texture. */
	SHOWN,
	/** Shown with the debug texture. */
	DEBUG;
}
