package unnamed;

/**
 * The quality the panoramas are shown in, lowest first: the size their images are loaded in
 * (layout) and the size the shown images are made from (base layout). LOC_QUALITY_NONE is the
 * quality of a track without a known location quality; it is shown like NONE.
 */
public enum QualityLevel {
	/** Thumbnails only. */
	NONE(ImageLayout.TB, ImageLayout.TB),
	/** Images of half the working size. */
	MEDIUM(ImageLayout.Z2, ImageLayout.Z2),
	/** Images of the full working size, made from the originals. */
	HIGH(ImageLayout.Z, ImageLayout.ORIG),
	/** No location quality known (tracks). */
	LOC_QUALITY_NONE(ImageLayout.TB, ImageLayout.TB);

	private final ImageLayout layout;

	private final ImageLayout baseLayout;

	QualityLevel(ImageLayout layout, ImageLayout baseLayout) {
		this.layout = layout;
		this.baseLayout = baseLayout;
	}

	/** The size the images are loaded in. */
	public ImageLayout getLayout() {
		return layout;
	}

	/** The size the shown images are made from. */
	public ImageLayout getBaseLayout() {
		return baseLayout;
	}

	/** The name of the level, as shown in the settings. */
	public Messages getLabel() {
		return new Messages(name());
	}

	/** Whether this level shows the panoramas as the given one does. */
	public boolean matches(QualityLevel other) {
		return other != null && layout == other.layout && baseLayout == other.baseLayout;
	}

	/** Whether this level is above the given one. */
	public boolean exceeds(QualityLevel other) {
		return rank() > other.rank();
	}

	private int rank() {
		return this == LOC_QUALITY_NONE ? NONE.ordinal() : ordinal();
	}

	/** The level at the index of a settings slider (NONE, MEDIUM, HIGH); out of range, the nearest. */
	public static QualityLevel fromIndex(int index) {
		if (index <= 0) {
			return NONE;
		}
		return index == 1 ? MEDIUM : HIGH;
	}
}
