package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import geometry.MutablePoint2d;
import geometry.MutablePoint2f;
import geometry.MutablePoint2i;
import geometry.Tuple2Base;

/**
 * Finds connected regions on a grid of square cells (tiles).
 * <p>
 * A grid tracer covers the rectangle from an origin with a number of columns and rows of a given
 * cell size; points are dropped into the tiles, and the tiles holding enough points are joined into
 * regions (groups), each with its label. An image tracer has one tile a pixel and takes the pixels
 * whose value lies in a band.
 * <p>
 * Pixel indices (see {@link #toIndex}) number the cells row by row.
 */
public class ContourTracer {
	private final double originX;
	private final double originY;
	private final double cellSize;
	private final int columns;
	private final int rows;
	/** Eight neighbours instead of four when joining tiles. */
	private final boolean diagonal;

	private Tile[][] tiles;
	private boolean[][] walls;
	private int minMembers = 1;
	private Map<Integer, List<Tile>> groups = new LinkedHashMap<Integer, List<Tile>>();

	private BufferedImage image;
	private int threshold;
	private int minValue;
	private int maxValue;
	private int minRegion;

	/**
	 * A grid of columns by rows cells of the given size, its first cell's corner at the origin.
	 *
	 * @param diagonal whether tiles touching at a corner belong to one region
	 */
	public ContourTracer(MutablePoint2f origin, int columns, int rows, double cellSize, boolean diagonal) {
		this.originX = origin.x;
		this.originY = origin.y;
		this.cellSize = cellSize;
		this.columns = Math.max(1, columns);
		this.rows = Math.max(1, rows);
		this.diagonal = diagonal;
		this.tiles = new Tile[this.rows][this.columns];
		this.walls = new boolean[this.rows][this.columns];
	}

	/**
	 * A tracer of the image: a pixel belongs to a region when its grey value lies between the
	 * minimum and the maximum and is at least the threshold; regions smaller than the smallest
	 * region size are dropped.
	 */
	public ContourTracer(BufferedImage image, int threshold, int minValue, int maxValue, int minRegion, boolean diagonal) {
		this(new MutablePoint2f(0.0f, 0.0f), image.getWidth(), image.getHeight(), 1.0, diagonal);
		this.image = image;
		this.threshold = threshold;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minRegion = minRegion;
	}

	// ----------------------------------------------------------------------
	// pixel indices
	// ----------------------------------------------------------------------

	public static int toIndex(int x, int y, int width) {
		return y * width + x;
	}

	public static int getX(int index, int width) {
		return index % width;
	}

	public static int getY(int index, int width) {
		return index / width;
	}

	/** The distance between the two pixels. */
	public static double distance(int index1, int index2, int width) {
		double dx = getX(index1, width) - getX(index2, width);
		double dy = getY(index1, width) - getY(index2, width);
		return Math.sqrt(dx * dx + dy * dy);
	}

