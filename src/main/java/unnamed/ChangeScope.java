package unnamed;

/**
 * How far a change of an item is told about: {@link #globally} tells every view of the session.
 */
public enum ChangeScope {
	globally
}
