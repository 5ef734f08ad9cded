package unnamed;

/**
 * The state of one scheduled task.
 */
public enum ScanStatus {
	PENDING,
	ONGOING,
	DONE_SUCCESS,
	DONE_FAIL
}
