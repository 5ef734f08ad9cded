package unnamed;

/**
 * The state that a progress notification reports.
 */
public enum ProgressState {
	/** The work goes on; the notification carries its progress. */
	ON_GOING,
	/** A new (partial or final) result is available. */
	RESULT_UPDATED,
	/** No state is known. */
	UNDEFINED
}
