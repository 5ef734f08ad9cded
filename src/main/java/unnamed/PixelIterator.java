package unnamed;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.NoSuchElementException;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.image.Encoder;
import app.image.FilterType;
import app.image.Frame2;
import app.image.ImageHandle;
import geometry.Vector3Float;

/**
 * Walks the pixels of a scan's depth panorama and gives the point each stands for: at most about
 * limit pixels, evenly spread over the region, whose depth lies in the range and whose point type
 * the filter accepts. Pixels that do not qualify give null, or are skipped when skipRejected is
 * set; with {@link BlockScanEstimator#flagFirst} pixels without depth never qualify.
 */
final class PixelIterator implements Iterator<Point2> {

	private final @TypeUseMarker Frame2 frame;
	private final Rectangle region;
	private final @TypeUseMarker ModeFilter filter;
	private final @TypeUseAnnotation DoubleRange range;
	private final boolean skipRejected;
	private final boolean omitEmpty;
	private final int step;
	private int x;
	private int y;
	private @TypeUseMarker Point2 pending;
	private boolean pendingReady;

	PixelIterator(@TypeUseAnnotation Attribute attribute, @TypeUseMarker Rectangle roi, @TypeUseMarker ModeFilter filter, int limit,
			@TypeUseAnnotation DoubleRange range, boolean skipRejected, int flags) {
		Container2 container = attribute.getContainer();
		ImageHandle handle = container == null ? null : container.getHandle(DisplayMode2.DEPTH_Z);
		BufferedImage image = handle == null ? null : handle.getImage();
		this.frame = Frame2.fromImage(image, Encoder.DEFAULT_VERSION);
		Rectangle whole = frame == null ? new Rectangle() : new Rectangle(0, 0, frame.getWidth(), frame.getHeight());
		this.region = roi == null ? whole : roi.intersection(whole);
		this.filter = filter;
		this.range = range;
		this.skipRejected = skipRejected;
		this.omitEmpty = (flags & BlockScanEstimator.flagFirst) != 0;
		long pixels = (long) Math.max(0, region.width) * Math.max(0, region.height);
		this.step = limit > 0 && pixels > limit ? (int) Math.ceil(Math.sqrt((double) pixels / limit)) : 1;
		this.x = region.x;
		this.y = region.y;
	}

	private boolean hasPixel() {
		return frame != null && region.width > 0 && y < region.y + region.height;
	}

	private @TypeUseMarker Point2 readPixel() {
		int px = x, py = y;
		x += step;
		if (x >= region.x + region.width) {
			x = region.x;
			y += step;
		}
		double depth = frame.getPixel(px, py);
		if (depth == 0 || Double.isNaN(depth)) {
			if (omitEmpty) {
				return null;
			}
		} else if (!range.contains(depth)) {
			return null;
		}
		FilterType kind = Frame2.modeOf(frame.getImage().getRGB(px, py), frame.getFormat());
		if (filter != null && !filter.test(kind)) {
			return null;
		}
		Vector3Float direction = new Vector3Float();
		Facing.direction(px, py, frame.getWidth(), frame.getHeight(), direction);
		MutablePoint point = new MutablePoint();
		point.point.set(direction.x * depth, direction.y * depth, direction.z * depth);
		point.kind = kind;
		point.alpha = 1f;
		return point;
	}

	@Override
	public boolean hasNext() {
		if (pendingReady) {
			return true;
		}
		while (hasPixel()) {
			Point2 point = readPixel();
			if (point != null || !skipRejected) {
				pending = point;
				pendingReady = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public @TypeUseMarker Point2 next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		pendingReady = false;
		Point2 point = pending;
		pending = null;
		return point;
	}
}
