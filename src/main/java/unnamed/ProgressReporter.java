package unnamed;

/**
 * Receives the progress of building a scene, in percent.
 */
@FunctionalInterface
public interface ProgressReporter {
	void report(float percent);
}
