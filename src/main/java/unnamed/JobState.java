package unnamed;

/**
 * The state of a background job, checked between its steps.
 */
public enum JobState {
	JOB_ALIVE, JOB_CANCELLED, JOB_INTERRUPTED;
}
