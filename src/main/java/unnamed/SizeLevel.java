package unnamed;

/**
 * The level of detail of the views, lowest first. VERY_LOW shows no 3D effects.
 */
public enum SizeLevel {
	VERY_LOW,
	LOW,
	MEDIUM;

	/** Whether this level is above the given one. */
	public boolean exceeds(SizeLevel other) {
		return ordinal() > other.ordinal();
	}

	/** Whether this level is the given one or above it. */
	public boolean isAtLeast(SizeLevel other) {
		return ordinal() >= other.ordinal();
	}

	/** Whether the given level is this one. */
	public boolean matches(SizeLevel other) {
		return this == other;
	}

	/** The level at the index of a settings slider; out of range, the nearest. */
	public static SizeLevel fromIndex(int index) {
		SizeLevel[] levels = values();
		return levels[Math.max(0, Math.min(levels.length - 1, index))];
	}
}
