package unnamed;

/**
 * Opaque marks set by the sliding panels; unset (null) until {@link #mark(Marker[])} sets them.
 */
public final class Marker {
	private static Marker[] marks;

	private Marker() {
	}

	public static void mark(Marker[] value) {
		marks = value;
	}

	public static Marker[] getMarks() {
		return marks;
	}
}
