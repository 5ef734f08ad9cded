package unnamed;

/**
 * The phases of the drawing of a frame that render filters are told about.
 */
public enum RenderPhase {
	PRE_RENDER, POST_RENDER;
}
