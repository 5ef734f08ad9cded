package unnamed;

/**
 * Shared state that export settings and selection listeners reset: a static array with its
 * getter and setters.
 */
public final class FlagState {

	private static FlagState[] states;

	public static FlagState[] getStates() {
		return states;
	}

	public static void setStates(FlagState[] value) {
		states = value;
	}

	/** Same as {@link #setStates(FlagState[])}. */
	public static void reset(FlagState[] value) {
		states = value;
	}
}
