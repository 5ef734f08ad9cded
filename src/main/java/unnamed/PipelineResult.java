package unnamed;

/**
 * What the transform step of a {@link Pipeline} hands to its emit step: the outcome of the run.
 */
public interface PipelineResult {

	/** The code the run ends with (0 for success). */
	int getCode();
}
