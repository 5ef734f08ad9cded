package unnamed;

/**
 * An overlay drawn over the frames of a canvas, in the views it is visible in.
 */
public interface CanvasOverlay extends Renderer2 {
}
