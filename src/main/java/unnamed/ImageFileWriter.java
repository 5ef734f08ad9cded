package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes images to files.
 */
public final class ImageFileWriter {
	private ImageFileWriter() {
	}

	/**
	 * Writes the image to the file in the format (the file's folders are made when missing).
	 * Returns whether it was written; a failure is logged.
	 */
	public static boolean write(BufferedImage image, File file, ImageFormat format) {
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			return ImageIO.write(image, format.getFormatName(), file);
		} catch (IOException e) {
			Log.LOG.error(Log.formatError(e));
			return false;
		}
	}
}
