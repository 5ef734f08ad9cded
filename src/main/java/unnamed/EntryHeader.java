package unnamed;

/**
 * How entries are laid out when they are written.
 */
public enum EntryHeader {
	/** All in one row. */
	FLAT,
	/** Stacked vertically. */
	VERTICALLY,
	/** Side by side. */
	HORIZONTALLY,
	/** In pages of a limited size. */
	SIZE_LIMIT;
}
