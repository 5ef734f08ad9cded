package unnamed;

/**
 * Listens to the root of the item trees of a session.
 */
public interface RootListener {
}
