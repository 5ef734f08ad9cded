package unnamed;

/**
 * How the overlay job removes the overlays it no longer needs.
 */
public enum RemovalPolicy {
	REMOVE_FIRST, REMOVE_ADAPTIVE;
}
