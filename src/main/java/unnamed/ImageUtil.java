package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.jogamp.java3d.ImageComponent;
import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Texture2D;
import org.opencv.core.Core;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * Reading, writing and converting images, and packing colours into ints (alpha, red, green, blue
 * from the high byte down).
 */
public final class ImageUtil {

	/** Longest side of preview images. */
	private static final int PREVIEW_SIZE = 1024;

	private static volatile Boolean openCvLoaded;

	private ImageUtil() {
	}

	//////////////////////////////// OpenCV ////////////////////////////////

	/**
	 * Loads the OpenCV native library once.
	 *
	 * @return whether it is loaded
	 */
	public static synchronized boolean init() {
		if (openCvLoaded == null) {
			try {
				System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
				openCvLoaded = Boolean.TRUE;
			} catch (UnsatisfiedLinkError | SecurityException e) {
				Log.LOG.error(Log.describe(e));
				openCvLoaded = Boolean.FALSE;
			}
		}
		return openCvLoaded;
	}

	/**
	 * Same as {@link #init()}.
	 */
	public static boolean initialize() {
		return init();
	}

	public static boolean isOpenCvAvailable() {
		return init();
	}

	//////////////////////////////// reading ////////////////////////////////

	public static @TypeUseMarker BufferedImage read(@TypeUseMarker String fileName) {
		return fileName == null ? null : read(Paths.get(fileName));
	}

	/**
	 * The image of a file, null when it can not be read.
	 */
	public static @TypeUseMarker BufferedImage read(@TypeUseMarker Path path) {
		if (path == null) {
			return null;
		}
		try {
			return ImageIO.read(path.toFile());
		} catch (IOException e) {
			Log.LOG.error(Log.describe(e));
			return null;
		}
	}

