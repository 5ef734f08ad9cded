package unnamed;

/**
 * The names of the options that change how models are read and arranged: metadata keys read as
 * properties, partial attribute search, and pulling an only child up to its parent.
 */
public enum Key {
	METADATA_KEY_AS_PROP,
	SEARCH_PARTIAL_ATTRIBUTE,
	PULL_UP_ONLY_CHILD;
}
