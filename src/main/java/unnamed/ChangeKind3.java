package unnamed;

/**
 * How a collection changed: items added, modified or removed.
 */
public enum ChangeKind3 {
	NONE,
	ADD,
	MODIFY,
	REMOVE
}
