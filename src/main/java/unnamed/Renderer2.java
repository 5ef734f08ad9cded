package unnamed;

import java.awt.Graphics2D;

/**
 * Draws an overlay; visibility is checked per scene.
 */
public interface Renderer2 {
	/** Applies the renderer to a graphics context (overlay)
	 * @param gx target graphics context
	 * @param viewingMatrix viewing matrix */
	boolean render(Graphics2D gx,
				   ViewMode viewingMatrix,
				   Viewport2 scene);

	/** @return true if this renderer is visible in this perspective
	 * @param scene scene reference */
	boolean isVisibleIn(Viewport2 scene);

	/** @return true if this renderer is activated by an event, otherwise
	 * false. The default is never. */
	default boolean accepts ( DataEvent event ) {
		// Renderers ignore all events unless overridden.
		return false;
	}
}
