package unnamed;

/**
 * When a pick happens: by default, on any mouse event, on a click, or on hover.
 */
public enum PickPolicy {
	DEFAULT, MOUSE_ANY, MOUSE_CLICK, MOUSE_HOVER;
}
