package app.image;

import java.awt.image.BufferedImage;

/**
 * An operation on the images of a source.
 */
@FunctionalInterface
public interface Operation {

	/**
	 * The image after the operation.
	 */
	BufferedImage apply(BufferedImage image);
}
