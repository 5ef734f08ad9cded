package unnamed;

/**
 * How an element is placed by a click (no hints are defined yet).
 */
public enum PlacementHint {
	;
}
