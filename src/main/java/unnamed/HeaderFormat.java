package unnamed;

/**
 * How the header lines of the text tables start: with a comment marker, so that readers of the
 * tables can skip them.
 */
public enum HeaderFormat {
	INSTANCE("# ");

	private final String prefix;

	HeaderFormat(String prefix) {
		this.prefix = prefix;
	}

	/** The text a header line starts with. */
	public String prefix() {
		return prefix;
	}
}
