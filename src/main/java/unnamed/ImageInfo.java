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
	/** Size in pixels of the image the tiles were cut from. */
	public Dimension originalSize;
	/** Base name of the image's files. */
	public String name;
	/** Number of rows of tiles. */
	public int tileRows;
	/** Width of the border around the tiles, in pixels. */
	public int border;
	/** Scale from the original image to the tiled one. */
	public double scale = 1.0;
	/** Shift of the tile levels. */
	public int shift;
	/** Format of the tile files. */
	public String format;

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

	public void setOriginalSize(Dimension originalSize) {
		this.originalSize = originalSize == null ? null : new Dimension(originalSize);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTileRows(int tileRows) {
		this.tileRows = tileRows;
	}

	public void setBorder(int border) {
		this.border = border;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/** The name of the file (without extension) of the image {@code mode}, after the base name. */
	public String getValue(DisplayMode2 mode) {
		return Clock.fileName(mode, name == null ? "" : name, false);
	}
}
