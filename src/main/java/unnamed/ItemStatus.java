package unnamed;

/**
 * The states of a queued file that is not being processed: ready, waiting its turn, or failed.
 */
public enum ItemStatus {
	READY,
	QUEUED,
	FAILED;

	/** The text shown for the state (its name). */
	public String getText() {
		return name();
	}
}
