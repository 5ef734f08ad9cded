package unnamed;

/**
 * Status texts shown by background tasks.
 */
public final class TaskMessages {

	/** Status shown when a task starts; it has no text of its own. */
	public static final String STARTING = "";

	private TaskMessages() {
	}
}
