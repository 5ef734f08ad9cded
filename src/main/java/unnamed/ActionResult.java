package unnamed;

/**
 * The result of an action run on the selection.
 */
public enum ActionResult {
	SUCCESS,
	FAILED
}
