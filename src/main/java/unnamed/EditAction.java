package unnamed;

/**
 * The operations of an edit session on a scheduled target.
 */
public enum EditAction {
	CUT
}
