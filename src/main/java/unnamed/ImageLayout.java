package unnamed;

/**
 * Sizes a panorama image is kept in; a panorama is twice as wide as it is high.
 */
public enum ImageLayout {
	/** The size it was taken in. */
	ORIG(0),
	/** The full working size. */
	Z(8192),
	/** Half the working size. */
	Z2(4096),
	/** Thumbnail size. */
	TB(1024);

	private final int width;

	ImageLayout(int width) {
		this.width = width;
	}

	/**
	 * Width in pixels; 0 for the original size, which varies.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return width / 2;
	}

	/**
	 * Width to resize images to for this layout.
	 */
	public int getResizeWidth() {
		return getWidth();
	}

	/**
	 * Height to resize images to for this layout.
	 */
	public int getResizeHeight() {
		return getHeight();
	}

	/**
	 * The layout of images of a height; ORIG when no layout has that height.
	 */
	public static ImageLayout fromHeight(int height) {
		for (ImageLayout layout : values()) {
			if (layout != ORIG && layout.getHeight() == height) {
				return layout;
			}
		}
		return ORIG;
	}
}
