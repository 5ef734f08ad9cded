package unnamed;

/**
 * A component of the session that shows a scene in its canvas.
 */
public interface SceneComponent {

	/** The canvas the scene is drawn in. */
	GameHost getCanvas();
}
