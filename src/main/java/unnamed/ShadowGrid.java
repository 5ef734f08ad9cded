package unnamed;

/**
 * A pixel grid laid on a frame: {@code width} by {@code height} pixels of {@code spacing} units each.
 */
public class ShadowGrid {

	private final Frame2 frame;
	private final int width;
	private final int height;
	private final double spacing;

	public ShadowGrid(Frame2 frame, int width, int height, double spacing) {
		this.frame = frame;
		this.width = width;
		this.height = height;
		this.spacing = spacing;
	}

	/** Units per pixel. */
	public double getPixelSize() {
		return spacing;
	}

	/** Units per pixel of the grid's orthographic projection. */
	public double getFocalLength() {
		return spacing;
	}

	/** The extent the grid covers along its longer side, in units. */
	public double getMaxExtent() {
		return spacing * Math.max(width, height);
	}

	/** The pixels an extent takes, at least 1 and at most the grid's longer side. */
	public int toPixels(double units) {
		int pixels = (int) Math.ceil(units / spacing);
		return Math.max(1, Math.min(pixels, Math.max(width, height)));
	}

	/** The extent rounded up to whole pixels, in units. */
	public double toUnits(double units) {
		return toPixels(units) * spacing;
	}
}
