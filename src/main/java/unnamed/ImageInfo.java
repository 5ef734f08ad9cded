package unnamed;

import java.awt.Dimension;

/**
 * The sizes of an image placed in a site: in pixels, on paper (physical) and in the world, and the
 * size of one pixel.
 */
public class ImageInfo {

	/** Width of the image in pixels. */
	public int pixelWidth;
	/** Height of the image in pixels. */
	public int pixelHeight;
	/** Width of the printed image. */
	public double physicalWidth;
	/** Width of the image in the world (site units). */
	public double worldWidth;
	/** Size of one pixel in the world. */
	public double pixelSize;

	/** Sets the size in pixels; the pixel size follows the world width. */
	public void setSize(Dimension size) {
		if (size == null) {
			return;
		}
		pixelWidth = size.width;
		pixelHeight = size.height;
		if (pixelWidth > 0 && worldWidth > 0.0) {
			pixelSize = worldWidth / pixelWidth;
		}
	}

	public Dimension getSize() {
		return new Dimension(pixelWidth, pixelHeight);
	}
}
