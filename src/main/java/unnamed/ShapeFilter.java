package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Renders the points of a document onto the plane of a frame, seen along the frame's normal from
 * its positive side: a colour image of the nearest point in every pixel, and a depth mask that
 * keeps, in every pixel, the depth of that point below the plane, its height negated (the bits
 * of the float in the ARGB value; empty pixels hold +infinity). The image covers {@code width} by {@code height}
 * round the frame's origin. The static helpers read such a depth image back into points.
 */
public class ShapeFilter {

	private static final int EMPTY = Float.floatToIntBits(Float.POSITIVE_INFINITY);

	private final Frame2 frame;
	private final Document3 document;
	private final double width;
	private final double height;
	private final double pixelSize;
	private final int columns;
	private final int rows;
	/** Keep the point met first in a pixel rather than the one nearest to the viewer. */
	private final boolean keepFirst;
	/** Look along the normal from its negative side. */
	private final boolean flipped;
	/** Build the depth mask as well as the colour image. */
	private final boolean withMask;
	/** The radius in pixels every point is drawn with. */
	private final int splat;
	private boolean smoothing;

	private final float[] depth;
	private final int[] color;
	private final List<String> labels = new ArrayList<String>();
	private BufferedImage image;
	private BufferedImage mask;

	/**
	 * @param pixelSize the size of a pixel in document units
	 * @param maxPixels the most pixels along a side; the pixels are made larger to keep to it
	 * @param sampling the radius in pixels each point is drawn with
	 */
	public ShapeFilter(Frame2 frame, Document3 document, double width, double height, double pixelSize, double maxPixels,
			boolean keepFirst, boolean flipped, boolean withMask, int sampling) {
		this.frame = frame;
		this.document = document;
		this.width = width;
		this.height = height;
		double size = pixelSize > 0.0 ? pixelSize : Math.max(width, height);
		if (maxPixels >= 1.0) {
			size = Math.max(size, Math.max(width, height) / maxPixels);
		}
		this.pixelSize = size;
		this.columns = Math.max(1, (int) Math.ceil(width / size));
		this.rows = Math.max(1, (int) Math.ceil(height / size));
		this.keepFirst = keepFirst;
		this.flipped = flipped;
		this.withMask = withMask;
		this.splat = Math.max(0, sampling);
		this.depth = new float[columns * rows];
		this.color = new int[columns * rows];
		Arrays.fill(depth, Float.POSITIVE_INFINITY);
	}

	/** As above, with the options of the edge rings (the points are drawn one pixel each). */
	public ShapeFilter(Frame2 frame, Document3 document, double width, double height, double pixelSize, double maxPixels,
			boolean keepFirst, boolean flipped, boolean withMask, EdgeRingOptions options) {
		this(frame, document, width, height, pixelSize, maxPixels, keepFirst, flipped, withMask, 0);
	}

	/** Whether the empty pixels between drawn ones are filled from their neighbours. */
	public void setSmoothing(boolean smoothing) {
		this.smoothing = smoothing;
	}

	/** The size of a pixel in document units. */
	public double computeThreshold() {
		return pixelSize;
	}

	public int getImageWidth() {
		return columns;
	}

	public int getImageHeight() {
		return rows;
	}

	/**
	 * Writes the label, with the number of points counted for it, on the image (with
	 * {@code total} the counts of all the stores are added up, else only those of the first).
	 */
	public void addLabels(Map<?, ?> counts, String label, boolean total) {
		long sum = 0;
		if (counts != null) {
			for (Object perStore : counts.values()) {
				if (perStore instanceof Map) {
					for (Object count : ((Map<?, ?>) perStore).values()) {
						if (count instanceof Number) {
							sum += ((Number) count).longValue();
						}
					}
					if (!total) {
						break;
					}
				}
			}
		}
		labels.add((label == null ? "" : label) + " " + sum);
	}

