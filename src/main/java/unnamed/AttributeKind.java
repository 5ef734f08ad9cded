package unnamed;

/**
 * The kinds of value an attribute made by {@link AttributeFactory} holds.
 */
public enum AttributeKind {
	/** A path of a file. */
	PATH,
	/** A text that is written to the log when it changes. */
	STRING_LOG;
}
