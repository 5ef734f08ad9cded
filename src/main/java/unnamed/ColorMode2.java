package unnamed;

/**
 * What the pixels of a panorama image hold.
 */
public enum ColorMode2 {
	/** Colours. */
	COLOR,
	/** Grey levels. */
	GRAY,
	/** Encoded depths. */
	DEPTH;
}