	/** Draws one point given in document coordinates; false when it lies off the image. */
	public boolean draw(double x, double y, double z, int rgb, double depthLimit) {
		double u = frame.localX(x, y, z);
		double v = frame.localY(x, y, z);
		double w = frame.localZ(x, y, z);
		if (flipped) {
			u = -u;
			w = -w;
		}
		if (depthLimit > 0.0 && Math.abs(w) > depthLimit) {
			return false;
		}
		int px = (int) Math.floor((u + 0.5 * width) / pixelSize);
		int py = (int) Math.floor((0.5 * height - v) / pixelSize);
		if (px < -splat || py < -splat || px >= columns + splat || py >= rows + splat) {
			return false;
		}
		for (int dy = -splat; dy <= splat; dy++) {
			for (int dx = -splat; dx <= splat; dx++) {
				int cx = px + dx;
				int cy = py + dy;
				if (cx < 0 || cy < 0 || cx >= columns || cy >= rows || dx * dx + dy * dy > splat * splat) {
					continue;
				}
				int index = cy * columns + cx;
				boolean empty = depth[index] == Float.POSITIVE_INFINITY;
				// the viewer is on the positive side: the highest point is the nearest
				if (empty || (!keepFirst && w > -depth[index])) {
					depth[index] = (float) -w;
					color[index] = rgb;
				}
			}
		}
		return true;
	}

	/**
	 * Draws the points of one group of the store (in the store's coordinates); points farther
	 * than {@code depthLimit} from the plane are left out when it is positive. False when the
	 * progress was cancelled.
	 */
	public boolean accepts(List<Point2> points, Document3 store, double depthLimit, boolean ignored, boolean onePass,
			ProgressPanel progress) {
		if (points == null) {
			return !ProgressPanel.isCanceled(progress);
		}
		for (Point2 p : points) {
			if (ProgressPanel.isCanceled(progress)) {
				return false;
			}
			MutablePoint3d world = store != null && store != document
					? AppContext3.transformPoint(p.toPoint3d(), store, document)
					: p.toPoint3d();
			draw(world.x, world.y, world.z, p.getStyle(), depthLimit);
		}
		return true;
	}

	/**
	 * Draws the points of the document within {@code radius} of the frame's origin, taken from
	 * the layers of the ranked attributes (their stores); false when none could be read or the
	 * progress was cancelled.
	 */
	public boolean build(List<?> ranked, double radius, double depthLimit, boolean ignored, boolean onePass,
			ProgressPanel progress) {
		if (document == null) {
			return false;
		}
		MutablePoint3d origin = new MutablePoint3d(frame.getOrigin());
		List<Point2> points = LayerExporter.buildFromPoint(origin, document, radius, null, null, null, false, 0, null, 0,
				new HashMap<SpatialTile, SpatialTile>());
		if (points == null) {
			return false;
		}
		return accepts(points, document, depthLimit, ignored, onePass, progress);
	}

