package app.image;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Vector3Float;
import unnamed.ColorIndex;
import unnamed.Facing;

/**
 * A panorama of depth samples packed into the pixels of an image (see {@link ColorIndex}): the
 * image spans all longitudes across its width and all latitudes down its height.
 */
public class Frame2 {

	private final @TypeUseAnnotation BufferedImage image;
	private final @TypeUseAnnotation FormatVersion format;
	/** Whether the image is a copy of its own rather than the caller's image. */
	protected boolean buffered;

	protected Frame2(@TypeUseAnnotation BufferedImage image, @TypeUseAnnotation FormatVersion format) {
		this.image = Objects.requireNonNull(image);
		this.format = Objects.requireNonNull(format);
	}

	/**
	 * A frame over a copy of the other frame's image.
	 */
	protected Frame2(@TypeUseAnnotation Frame2 other) {
		this(copy(other.image), other.format);
	}

	private static BufferedImage copy(BufferedImage source) {
		BufferedImage copy = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		copy.setRGB(0, 0, source.getWidth(), source.getHeight(), source.getRGB(0, 0, source.getWidth(), source.getHeight(), null, 0, source.getWidth()), 0, source.getWidth());
		return copy;
	}

	/**
	 * The frame of an encoded image, null for no image.
	 */
	public static @TypeUseMarker Frame2 fromImage(@TypeUseMarker BufferedImage image, @TypeUseAnnotation FormatVersion format) {
		return image == null ? null : new Frame2(image, format);
	}

	/**
	 * The point type a pixel holds.
	 */
	public static FilterType modeOf(int rgb, @TypeUseAnnotation FormatVersion format) {
		if (!format.hasAlpha()) {
			return ColorIndex.rgbToScalar(rgb, format) == 0 ? FilterType.NOPOINT : FilterType.STANDARD;
		}
		return FilterType.fromCode(rgb >>> 24, format);
	}

	/**
	 * The frame scaled to a width, its height in proportion; with keepNearest each pixel takes the
	 * nearest non-empty sample of the pixels it covers, else the sample at its centre.
	 */
	public static Frame2 resize(@TypeUseAnnotation Frame2 frame, int width, boolean keepNearest) {
		return frame.scaleTo(width, keepNearest);
	}

	public Frame2 scaleTo(int width, boolean keepNearest) {
		int w = getWidth(), h = getHeight();
		int height = Math.max(1, (int) Math.round((double) h * width / w));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		double sx = (double) w / width, sy = (double) h / height;
		for (int y = 0; y < height; y++) {
			int y0 = (int) (y * sy), y1 = Math.max(y0 + 1, Math.min(h, (int) ((y + 1) * sy)));
			for (int x = 0; x < width; x++) {
				int x0 = (int) (x * sx), x1 = Math.max(x0 + 1, Math.min(w, (int) ((x + 1) * sx)));
				int rgb = image.getRGB(Math.min(w - 1, (int) ((x + 0.5) * sx)), Math.min(h - 1, (int) ((y + 0.5) * sy)));
				if (keepNearest) {
					double nearest = Double.MAX_VALUE;
					for (int v = y0; v < y1 && v < h; v++) {
						for (int u = x0; u < x1 && u < w; u++) {
							double depth = getPixel(u, v);
							if (depth > 0 && depth < nearest) {
								nearest = depth;
								rgb = image.getRGB(u, v);
							}
						}
					}
				}
				scaled.setRGB(x, y, rgb);
			}
		}
		Frame2 result = new Frame2(scaled, format);
		result.buffered = true;
		return result;
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Same as {@link #getImage()}.
	 */
	public BufferedImage toImage() {
		return image;
	}

	public FormatVersion getFormat() {
		return format;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/**
	 * Whether the frame has samples to read.
	 */
	public boolean isValid() {
		return getWidth() > 0 && getHeight() > 0;
	}

	/**
	 * The depth at a pixel, 0 where nothing was measured.
	 */
	public double getPixel(int x, int y) {
		return ColorIndex.rgbToScalar(image.getRGB(x, y), format);
	}

	/**
	 * Same as {@link #getPixel(int, int)}.
	 */
	public double getDepth(int x, int y) {
		return getPixel(x, y);
	}

	/**
	 * The depth at a pixel of a panorama of the given size, and the point it stands for.
	 *
	 * @param point set to the point, at the origin where nothing was measured
	 * @return the depth, 0 where nothing was measured
	 */
	public double sampleCenter(int width, int height, int x, int y, @TypeUseAnnotation MutablePoint3d point) {
		double depth = getPixel(x, y);
		Vector3Float direction = new Vector3Float();
		Facing.direction(x, y, width, height, direction);
		point.set(direction.x * depth, direction.y * depth, direction.z * depth);
		return depth;
	}

	/**
	 * The points around a pixel, radiusX pixels across (wrapping round the longitudes) and radiusY
	 * pixels down, whose depth differs from the centre's by less than the threshold.
	 */
	public List<MutablePoint3d> collectSamples(int width, int height, int x, int y, int radiusX, int radiusY, double center, double threshold) {
		List<MutablePoint3d> samples = new ArrayList<>();
		for (int dy = -radiusY; dy <= radiusY; dy++) {
			int v = y + dy;
			if (v < 0 || v >= height) {
				continue;
			}
			for (int dx = -radiusX; dx <= radiusX; dx++) {
				int u = Math.floorMod(x + dx, width);
				MutablePoint3d point = new MutablePoint3d();
				double depth = sampleCenter(width, height, u, v, point);
				if (depth != 0 && Math.abs(depth - center) < threshold) {
					samples.add(point);
				}
			}
		}
		return samples;
	}

	/**
	 * Encodes a point, given as a vector from the panorama's centre, into the pixel it falls on.
	 */
	public void drawPoint(float x, float y, float z, @TypeUseAnnotation FilterType mode) {
		double depth = Math.sqrt(x * x + y * y + z * z);
		if (depth == 0) {
			return;
		}
		int w = getWidth(), h = getHeight();
		MutablePoint2d pixel = Facing.toPixel(x, y, z, w, h);
		int px = (int) pixel.x, py = (int) pixel.y;
		if (px < 0 || px >= w || py < 0 || py >= h) {
			return;
		}
		double existing = getPixel(px, py);
		if (existing != 0 && existing < depth) {
			return;
		}
		new ColorIndex(format, depth, w, h).sampleIntoImage(image, pixel.x, pixel.y, format, mode);
	}
}
