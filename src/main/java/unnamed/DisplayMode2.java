package unnamed;

import java.util.Objects;

/**
 * One image of a panorama: what its pixels hold, the size it is kept in, whether it is flipped
 * (reversed) or its levels inverted, and optionally the tile (column and row) it is cut to.
 */
public record DisplayMode2(ColorMode2 format, ImageLayout layout, boolean reversed, boolean inverted, int column, int row) {

	public static final DisplayMode2 COLOR_ORIG = of(ColorMode2.COLOR, ImageLayout.ORIG);
	public static final DisplayMode2 COLOR_Z = of(ColorMode2.COLOR, ImageLayout.Z);
	public static final DisplayMode2 GRAY_ORIG = of(ColorMode2.GRAY, ImageLayout.ORIG);
	public static final DisplayMode2 GRAY_Z = of(ColorMode2.GRAY, ImageLayout.Z);
	public static final DisplayMode2 DEPTH_ORIG = of(ColorMode2.DEPTH, ImageLayout.ORIG);
	public static final DisplayMode2 DEPTH_Z = of(ColorMode2.DEPTH, ImageLayout.Z);
	public static final DisplayMode2 DEPTH_Z2 = of(ColorMode2.DEPTH, ImageLayout.Z2);
	/** The image cut into tiles for display. */
	public static final DisplayMode2 DEFAULT_MIPMAP = COLOR_Z;

	/** No tile. */
	private static final int NONE = -1;

	public DisplayMode2 {
		Objects.requireNonNull(format);
		Objects.requireNonNull(layout);
	}

	private static DisplayMode2 of(ColorMode2 format, ImageLayout layout) {
		return new DisplayMode2(format, layout, false, false, NONE, NONE);
	}

	public ColorMode2 getFormat() {
		return format;
	}

	public ImageLayout getLayout() {
		return layout;
	}

	public boolean getReversed() {
		return reversed;
	}

	public boolean isColor() {
		return format == ColorMode2.COLOR;
	}

	/**
	 * Whether the image is one to view; depth images hold data, not views.
	 */
	public boolean isEnabled() {
		return format != ColorMode2.DEPTH;
	}

	public DisplayMode2 withFormat(ColorMode2 newFormat) {
		return new DisplayMode2(newFormat, layout, reversed, inverted, column, row);
	}

	public DisplayMode2 withLayout(ImageLayout newLayout) {
		return new DisplayMode2(format, newLayout, reversed, inverted, column, row);
	}

	public DisplayMode2 withReversed(boolean newReversed) {
		return new DisplayMode2(format, layout, newReversed, inverted, column, row);
	}

	public DisplayMode2 toggleReversed() {
		return withReversed(!reversed);
	}

	public DisplayMode2 toggleInverted() {
		return new DisplayMode2(format, layout, reversed, !inverted, column, row);
	}

	/**
	 * Colour for grey and grey for colour; depth stays depth.
	 */
	public DisplayMode2 swapFormat() {
		switch (format) {
			case COLOR:
				return withFormat(ColorMode2.GRAY);
			case GRAY:
				return withFormat(ColorMode2.COLOR);
			default:
				return this;
		}
	}

	/**
	 * The tile at a column and row of this image.
	 */
	public DisplayMode2 withSize(int newColumn, int newRow) {
		return new DisplayMode2(format, layout, reversed, inverted, newColumn, newRow);
	}

	/**
	 * The whole image instead of a tile.
	 */
	public DisplayMode2 withoutSize() {
		return new DisplayMode2(format, layout, reversed, inverted, NONE, NONE);
	}

	/**
	 * Whether a tile column or row is set.
	 */
	public boolean hasSizeOverride() {
		return column != NONE || row != NONE;
	}

	/**
	 * Whether both tile column and row are set.
	 */
	public boolean hasExplicitSize() {
		return column != NONE && row != NONE;
	}

	/**
	 * Whether this is a tile of an image cut into several.
	 */
	public boolean isMipmapMulti() {
		return hasExplicitSize();
	}

	/**
	 * The tile's column and row, as column x row.
	 */
	public String describeSize() {
		return column + "x" + row;
	}

	/**
	 * Whether this is a whole image, neither flipped nor inverted.
	 */
	public boolean isPlain() {
		return !hasSizeOverride() && !reversed && !inverted;
	}
}
