package unnamed;

/**
 * Opaque state that stream readers test (set at class load).
 */
public final class RuntimeState {

	private static int state = 1;

	private RuntimeState() {
	}

	public static int check() {
		return state;
	}

	public static void set(int value) {
		state = value;
	}
}
