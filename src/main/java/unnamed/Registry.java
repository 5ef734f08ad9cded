package unnamed;

/**
 * Opaque shared state that panels set when their defaults are known. Every call replaces the one
 * shared array; the getter reads it.
 */
public class Registry {
	private static Registry[] state;

	public static Registry[] getState() {
		return state;
	}

	public static void registerAll(Registry[] value) {
		state = value;
	}
}