	// ----------------------------------------------------------------------
	// the grid
	// ----------------------------------------------------------------------

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}

	public int getWidth() {
		return columns;
	}

	public int getHeight() {
		return rows;
	}

	/** The cell (column, row) holding the point; it may lie outside the grid. */
	public MutablePoint2i toCell(double x, double y) {
		return new MutablePoint2i((int) Math.floor((x - originX) / cellSize), (int) Math.floor((y - originY) / cellSize));
	}

	/** The tile of the cell, or null outside the grid or for an empty cell. */
	public Tile getTile(int column, int row) {
		if (column < 0 || row < 0 || column >= columns || row >= rows) {
			return null;
		}
		return tiles[row][column];
	}

	/** The tile holding the point, or null. */
	public Tile getTileAt(double x, double y) {
		MutablePoint2i cell = toCell(x, y);
		return getTile(cell.x, cell.y);
	}

	private Tile tileFor(int column, int row) {
		Tile t = tiles[row][column];
		if (t == null) {
			t = new Tile(column, row);
			tiles[row][column] = t;
		}
		return t;
	}

	/**
	 * Drops the points into their tiles (points outside the grid are skipped); the tiles need the
	 * given number of points to join a region.
	 *
	 * @param filter only points it accepts, when given
	 * @param diagonalUnused kept for the callers; the connectivity is the tracer's
	 * @param reset whether the tiles are emptied first
	 */
	public void addSamples(List<? extends Point2> points, int minCount, Predicate<Point2> filter, boolean diagonalUnused,
			boolean reset) {
		if (reset) {
			tiles = new Tile[rows][columns];
		}
		minMembers = Math.max(1, minCount);
		for (int i = 0; i < points.size(); i++) {
			Point2 p = points.get(i);
			if (filter != null && !filter.test(p)) {
				continue;
			}
			addPoint(i, p.getX(), p.getY());
		}
	}

	/** Like {@link #addSamples}, for plain 2D points. */
	public void trace(List<? extends Tuple2Base> points, int minCount, Predicate<Tuple2Base> filter,
			boolean diagonalUnused, boolean reset) {
		if (reset) {
			tiles = new Tile[rows][columns];
		}
		minMembers = Math.max(1, minCount);
		for (int i = 0; i < points.size(); i++) {
			Tuple2Base p = points.get(i);
			if (filter != null && !filter.test(p)) {
				continue;
			}
			addPoint(i, p.getXDouble(), p.getYDouble());
		}
	}

	private void addPoint(int index, double x, double y) {
		MutablePoint2i cell = toCell(x, y);
		if (cell.x < 0 || cell.y < 0 || cell.x >= columns || cell.y >= rows) {
			return;
		}
		tileFor(cell.x, cell.y).addMember(index, 0);
	}

	/**
	 * Marks the cells the shapes' edges run through as walls: regions don't cross them. The
	 * shapes are closed polylines in the grid's coordinates; the width is in cells.
	 *
	 * @param frame unused here: the shapes are already in the grid's coordinates
	 * @param open whether the polylines are left open
	 * @param reset whether earlier walls are removed first
	 */
	public void drawShapes(List<? extends List<? extends Tuple2Base>> shapes, int width, Frame2 frame, boolean open,
			boolean reset) {
		if (reset) {
			walls = new boolean[rows][columns];
		}
		if (shapes == null) {
			return;
		}
		int half = Math.max(0, width / 2);
		for (List<? extends Tuple2Base> shape : shapes) {
			int n = shape.size();
			int segments = open ? n - 1 : n;
			for (int i = 0; i < segments; i++) {
				Tuple2Base a = shape.get(i);
				Tuple2Base b = shape.get((i + 1) % n);
				markSegment(a.getXDouble(), a.getYDouble(), b.getXDouble(), b.getYDouble(), half);
			}
		}
	}

	private void markSegment(double ax, double ay, double bx, double by, int half) {
		double length = Math.hypot(bx - ax, by - ay);
		int steps = Math.max(1, (int) Math.ceil(2.0 * length / cellSize));
		for (int s = 0; s <= steps; s++) {
			double t = (double) s / steps;
			MutablePoint2i cell = toCell(ax + t * (bx - ax), ay + t * (by - ay));
			for (int dy = -half; dy <= half; dy++) {
				for (int dx = -half; dx <= half; dx++) {
					int cx = cell.x + dx;
					int cy = cell.y + dy;
					if (cx >= 0 && cy >= 0 && cx < columns && cy < rows) {
						walls[cy][cx] = true;
					}
				}
			}
		}
	}

	/** Gives every cell that is not a wall a tile, holding its own pixel index. */
	public void fillTiles() {
		minMembers = 1;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				if (!walls[r][c] && tiles[r][c] == null) {
					tileFor(c, r).addMember(toIndex(c, r, columns), 0);
				}
			}
		}
	}

	/** Labels the tiles: each region of joined tiles gets its own label. */
	public void labelTiles() {
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				if (tiles[r][c] != null) {
					tiles[r][c].setLabel(-1);
				}
			}
		}
		int label = 0;
		Deque<int[]> queue = new ArrayDeque<int[]>();
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				Tile start = tiles[r][c];
				if (!isOccupied(c, r) || start.getLabel() != -1) {
					continue;
				}
				start.setLabel(label);
				queue.add(new int[] { c, r });
				while (!queue.isEmpty()) {
					int[] cell = queue.poll();
					for (int dy = -1; dy <= 1; dy++) {
						for (int dx = -1; dx <= 1; dx++) {
							if ((dx == 0 && dy == 0) || (!diagonal && dx != 0 && dy != 0)) {
								continue;
							}
							int nx = cell[0] + dx;
							int ny = cell[1] + dy;
							if (nx >= 0 && ny >= 0 && nx < columns && ny < rows && isOccupied(nx, ny)
									&& tiles[ny][nx].getLabel() == -1) {
								tiles[ny][nx].setLabel(label);
								queue.add(new int[] { nx, ny });
							}
						}
					}
				}
				label++;
			}
		}
	}

	private boolean isOccupied(int column, int row) {
		Tile t = tiles[row][column];
		return t != null && !walls[row][column] && t.getMemberCount() >= minMembers;
	}

	/** Collects the labelled tiles into their groups. */
	public void groupTiles() {
		groups = new LinkedHashMap<Integer, List<Tile>>();
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				Tile t = tiles[r][c];
				if (t != null && t.getLabel() >= 0) {
					groups.computeIfAbsent(t.getLabel(), k -> new ArrayList<Tile>()).add(t);
				}
			}
		}
	}

	/** Labels the tiles and collects the regions. */
	public void build() {
		labelTiles();
		groupTiles();
	}

	public void finish() {
		build();
	}

	/** The regions: their tiles by label. */
	public Map<Integer, List<Tile>> getGroups() {
		return groups;
	}

	public Map<Integer, List<Tile>> getTiles() {
		return groups;
	}

	/**
	 * The labels of the regions with a tile in the block of cells around the cell (the given
	 * number of cells to each side), or null when there are none.
	 */
	public Set<Integer> neighbors(int column, int row, int columnsAround, int rowsAround) {
		Set<Integer> labels = new LinkedHashSet<Integer>();
		for (int r = row - rowsAround; r <= row + rowsAround; r++) {
			for (int c = column - columnsAround; c <= column + columnsAround; c++) {
				Tile t = getTile(c, r);
				if (t != null && t.getLabel() >= 0) {
					labels.add(t.getLabel());
				}
			}
		}
		return labels.isEmpty() ? null : labels;
	}

	/** The labels of the regions with a tile centre within the radius of the point. */
	public List<Integer> regionsAt(MutablePoint2d point, float radius) {
		Set<Integer> labels = new LinkedHashSet<Integer>();
		for (Map.Entry<Integer, List<Tile>> e : groups.entrySet()) {
			for (Tile t : e.getValue()) {
				double cx = originX + (t.getGridX() + 0.5) * cellSize;
				double cy = originY + (t.getGridY() + 0.5) * cellSize;
				if (Math.hypot(cx - point.x, cy - point.y) <= radius) {
					labels.add(e.getKey());
					break;
				}
			}
		}
		return new ArrayList<Integer>(labels);
	}

	// ----------------------------------------------------------------------
	// image regions
	// ----------------------------------------------------------------------

	/** Puts every pixel of the image whose value lies in the band into its tile. */
	public void prepare() {
		tiles = new Tile[rows][columns];
		minMembers = 1;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				int rgb = image.getRGB(x, y);
				int value = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
				if (value >= minValue && value <= maxValue && value >= threshold) {
					tileFor(x, y).addMember(toIndex(x, y, columns), rgb);
				}
			}
		}
	}

	/** Finds the regions of the image and drops those smaller than the smallest region size. */
	public void compute() {
		build();
		groups.values().removeIf(g -> g.size() < minRegion);
	}

	/**
	 * The labels of the regions with a pixel in the width by height window centred on (x, y),
	 * nearest to the centre first.
	 */
	public List<Integer> findRegions(int x, int y, int width, int height) {
		Map<Integer, Double> nearest = new LinkedHashMap<Integer, Double>();
		for (Map.Entry<Integer, List<Tile>> e : groups.entrySet()) {
			for (Tile t : e.getValue()) {
				int dx = t.getGridX() - x;
				int dy = t.getGridY() - y;
				if (Math.abs(dx) * 2 > width || Math.abs(dy) * 2 > height) {
					continue;
				}
				double d = Math.hypot(dx, dy);
				Double best = nearest.get(e.getKey());
				if (best == null || d < best) {
					nearest.put(e.getKey(), d);
				}
			}
		}
		List<Integer> result = new ArrayList<Integer>(nearest.keySet());
		result.sort((a, b) -> Double.compare(nearest.get(a), nearest.get(b)));
		return result;
	}

	/** Frees the tiles. */
	public void release() {
		tiles = new Tile[rows][columns];
		groups = new LinkedHashMap<Integer, List<Tile>>();
		image = null;
	}

	// ----------------------------------------------------------------------
	// pictures
	// ----------------------------------------------------------------------

	/**
	 * A picture of the regions, a colour each (alpha 0 to 255), over a black background; row 0 at
	 * the bottom.
	 */
	public BufferedImage render(Map<Integer, List<Tile>> regions, int width, int height, int alpha) {
		BufferedImage picture = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		if (regions == null) {
			return picture;
		}
		for (Map.Entry<Integer, List<Tile>> e : regions.entrySet()) {
			Color c = colorOf(e.getKey(), alpha);
			for (Tile t : e.getValue()) {
				int x = t.getGridX();
				int y = height - 1 - t.getGridY();
				if (x >= 0 && y >= 0 && x < width && y < height) {
					picture.setRGB(x, y, blend(picture.getRGB(x, y), c));
				}
			}
		}
		return picture;
	}

	private static Color colorOf(int label, int alpha) {
		float hue = (label * 0.618034f) % 1.0f;
		Color c = Color.getHSBColor(hue, 0.8f, 1.0f);
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, alpha)));
	}

	private static int blend(int rgb, Color c) {
		float a = c.getAlpha() / 255.0f;
		int r = (int) (((rgb >> 16) & 0xff) * (1 - a) + c.getRed() * a);
		int g = (int) (((rgb >> 8) & 0xff) * (1 - a) + c.getGreen() * a);
		int b = (int) ((rgb & 0xff) * (1 - a) + c.getBlue() * a);
		return (r << 16) | (g << 8) | b;
	}

	/**
	 * Writes a picture of all regions to the file (the format by its extension).
	 *
	 * @param log whether a failure is logged
	 */
	public void saveImage(String path, int alpha, boolean log) {
		write(render(groups, columns, rows, alpha), path, log);
	}

	/**
	 * Writes a picture of the given regions, with the highlighted tiles (when given) in white and
	 * the points (when given, in the grid's coordinates) as small crosses.
	 */
	public void saveTiles(String path, Map<Integer, List<Tile>> regions, int width, int height, int alpha, boolean log,
			Collection<?> highlighted, List<?> points) {
		BufferedImage picture = render(regions, width, height, alpha);
		if (highlighted != null) {
			for (Object o : highlighted) {
				if (o instanceof Tile) {
					Tile t = (Tile) o;
					int y = height - 1 - t.getGridY();
					if (t.getGridX() >= 0 && y >= 0 && t.getGridX() < width && y < height) {
						picture.setRGB(t.getGridX(), y, 0xffffff);
					}
				}
			}
		}
		drawPoints(picture, points);
		write(picture, path, log);
	}

	/** Writes a picture of the regions with the labels, with the points drawn over it. */
	public void saveOverlay(String path, List<Integer> labels, boolean log, List<?> points) {
		Map<Integer, List<Tile>> regions = new LinkedHashMap<Integer, List<Tile>>();
		if (labels != null) {
			for (Integer label : labels) {
				if (groups.containsKey(label)) {
					regions.put(label, groups.get(label));
				}
			}
		}
		BufferedImage picture = render(regions, columns, rows, 255);
		drawPoints(picture, points);
		write(picture, path, log);
	}

	private void drawPoints(BufferedImage picture, List<?> points) {
		if (points == null) {
			return;
		}
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.WHITE);
		for (Object o : points) {
			if (o instanceof Tuple2Base) {
				Tuple2Base p = (Tuple2Base) o;
				MutablePoint2i cell = toCell(p.getXDouble(), p.getYDouble());
				int y = rows - 1 - cell.y;
				g.drawLine(cell.x - 2, y, cell.x + 2, y);
				g.drawLine(cell.x, y - 2, cell.x, y + 2);
			}
		}
		g.dispose();
	}

	private static void write(BufferedImage picture, String path, boolean log) {
		String name = path;
		int dot = name.lastIndexOf('.');
		String format = dot >= 0 ? name.substring(dot + 1) : "png";
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			ImageIO.write(picture, format, file);
		} catch (IOException e) {
			if (log) {
				Log.LOG.error(Log.formatError(e));
			}
		}
	}
}
