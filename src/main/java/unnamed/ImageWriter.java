package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Consumer;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.Matrix4Double;

/**
 * Writes images and the images of rendered frames.
 */
public class ImageWriter {

	public ImageWriter() {
	}

	/**
	 * Writes an image; see {@link ImageUtil#write(BufferedImage, File, ImageFormat)}.
	 */
	public static boolean write(@TypeUseMarker BufferedImage image, @TypeUseAnnotation File file, @TypeUseMarker ImageFormat format) {
		return ImageUtil.write(image, file, format);
	}

	public static boolean write(@TypeUseMarker BufferedImage image, @TypeUseAnnotation String fileName, @TypeUseMarker ImageFormat format) {
		return ImageUtil.write(image, fileName, format);
	}

	/**
	 * Writes the images of a rendered frame into a folder, as PNG files named after the base name
	 * (see {@link Clock#fileName}): its colours, and its grey levels, each pixel the mean of an
	 * oversample by oversample block of samples. The placement of the frame (offsets, transform,
	 * rotation, vertical range) is kept in its descriptor, not in the images.
	 *
	 * @param mirrored whether the columns run the other way
	 * @param shift columns the images are turned by
	 * @param alpha opacity of pixels with samples
	 * @param masked whether pixels without samples are transparent
	 * @return whether all images asked for were written
	 */
	public static boolean writeFrame(@TypeUseMarker Consumer<Float> progress, double offsetX, double offsetY, @TypeUseMarker Matrix4Double transform,
			float rotation, @TypeUseAnnotation FrameData frame, int oversample, double verticalRange, @TypeUseAnnotation Path outputDir,
			@TypeUseAnnotation String baseName, boolean mirrored, int shift, boolean writeColor, boolean writeGray, int alpha, boolean masked,
			@TypeUseMarker Object tag) {
		int step = Math.max(1, oversample);
		int columns = frame.width, rows = frame.height;
		int width = Math.max(1, columns / step), height = Math.max(1, rows / step);
		BufferedImage color = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		BufferedImage gray = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				long r = 0, g = 0, b = 0, level = 0;
				int count = 0;
				for (int v = y * step; v < Math.min(rows, (y + 1) * step); v++) {
					for (int u = x * step; u < Math.min(columns, (x + 1) * step); u++) {
						int index = u + columns * v;
						if (frame.validMask != null && !frame.validMask[index]) {
							continue;
						}
						int argb = frame.alphaValues[index];
						r += (argb >> 16) & 0xFF;
						g += (argb >> 8) & 0xFF;
						b += argb & 0xFF;
						level += frame.greenBytes[index] & 0xFF;
						count++;
					}
				}
				int a = count == 0 && masked ? 0 : alpha & 0xFF;
				int n = Math.max(1, count);
				int px = Math.floorMod((mirrored ? width - 1 - x : x) + shift, width);
				color.setRGB(px, y, (a << 24) | ((int) (r / n) << 16) | ((int) (g / n) << 8) | (int) (b / n));
				int l = (int) (level / n);
				gray.setRGB(px, y, (a << 24) | (l << 16) | (l << 8) | l);
			}
			if (progress != null) {
				progress.accept((y + 1) / (float) height);
			}
		}
		boolean written = true;
		if (writeColor) {
			written &= ImageUtil.write(color, ImageFormat.PNG.resolve(outputDir.resolve(Clock.fileName(DisplayMode2.COLOR_Z, baseName, false)), false), ImageFormat.PNG);
		}
		if (writeGray) {
			written &= ImageUtil.write(gray, ImageFormat.PNG.resolve(outputDir.resolve(Clock.fileName(DisplayMode2.GRAY_Z, baseName, false)), false), ImageFormat.PNG);
		}
		return written;
	}

	/**
	 * The colour of a relative value on a scale from blue (0) through green to red (1 and over).
	 */
	public static Color colorFor(double value) {
		float v = (float) Math.max(0, Math.min(1, value));
		return Color.getHSBColor((1 - v) * 2f / 3f, 1f, 1f);
	}

	/**
	 * The packed colour with its red, green and blue levels mapped through a table of 256 levels.
	 */
	public static int applyColorTable(int rgb, @TypeUseAnnotation int[] table) {
		int r = table[(rgb >> 16) & 0xFF] & 0xFF;
		int g = table[(rgb >> 8) & 0xFF] & 0xFF;
		int b = table[rgb & 0xFF] & 0xFF;
		return (rgb & 0xFF000000) | (r << 16) | (g << 8) | b;
	}
}
