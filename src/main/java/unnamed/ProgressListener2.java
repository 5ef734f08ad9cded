package unnamed;

/**
 * Told about the progress and the results of a long search.
 */
@FunctionalInterface
public interface ProgressListener2 {

	void update(StateHolder holder);
}
