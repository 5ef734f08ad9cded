package unnamed;

/**
 * The text styles of menu entries.
 */
public enum Appearance3 {
	NORMAL
}
