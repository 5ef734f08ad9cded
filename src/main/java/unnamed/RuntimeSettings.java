package unnamed;

/**
 * Opaque runtime switch read by the trees; unset (null) in normal use.
 */
public final class RuntimeSettings {
	private static RuntimeSettings[] state;

	private RuntimeSettings() {
	}

	/** The first slot of the shared array, or null when it was never set or is empty. */
	public static RuntimeSettings current() {
		return state == null || state.length == 0 ? null : state[0];
	}

	public static void set(RuntimeSettings[] value) {
		state = value;
	}
}
