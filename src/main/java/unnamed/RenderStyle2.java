package unnamed;

/**
 * The styles the 3D views draw their scenes in.
 */
public enum RenderStyle2 {
	ESON
}
