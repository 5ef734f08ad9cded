package unnamed;

/**
 * Opaque shared state that the report logger sets when it has no path resolver. Every call
 * replaces the one shared array; the getter reads it.
 */
public class Guard {
	private static Guard[] state;

	public static Guard[] getState() {
		return state;
	}

	public static void check(Guard[] value) {
		state = value;
	}
}
