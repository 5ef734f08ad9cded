package unnamed;

/**
 * The projection of a view.
 */
public enum Projection {
	PERSPECTIVE, ORTHOGRAPHIC;
}
