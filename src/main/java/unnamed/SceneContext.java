package unnamed;

/**
 * The context a scene node is built and drawn in: the view it is shown in.
 */
public interface SceneContext {

	/** The view of the context. */
	Viewport2 getViewport();
}
