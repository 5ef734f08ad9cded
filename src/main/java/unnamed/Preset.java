package unnamed;

/**
 * The kinds of image a layer or a tiled image is made for: scans, high-resolution photographs,
 * or both together.
 */
public enum Preset {
	/** Images of scans. */
	SCAN,
	/** High-resolution photographs. */
	UHD,
	/** Scans and high-resolution photographs together. */
	SCANUHD
}