	/** Makes the images from the points drawn. */
	public void process() {
		float[] d = depth;
		int[] c = color;
		if (smoothing) {
			d = depth.clone();
			c = color.clone();
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < columns; x++) {
					int index = y * columns + x;
					if (depth[index] != Float.POSITIVE_INFINITY) {
						continue;
					}
					double sum = 0.0;
					int r = 0, g = 0, b = 0, n = 0;
					for (int dy = -1; dy <= 1; dy++) {
						for (int dx = -1; dx <= 1; dx++) {
							int nx = x + dx, ny = y + dy;
							if (nx < 0 || ny < 0 || nx >= columns || ny >= rows) {
								continue;
							}
							int j = ny * columns + nx;
							if (depth[j] == Float.POSITIVE_INFINITY) {
								continue;
							}
							sum += depth[j];
							r += (color[j] >> 16) & 0xff;
							g += (color[j] >> 8) & 0xff;
							b += color[j] & 0xff;
							n++;
						}
					}
					// a gap is filled only where most of its neighbours hold points
					if (n >= 5) {
						d[index] = (float) (sum / n);
						c[index] = 0xff000000 | ((r / n) << 16) | ((g / n) << 8) | (b / n);
					}
				}
			}
		}
		image = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
		mask = withMask ? new BufferedImage(columns, rows, BufferedImage.TYPE_INT_ARGB) : null;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				int index = y * columns + x;
				boolean empty = d[index] == Float.POSITIVE_INFINITY;
				image.setRGB(x, y, empty ? 0 : c[index]);
				if (mask != null) {
					mask.setRGB(x, y, empty ? EMPTY : Float.floatToIntBits(d[index]));
				}
			}
		}
		if (!labels.isEmpty()) {
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			int line = g.getFontMetrics().getHeight();
			for (int i = 0; i < labels.size(); i++) {
				g.drawString(labels.get(i), 2, (i + 1) * line);
			}
			g.dispose();
		}
	}

	public BufferedImage getImage() {
		return image;
	}

	public BufferedImage getMaskImage() {
		return mask;
	}

	// ------------------------------------------------------------------ depth images

	/** The depth kept in the pixel of a depth mask; +infinity for an empty or outside pixel. */
	public static double valueAt(BufferedImage mask, int x, int y) {
		if (mask == null || x < 0 || y < 0 || x >= mask.getWidth() || y >= mask.getHeight()) {
			return Double.POSITIVE_INFINITY;
		}
		float value = Float.intBitsToFloat(mask.getRGB(x, y));
		return Float.isNaN(value) || Float.isInfinite(value) ? Double.POSITIVE_INFINITY : value;
	}

	/**
	 * The part of {@code shape} that is new to {@code group}: its points that lie in none of the group's items
	 * (with {@code inside} set, those that lie in one of them). With the element's {@code clipped} flag the
	 * points farther than {@link Config#distanceLimit} from the shape's plane are dropped as well. Null when fewer
	 * than three points are left.
	 */
	public static Shape filter(Shape shape, Item3 group, FlagElement element, boolean inside) {
		if (shape == null) {
			return null;
		}
		List<Item2> items = group != null ? group.getLeafItems() : new ArrayList<Item2>();
		Frame2 frame = shape.getFrame();
		List<Point2> kept = new ArrayList<Point2>();
		for (Point2 p : shape.getPoints()) {
			if (element != null && element.clipped && frame != null
					&& Math.abs(frame.localZ(p.getX(), p.getY(), p.getZ())) > Config.distanceLimit) {
				continue;
			}
			boolean inItem = false;
			for (Item2 item : items) {
				if (item != null && item.contains(p.getX(), p.getY(), p.getZ())) {
					inItem = true;
					break;
				}
			}
			if (inItem == inside) {
				kept.add(p);
			}
		}
		if (kept.size() < 3) {
			return null;
		}
		return shape instanceof Shape2 ? new Shape2((Shape2) shape, kept) : new Shape(shape, kept);
	}

	/**
	 * The point a pixel of a depth image stands for: its column and row as x and y and the depth kept in the pixel
	 * as z, an empty pixel lying at {@code voidHeight}; in the image's own frame, or through {@code frame} in the
	 * document when one is given. Null for a pixel outside the image, or an empty one when {@code voidHeight} is
	 * not finite.
	 */
	public static MutablePoint3d pointFromImage(BufferedImage image, Frame2 frame, double voidHeight, int x, int y) {
		if (image == null || x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
			return null;
		}
		double value = valueAt(image, x, y);
		if (value == Double.POSITIVE_INFINITY) {
			if (Double.isNaN(voidHeight) || Double.isInfinite(voidHeight)) {
				return null;
			}
			value = voidHeight;
		}
		return frame != null ? frame.toWorld(x, y, value) : new MutablePoint3d(x, y, value);
	}

	/**
	 * The point of the document a pixel of a depth mask stands for: the image is centred on the
	 * frame's origin, with pixels {@code pixelSize} wide, and its depth is the height above the
	 * frame's plane. Null for an empty pixel.
	 */
	public static MutablePoint3d pointAt(BufferedImage mask, Frame2 frame, double pixelSize, int x, int y) {
		double value = valueAt(mask, x, y);
		if (value == Double.POSITIVE_INFINITY || frame == null) {
			return null;
		}
		double u = (x + 0.5) * pixelSize - 0.5 * mask.getWidth() * pixelSize;
		double v = 0.5 * mask.getHeight() * pixelSize - (y + 0.5) * pixelSize;
		return frame.toWorld(u, v, -value);
	}

	/** The points of the depth mask, every {@code spacing} apart, that the test keeps. */
	private static List<MutablePoint3d> collect(BufferedImage mask, double pixelSize, Frame2 frame, double spacing,
			Predicate<MutablePoint3d> accept, Predicate<MutablePoint2d> region) {
		List<MutablePoint3d> points = new ArrayList<MutablePoint3d>();
		if (mask == null || frame == null || pixelSize <= 0.0) {
			return points;
		}
		int stride = Math.max(1, (int) Math.round(spacing / pixelSize));
		for (int y = 0; y < mask.getHeight(); y += stride) {
			for (int x = 0; x < mask.getWidth(); x += stride) {
				double u = (x + 0.5) * pixelSize - 0.5 * mask.getWidth() * pixelSize;
				double v = 0.5 * mask.getHeight() * pixelSize - (y + 0.5) * pixelSize;
				if (region != null && !region.test(new MutablePoint2d(u, v))) {
					continue;
				}
				MutablePoint3d p = pointAt(mask, frame, pixelSize, x, y);
				if (p != null && (accept == null || accept.test(p))) {
					points.add(p);
				}
			}
		}
		return points;
	}

	/**
	 * The points of the depth mask, every {@code spacing} apart, inside the rectangle of the size
	 * {@code outer} round the frame's origin and outside the rectangle {@code inner} (when given).
	 */
	public static List<MutablePoint3d> filter(BufferedImage mask, double pixelSize, Frame2 frame, double spacing,
			Predicate<MutablePoint3d> accept, MutablePoint2d outer, MutablePoint2d inner) {
		return collect(mask, pixelSize, frame, spacing, accept, p -> (outer == null
				|| (Math.abs(p.x) <= 0.5 * outer.x && Math.abs(p.y) <= 0.5 * outer.y))
				&& (inner == null || Math.abs(p.x) > 0.5 * inner.x || Math.abs(p.y) > 0.5 * inner.y));
	}

	/**
	 * The points of the depth mask, every {@code spacing} apart, closer to the frame's origin
	 * than {@code outerRadius} and not closer than {@code innerRadius}.
	 */
	public static List<MutablePoint3d> filter(BufferedImage mask, double pixelSize, Frame2 frame, double spacing,
			Predicate<MutablePoint3d> accept, double outerRadius, double innerRadius) {
		return collect(mask, pixelSize, frame, spacing, accept, p -> {
			double r = Math.sqrt(p.x * p.x + p.y * p.y);
			return r <= outerRadius && r >= innerRadius;
		});
	}

	/**
	 * The points of the depth mask (of the frame {@code imageFrame}) that lie within
	 * {@code maxDistance} of the plane of {@code reference} and, in that frame, inside the
	 * rectangle from {@code min} to {@code max}.
	 */
	public static List<MutablePoint3d> sampleBoundary(BufferedImage mask, double pixelSize, Frame2 imageFrame,
			double maxDistance, Frame2 reference, MutablePoint2d min, MutablePoint2d max) {
		return collect(mask, pixelSize, imageFrame, pixelSize, p -> {
			if (reference == null) {
				return true;
			}
			double u = reference.localX(p);
			double v = reference.localY(p);
			double w = reference.localZ(p);
			return Math.abs(w) <= maxDistance && (min == null || (u >= min.x && v >= min.y))
					&& (max == null || (u <= max.x && v <= max.y));
		}, null);
	}

	/** The points of the depth mask that the test keeps. */
	public static List<MutablePoint3d> sampleBoundary(BufferedImage mask, double pixelSize, Frame2 imageFrame,
			Predicate<MutablePoint3d> accept) {
		return collect(mask, pixelSize, imageFrame, pixelSize, accept, null);
	}
}
