package unnamed;

/**
 * How a file given to the preview window compares with the preview: new to it, changed since it
 * was loaded, or gone from it.
 */
public enum ChangeKind {
	ADDED,
	MODIFIED,
	REMOVED
}
