package unnamed;

/**
 * Where a pick hit: nowhere, in the scene or in the overlay.
 */
public enum PickLayer {
	NONE, SCENE, OVERLAY;
}
