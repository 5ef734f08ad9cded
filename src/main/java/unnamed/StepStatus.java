package unnamed;

/**
 * The status of a step of a task, as shown to the user.
 */
public enum StepStatus {
	NORMAL, IN_PROGRESS, WARN, ABORT, FAILED, SUCCESS, SILENT;
}
