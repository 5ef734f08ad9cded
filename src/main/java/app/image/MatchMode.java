package app.image;

import java.awt.image.BufferedImage;

/**
 * How a loaded image is matched to the pixel layout the caller needs.
 */
public enum MatchMode {
	/** Any layout: images are kept as loaded. */
	ANY;

	/**
	 * The image in this mode's layout.
	 */
	public BufferedImage wrap(BufferedImage image) {
		return image;
	}

	/**
	 * The {@link BufferedImage} type for images drawn anew in this mode.
	 */
	public int getType() {
		return BufferedImage.TYPE_INT_ARGB;
	}
}
