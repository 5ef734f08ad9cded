package unnamed;

/**
 * Opaque shared state that the notification tray tests against null in its loops and toggles.
 * It is null unless set, which is the tray's normal path.
 */
public class ArraySentinel {
	private static int[] value;

	public static int[] get() {
		return value;
	}

	public static void set(int[] newValue) {
		value = newValue;
	}
}
