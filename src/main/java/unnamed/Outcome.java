package unnamed;

/**
 * The outcome of an operation.
 */
public enum Outcome {
	SUCCESS, FAILED;
}
