package unnamed;

/**
 * The severity of a syntax error (see {@link ErrorLocation}).
 */
public enum Level {
	UNDEFINED;

	/** The translated name of the severity. */
	public String getName() {
		return Messages.format(name());
	}
}
