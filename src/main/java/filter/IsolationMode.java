package filter;

/**
 * How a filter's shape acts on the points: no effect, keep only the points inside it, or drop
 * the points inside it.
 */
public enum IsolationMode {
	NONE, ISOLATE, EXCLUDE;

	/** The mode written as {@code name} (any case); NONE for an unknown or missing name. */
	public static IsolationMode parse(String name) {
		if (name != null) {
			for (IsolationMode mode : values()) {
				if (mode.name().equalsIgnoreCase(name.trim())) {
					return mode;
				}
			}
		}
		return NONE;
	}

	public String getLabel() {
		return name();
	}
}
