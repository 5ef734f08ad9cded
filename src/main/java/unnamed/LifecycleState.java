package unnamed;

/**
 * The stages of the life of a session context, in the order they are reached.
 */
public enum LifecycleState {
	INITIALIZED
}
