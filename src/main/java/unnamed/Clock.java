package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * How a panorama image is cut into tiles: a grid twice as wide as it is high; also names the
 * files of the images.
 */
public class Clock {

	private static String marker;

	static {
		if (marker() == null) {
			setMarker("");
		}
	}

	private int tileRows = 1;

	public Clock() {
	}

	/**
	 * Shared marker; set at class load unless it was set already.
	 */
	public static @TypeUseMarker String marker() {
		return marker;
	}

	public static void setMarker(@TypeUseMarker String value) {
		marker = value;
	}

	/**
	 * The file name of an image of a panorama: the base name, what the image holds and its size,
	 * and with tiles set, the tile's column and row.
	 */
	public static String fileName(@TypeUseAnnotation DisplayMode2 mode, @TypeUseAnnotation String baseName, boolean tiles) {
		StringBuilder name = new StringBuilder(baseName);
		name.append('_').append(mode.getFormat().name().toLowerCase()).append('_').append(mode.getLayout().name().toLowerCase());
		if (tiles && mode.hasExplicitSize()) {
			name.append('_').append(mode.column()).append('_').append(mode.row());
		}
		return name.toString();
	}

	/**
	 * The angle one row of a scan spans: the vertical range over the rows.
	 */
	public static double compute(int rows, double verticalRange) {
		return verticalRange / rows;
	}

	public int getTileRows() {
		return tileRows;
	}

	public void setTileRows(int tileRows) {
		this.tileRows = tileRows;
	}

	/**
	 * Columns of tiles: twice the rows.
	 */
	public int getWidth() {
		return 2 * tileRows;
	}

	/**
	 * Rows of tiles.
	 */
	public int getHeight() {
		return tileRows;
	}

	/**
	 * Rows of tiles that can be picked: all of them.
	 */
	public int getBand() {
		return tileRows;
	}
}
