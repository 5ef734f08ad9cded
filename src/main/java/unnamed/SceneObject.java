package unnamed;

/**
 * Something in the scene that picking may hit.
 */
public interface SceneObject {
}
