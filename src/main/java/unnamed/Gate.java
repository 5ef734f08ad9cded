package unnamed;

/**
 * Shared gate table, filled at class load unless it was set already.
 */
public final class Gate {

	private static Gate[] gates;

	static {
		if (get() == null) {
			set(new Gate[1]);
		}
	}

	private Gate() {
	}

	public static Gate[] get() {
		return gates;
	}

	public static void set(Gate[] gates) {
		Gate.gates = gates;
	}
}
