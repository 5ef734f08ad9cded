package unnamed;

/**
 * Opaque shared state of the schedule windows ({@link Document5#currentState()}), which they test
 * against null. None is set unless a window sets it.
 */
public final class State {
}
