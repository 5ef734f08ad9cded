package unnamed;

/**
 * The key of form entries (such as groups) that show no property of their own.
 */
public enum Panel implements PropertyKey3 {
	NONE
}
