package unnamed;

/**
 * Defaults of point picks.
 */
public final class PickDefaults {

	/** Search depth meaning "no limit": the pick ignores the tile levels. */
	public static final int SEARCH_IGNORE = -1;

	private PickDefaults() {
	}
}
