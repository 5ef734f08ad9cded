package unnamed;

/**
 * The outcome of one step of a tool.
 */
public enum StepResult {
	SUCCESS
}
