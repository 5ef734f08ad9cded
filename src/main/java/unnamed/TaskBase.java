package unnamed;

/**
 * The progress of a task, counted in steps (see {@link ProgressTracker}); a task gives the
 * details of its progress.
 */
public abstract class TaskBase extends ProgressTracker {

	/** The details of the progress: the task itself. */
	public TaskBase getDetails() {
		return this;
	}
}
