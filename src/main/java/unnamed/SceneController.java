package unnamed;

/**
 * What controls the scene of a session's views.
 */
public interface SceneController {
}
