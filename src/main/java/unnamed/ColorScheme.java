package unnamed;

/**
 * The kinds of image or scan data an import or a tile set holds.
 */
public enum ColorScheme {
	/** Points of interest placed in the scene. */
	POI,
	/** Images made from the scene (virtual views). */
	VIRTUAL,
	/** Plain high-resolution photographs. */
	UHD,
	/** Panoramic images. */
	PANO,
	/** Scans of the E57 format, in colour or grey. */
	E57RGBBW,
	/** Scans of the PTX format, in colour or grey. */
	PTXRGBBW;

	/** The text shown for the kind (its name). */
	public String getTooltip() {
		return name();
	}

	/** The name of the icon of the kind. */
	public String getIconName() {
		return name();
	}
}
