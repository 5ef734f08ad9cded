package unnamed;

/**
 * The input settings a sample is taken with.
 */
public interface InputState {
}
