package unnamed;

/**
 * Shared opaque state that other classes test against null before flipping their own flags.
 * Like {@link Settings4}, it is filled at class load unless it was already set, so those tests
 * take their normal path; {@link #setCurrent} replaces the one shared array.
 */
public final class Registry2 {
	private static Registry2[] state;

	static {
		if (state == null) {
			state = new Registry2[] { new Registry2() };
		}
	}

	private Registry2() {
	}

	/** The first slot of the shared array, or null when it was never set or is empty. */
	public static Registry2 current() {
		return state == null || state.length == 0 ? null : state[0];
	}

	public static Registry2[] getInstance() {
		return state;
	}

	public static void setCurrent(Registry2[] value) {
		state = value;
	}
}
