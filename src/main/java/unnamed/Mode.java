package unnamed;

/**
 * How a condition of a rule script joins the ones before it.
 */
public enum Mode {
	UNKNOWN,
	IF,
	ELSE,
	AND,
	OR;

	/** The mode written as {@code name} (in any case); {@link #UNKNOWN} for anything else. */
	public static Mode fromName(String name) {
		if (name != null) {
			for (Mode mode : values()) {
				if (mode.name().equalsIgnoreCase(name.trim())) {
					return mode;
				}
			}
		}
		return UNKNOWN;
	}

	/** Same as {@link #fromName(String)}. */
	public static Mode fromString(String text) {
		return fromName(text);
	}

	/** The mode as it is written in scripts. */
	public String getKeyword() {
		return name().toLowerCase();
	}
}