	public static @TypeUseMarker BufferedImage read(@TypeUseMarker URL url) {
		if (url == null) {
			return null;
		}
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			Log.LOG.error(Log.describe(e));
			return null;
		}
	}

	public static @TypeUseMarker BufferedImage readImage(@TypeUseMarker URL url) {
		return read(url);
	}

	public static @TypeUseMarker BufferedImage readImage(@TypeUseMarker Path path) {
		return read(path);
	}

	/**
	 * The size of an image file, read from its header; null when it can not be read.
	 */
	public static @TypeUseMarker Dimension readDimensions(@TypeUseMarker File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try (InputStream in = Files.newInputStream(file.toPath()); ImageInputStream input = ImageIO.createImageInputStream(in)) {
			if (input == null) {
				return null;
			}
			Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext()) {
				return null;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(input, true, true);
				return new Dimension(reader.getWidth(0), reader.getHeight(0));
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			Log.LOG.error(Log.describe(e));
			return null;
		}
	}

	//////////////////////////////// writing ////////////////////////////////

	/**
	 * Writes an image; the format, when not given, follows the file's extension, else PNG. Formats
	 * without alpha get the image without its alpha channel.
	 *
	 * @return whether the image was written
	 */
	public static boolean write(@TypeUseMarker BufferedImage image, @TypeUseAnnotation File file, @TypeUseMarker ImageFormat format) {
		if (image == null || file == null) {
			return false;
		}
		if (format == null) {
			format = ImageFormat.forFile(file);
		}
		if (format == null) {
			format = ImageFormat.PNG;
		}
		BufferedImage output = format == ImageFormat.JPG ? stripAlpha(image) : image;
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			return ImageIO.write(output, format.getFormatName(), file);
		} catch (IOException e) {
			Log.LOG.error(Log.describe(e));
			return false;
		}
	}

	public static boolean write(@TypeUseMarker BufferedImage image, @TypeUseAnnotation Path path, @TypeUseMarker ImageFormat format) {
		return path != null && write(image, path.toFile(), format);
	}

	public static boolean write(@TypeUseMarker BufferedImage image, @TypeUseAnnotation String fileName, @TypeUseMarker ImageFormat format) {
		return fileName != null && write(image, new File(fileName), format);
	}

	public static boolean writeImage(@TypeUseMarker BufferedImage image, @TypeUseAnnotation String fileName, @TypeUseMarker ImageFormat format) {
		return write(image, fileName, format);
	}

	public static boolean writeImage(@TypeUseMarker BufferedImage image, @TypeUseAnnotation Path path, @TypeUseMarker ImageFormat format) {
		return write(image, path, format);
	}

	/**
	 * Writes an image in the format of the file's extension.
	 */
	public static boolean writeImage(@TypeUseMarker BufferedImage image, @TypeUseAnnotation File file) {
		return write(image, file, null);
	}

	/**
	 * Writes values, one per pixel, as an image: grey levels of value times scale, or with color
	 * set, each value's own hue.
	 *
	 * @return whether the image was written, as a PNG file named after name in dir
	 */
	public static boolean writeIndexed(@TypeUseAnnotation int[] values, int scale, int width, int height, @TypeUseAnnotation Path dir, @TypeUseAnnotation String name, boolean color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = x + y * width;
				int value = index < values.length ? values[index] : 0;
				int rgb;
				if (color) {
					rgb = value == 0 ? 0 : Color.HSBtoRGB((value * 0.618034f) % 1f, 0.8f, 1f);
				} else {
					int level = Math.max(0, Math.min(255, value * scale));
					rgb = (level << 16) | (level << 8) | level;
				}
				image.setRGB(x, y, rgb & 0xFFFFFF);
			}
		}
		return write(image, ImageFormat.PNG.resolve(dir.resolve(name), false), ImageFormat.PNG);
	}

	//////////////////////////////// converting ////////////////////////////////

	/**
	 * A copy of the image, of the same type (ARGB for custom types); palette images keep their
	 * palette.
	 */
	public static @TypeUseMarker BufferedImage copy(@TypeUseMarker BufferedImage image) {
		if (image == null) {
			return null;
		}
		if (image.getColorModel() instanceof IndexColorModel) {
			return new BufferedImage(image.getColorModel(), image.copyData(image.getRaster().createCompatibleWritableRaster()),
					image.isAlphaPremultiplied(), null);
		}
		return convert(image, true, image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
	}

	/**
	 * Same as {@link #copy(BufferedImage)}.
	 */
	public static @TypeUseMarker BufferedImage copyImage(@TypeUseMarker BufferedImage image) {
		return copy(image);
	}

	/**
	 * The image as the given type; always a new image when forceCopy is set.
	 */
	public static BufferedImage convert(@TypeUseAnnotation BufferedImage image, boolean forceCopy, int type) {
		if (!forceCopy && image.getType() == type) {
			return image;
		}
		BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = converted.createGraphics();
		try {
			g.setComposite(AlphaComposite.Src);
			g.drawImage(image, 0, 0, null);
		} finally {
			g.dispose();
		}
		return converted;
	}

	public static BufferedImage toIntImage(@TypeUseAnnotation BufferedImage image) {
		return convert(image, false, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * The image without alpha channel, transparent parts on black.
	 */
	public static BufferedImage stripAlpha(@TypeUseAnnotation BufferedImage image) {
		if (!image.getColorModel().hasAlpha()) {
			return image;
		}
		return convert(image, true, BufferedImage.TYPE_INT_RGB);
	}

	/**
	 * A part of the image, as an image of its own that shares the pixels.
	 */
	public static BufferedImage crop(@TypeUseAnnotation BufferedImage image, int x, int y, int width, int height) {
		return image.getSubimage(x, y, width, height);
	}

	/**
	 * The raster data of the whole image, as an array of its transfer type.
	 */
	public static Object getPixels(@TypeUseAnnotation BufferedImage image) {
		return image.getRaster().getDataElements(0, 0, image.getWidth(), image.getHeight(), null);
	}

	public static BufferedImage resize(@TypeUseAnnotation BufferedImage image, int width, int height) {
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
		BufferedImage resized = new BufferedImage(Math.max(1, width), Math.max(1, height), type);
		Graphics2D g = resized.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.setComposite(AlphaComposite.Src);
			g.drawImage(image, 0, 0, resized.getWidth(), resized.getHeight(), null);
		} finally {
			g.dispose();
		}
		return resized;
	}

	/**
	 * The image scaled to the size with the scaling algorithm the hints of {@link java.awt.Image}
	 * name (e.g. {@link java.awt.Image#SCALE_SMOOTH}).
	 */
	public static BufferedImage resize(@TypeUseAnnotation BufferedImage image, int width, int height, int hints) {
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
		BufferedImage resized = new BufferedImage(Math.max(1, width), Math.max(1, height), type);
		Graphics2D g = resized.createGraphics();
		try {
			g.setComposite(AlphaComposite.Src);
			g.drawImage(image.getScaledInstance(resized.getWidth(), resized.getHeight(), hints), 0, 0, null);
		} finally {
			g.dispose();
		}
		return resized;
	}

	/**
	 * The image resized, then smoothed with a box filter gap pixels wide (none for gap below 2).
	 */
	public static BufferedImage resizeFiltered(@TypeUseAnnotation BufferedImage image, int width, int height, int gap) {
		BufferedImage resized = resize(image, width, height);
		return gap > 1 ? filterImage(resized, gap, false) : resized;
	}

	/**
	 * The image scaled so that its longer side is at most max pixels; smaller images stay as they
	 * are.
	 */
	public static @TypeUseMarker BufferedImage scaleToFit(@TypeUseMarker BufferedImage image, int max) {
		if (image == null) {
			return null;
		}
		int w = image.getWidth(), h = image.getHeight();
		if (w <= max && h <= max) {
			return image;
		}
		double scale = (double) max / Math.max(w, h);
		return resize(image, (int) Math.round(w * scale), (int) Math.round(h * scale));
	}

	/**
	 * The image scaled to a height, its width in proportion.
	 */
	public static BufferedImage scaleToHeight(@TypeUseAnnotation BufferedImage image, int height) {
		if (image.getHeight() == height) {
			return image;
		}
		int width = (int) Math.round((double) image.getWidth() * height / image.getHeight());
		return resize(image, width, height);
	}

	/**
	 * The image reduced for previews.
	 */
	public static @TypeUseMarker BufferedImage toPreview(@TypeUseMarker BufferedImage image) {
		return scaleToFit(image, PREVIEW_SIZE);
	}

	/**
	 * The grey image of an image; the alpha channel is kept when keepAlpha is set.
	 */
	public static BufferedImage toGray(@TypeUseAnnotation BufferedImage image, boolean keepAlpha) {
		int w = image.getWidth(), h = image.getHeight();
		BufferedImage gray = new BufferedImage(w, h, keepAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = image.getRGB(x, y);
				int level = toGray(argb);
				int alpha = keepAlpha ? argb >>> 24 : 255;
				gray.setRGB(x, y, (alpha << 24) | (level << 16) | (level << 8) | level);
			}
		}
		return gray;
	}

	/**
	 * The grey level, 0 to 255, of a packed colour.
	 */
	public static int toGray(int rgb) {
		return toGray((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	/**
	 * The grey level, 0 to 255, of a colour (luma weights).
	 */
	public static int toGray(int r, int g, int b) {
		return Math.min(255, (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
	}

	/**
	 * The brightness, 0 to 1, of a packed colour.
	 */
	public static double brightness(int rgb) {
		return Math.max((rgb >> 16) & 0xFF, Math.max((rgb >> 8) & 0xFF, rgb & 0xFF)) / 255.0;
	}

	/**
	 * The image smoothed with a box filter size pixels wide: into a new image when copy is set,
	 * else in place.
	 */
	public static BufferedImage filterImage(@TypeUseAnnotation BufferedImage image, int size, boolean copy) {
		int w = image.getWidth(), h = image.getHeight();
		int radius = Math.max(0, size / 2);
		int[] source = image.getRGB(0, 0, w, h, null, 0, w);
		int[] filtered = new int[source.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int v = Math.max(0, y - radius); v <= Math.min(h - 1, y + radius); v++) {
					for (int u = Math.max(0, x - radius); u <= Math.min(w - 1, x + radius); u++) {
						int argb = source[u + v * w];
						a += argb >>> 24;
						r += (argb >> 16) & 0xFF;
						g += (argb >> 8) & 0xFF;
						b += argb & 0xFF;
						n++;
					}
				}
				filtered[x + y * w] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		BufferedImage target = copy ? new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB) : image;
		target.setRGB(0, 0, w, h, filtered, 0, w);
		return target;
	}

	/**
	 * Maps the red, green and blue levels of the image, in place, through a table of 256 levels.
	 */
	public static void applyLookup(@TypeUseAnnotation BufferedImage image, @TypeUseAnnotation int[] lookup) {
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		for (int i = 0; i < pixels.length; i++) {
			int argb = pixels[i];
			int r = lookup[(argb >> 16) & 0xFF] & 0xFF;
			int g = lookup[(argb >> 8) & 0xFF] & 0xFF;
			int b = lookup[argb & 0xFF] & 0xFF;
			pixels[i] = (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
		}
		image.setRGB(0, 0, w, h, pixels, 0, w);
	}

	/**
	 * Stretches the levels of the image, in place, so that the range from range[0] to range[1]
	 * fills 0 to 255.
	 */
	public static void stretchContrast(@TypeUseAnnotation BufferedImage image, @TypeUseAnnotation int[] range) {
		int low = range[0], high = range[1];
		if (high <= low) {
			return;
		}
		int[] lookup = new int[256];
		for (int i = 0; i < 256; i++) {
			lookup[i] = Math.max(0, Math.min(255, (i - low) * 255 / (high - low)));
		}
		applyLookup(image, lookup);
	}

	/**
	 * Bytes the pixels of an image take.
	 */
	public static long estimateBytes(@TypeUseAnnotation BufferedImage image) {
		DataBuffer buffer = image.getRaster().getDataBuffer();
		return (long) buffer.getSize() * buffer.getNumBanks() * DataBuffer.getDataTypeSize(buffer.getDataType()) / 8;
	}

	//////////////////////////////// Java 3D ////////////////////////////////

	public static ImageComponent2D toImageComponent(@TypeUseAnnotation BufferedImage image) {
		return new ImageComponent2D(ImageComponent.FORMAT_RGBA, image);
	}

	/**
	 * A texture of the image, null for no image.
	 */
	public static @TypeUseMarker Texture toTexture(@TypeUseMarker BufferedImage image) {
		if (image == null) {
			return null;
		}
		Texture2D texture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, image.getWidth(), image.getHeight());
		texture.setImage(0, toImageComponent(image));
		texture.setCapability(Texture.ALLOW_IMAGE_READ);
		return texture;
	}

	/**
	 * Same as {@link #toTexture(BufferedImage)}.
	 */
	public static @TypeUseMarker Texture createTexture(@TypeUseMarker BufferedImage image) {
		return toTexture(image);
	}

	//////////////////////////////// packed colours ////////////////////////////////

	private static int shiftOf(@TypeUseAnnotation Channel channel) {
		switch (channel) {
			case ALPHA:
				return 24;
			case RED:
				return 16;
			case GREEN:
				return 8;
			default:
				return 0;
		}
	}

	/**
	 * A channel's level, 0 to 255, of a packed colour.
	 */
	public static int getChannel(int argb, @TypeUseAnnotation Channel channel) {
		return (argb >>> shiftOf(channel)) & 0xFF;
	}

	/**
	 * Same as {@link #getChannel(int, Channel)}.
	 */
	public static int channelValue(int argb, @TypeUseAnnotation Channel channel) {
		return getChannel(argb, channel);
	}

	/**
	 * The packed colour with a channel set to a level (its low 8 bits).
	 */
	public static int setChannel(int argb, @TypeUseAnnotation Channel channel, int level) {
		int shift = shiftOf(channel);
		return (argb & ~(0xFF << shift)) | ((level & 0xFF) << shift);
	}

	/**
	 * The packed colour with a channel set to an unsigned byte.
	 */
	public static int lookup(int argb, @TypeUseAnnotation Channel channel, byte level) {
		return setChannel(argb, channel, level & 0xFF);
	}

	public static int packRgba(int r, int g, int b, int a) {
		return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
	}

	public static int packRgbaBytes(byte r, byte g, byte b, byte a) {
		return packRgba(r & 0xFF, g & 0xFF, b & 0xFF, a & 0xFF);
	}

	/**
	 * Same as {@link #packRgba(int, int, int, int)}.
	 */
	public static int toColor(int r, int g, int b, int a) {
		return packRgba(r, g, b, a);
	}

	/**
	 * Same as {@link #packRgbaBytes(byte, byte, byte, byte)}.
	 */
	public static int bytesToColor(byte r, byte g, byte b, byte a) {
		return packRgbaBytes(r, g, b, a);
	}

	public static int getAlpha(@TypeUseAnnotation Color color) {
		return color.getAlpha();
	}

	/**
	 * The weight of a point by its packed style colour: its opacity, 0 to 1.
	 */
	public static double styleWeight(int style) {
		return getChannel(style, Channel.ALPHA) / 255.0;
	}

	/**
	 * The file name for a converted copy of an image: the name with a PNG extension added.
	 */
	public static String suffixed(@TypeUseAnnotation String name) {
		return ImageFormat.PNG.toFileName(name, false);
	}
}
