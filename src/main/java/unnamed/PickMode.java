package unnamed;

/**
 * How a view picks: automatically under the mouse, or only on request.
 */
public enum PickMode {
	AUTOMATIC, MANUAL;
}
