package unnamed;

import geometry.MutablePoint3d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/**
 * A sparse grid of cubic cells that hold points: the cells are created as points fall in them,
 * and {@link #build()} joins the cells that touch (face, edge or corner) into groups, giving every
 * cell the index of its group. The graph answers which cell holds a point, which occupied cells
 * neighbour a cell, and collects the cells connected to a start cell.
 */
public class RegionGraph {

	private final int cellType;
	private final double cellSize;
	private final Document3 document;
	private final Map<String, Cell> cells = new LinkedHashMap<String, Cell>();
	private final List<CellGroup> groups = new ArrayList<CellGroup>();
	/** How many cells away (along each axis) the neighbours of a cell are looked for. */
	private int depth = 1;
	private ProgressListener2 listener;

	/**
	 * @param cellType the kind of the cells (see {@link Cell#createCell})
	 * @param cellSize the edge of the cells
	 * @param points the points to place, or null
	 * @param document the document the points belong to
	 */
	public RegionGraph(int cellType, double cellSize, List<Point2> points, Document3 document) {
		this.cellType = cellType;
		this.cellSize = cellSize;
		this.document = document;
		if (points != null) {
			for (Point2 p : points) {
				insert(p);
			}
		}
	}

	/** A graph that receives the points of the document one by one ({@link #insert(Point2)}). */
	public RegionGraph(int cellType, double cellSize, Document3 document) {
		this(cellType, cellSize, null, document);
	}

	public void setListener(ProgressListener2 listener) {
		this.listener = listener;
	}

	/** Passes a progress state to the listener. */
	public void handleProgress(StateHolder holder) {
		if (listener != null && holder != null) {
			listener.update(holder);
		}
	}

	public void setDepth(int depth) {
		this.depth = Math.max(1, depth);
	}

	public double getCellSize() {
		return cellSize;
	}

	/** The context the meshes of the cells are made in: the document of the points. */
	public Document3 getModelContext() {
		return document;
	}

	// ------------------------------------------------------------------ cells

	/** The cell that holds the point, created when there is none yet. */
	public Cell locate(Point2 point) {
		String key = Cell.cellKey(point, cellSize);
		Cell cell = cells.get(key);
		if (cell == null) {
			cell = Cell.createCell(cellType, Cell.cellOrigin(point, cellSize), cellSize);
			if (cell == null) {
				return null;
			}
			cell.setIndex(-1);
			cells.put(key, cell);
		}
		return cell;
	}

	/** Places a point in its cell. */
	public void insert(Point2 point) {
		Cell cell = locate(point);
		if (cell != null) {
			cell.addPoint(point);
		}
	}

	/** The cell that holds the point (x, y, z), or null when there is none. */
	public Cell cellAt(double x, double y, double z) {
		return cells.get(Cell.cellKeyAt(x, y, z, cellSize));
	}

	public int getCellCount() {
		return cells.size();
	}

	public List<Cell> getCells() {
		return new ArrayList<Cell>(cells.values());
	}

	/** The occupied cells round the cell, up to {@link #setDepth depth} cells away. */
	private List<Cell> around(Cell cell) {
		List<Cell> result = new ArrayList<Cell>();
		int[] at = cell.getCellIndices();
		for (int dx = -depth; dx <= depth; dx++) {
			for (int dy = -depth; dy <= depth; dy++) {
				for (int dz = -depth; dz <= depth; dz++) {
					if (dx == 0 && dy == 0 && dz == 0) {
						continue;
					}
					Cell next = cells.get(Cell.formatKey(at[0] + dx, at[1] + dy, at[2] + dz));
					if (next != null && next.hasPoints()) {
						result.add(next);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The occupied neighbours of the cell that are not in {@code seen} and that the filter (when
	 * given) keeps; they are added to {@code seen} by their keys.
	 */
	public List<Cell> findNeighbors(Cell cell, Predicate<Cell> filter, Map<String, Cell> seen) {
		List<Cell> result = new ArrayList<Cell>();
		if (cell == null) {
			return result;
		}
		for (Cell next : around(cell)) {
			String key = next.getCellKey();
			if (seen != null && seen.containsKey(key)) {
				continue;
			}
			if (filter != null && !filter.test(next)) {
				continue;
			}
			if (seen != null) {
				seen.put(key, next);
			}
			result.add(next);
		}
		return result;
	}

	/** The occupied cells that share a face with the cell, by face id (the index in Cell.DIRECTIONS). */
	public Map<Integer, Cell> findSubCells(Cell cell) {
		Map<Integer, Cell> result = new HashMap<Integer, Cell>();
		int[] at = cell.getCellIndices();
		int[][] steps = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
		for (int face = 0; face < steps.length; face++) {
			Cell next = cells.get(Cell.formatKey(at[0] + steps[face][0], at[1] + steps[face][1], at[2] + steps[face][2]));
			if (next != null && next.hasPoints()) {
				result.put(face, next);
			}
		}
		return result;
	}

	/** The occupied cell whose centre is nearest to the point, within the distance; null when none is. */
	public Cell findNearestCell(MutablePoint3d point, double maxDistance) {
		Cell best = null;
		double bestDistance = maxDistance;
		for (Cell cell : cells.values()) {
			if (!cell.hasPoints()) {
				continue;
			}
			double d = cell.getCenter().distance(point);
			if (d <= bestDistance) {
				bestDistance = d;
				best = cell;
			}
		}
		return best;
	}

	// ------------------------------------------------------------------ groups

	/** Joins the touching occupied cells into groups; a cell's index is that of its group. */
	public void build() {
		groups.clear();
		for (Cell cell : cells.values()) {
			cell.setIndex(-1);
			cell.setGroup(null);
		}
		int done = 0;
		int total = Math.max(cells.size(), 1);
		for (Cell seed : cells.values()) {
			if (seed.getIndex() != -1 || !seed.hasPoints()) {
				continue;
			}
			CellGroup group = new CellGroup(this);
			int index = groups.size();
			groups.add(group);
			List<Cell> queue = new ArrayList<Cell>();
			queue.add(seed);
			seed.setIndex(index);
			for (int i = 0; i < queue.size(); i++) {
				Cell cell = queue.get(i);
				cell.setGroup(group);
				group.addCell(cell);
				for (Cell next : around(cell)) {
					if (next.getIndex() == -1) {
						next.setIndex(index);
						queue.add(next);
					}
				}
			}
			done += queue.size();
			handleProgress(new StateHolder(ProgressState.ON_GOING).setWeight(done / (double) total));
		}
	}

	/** The group of the index, or null. */
	public CellGroup groupAt(int index) {
		return index >= 0 && index < groups.size() ? groups.get(index) : null;
	}

	public List<CellGroup> getGroups() {
		return groups;
	}

	/**
	 * The cells connected to the start cell (through neighbours {@link #setDepth depth} cells
	 * away) that the filter keeps, the start cell first; null when cancelled.
	 */
	public List<Cell> collectCells(Cell start, Predicate<Cell> filter, AtomicBoolean cancelled) {
		if (start == null) {
			return new ArrayList<Cell>();
		}
		FrontierSearch search = new FrontierSearch(this, start);
		search.getListeners().add(new StateDispatcher(this));
		AtomicBoolean stop = cancelled != null ? cancelled : new AtomicBoolean(false);
		while (!search.isExhausted()) {
			if (search.expand(-1, filter, stop) == null) {
				break;
			}
		}
		if (stop.get()) {
			return null;
		}
		return new ArrayList<Cell>(search.getVisited());
	}

	/** Ends the use of the graph: its cells and groups are dropped. */
	public void finish() {
		cells.clear();
		groups.clear();
	}

	// ------------------------------------------------------------------ sampling

	/**
	 * The points of the list within {@code radius} of the centre that belong to the group of
	 * touching cells nearest to the centre (cells a quarter of the radius wide); empty when no
	 * point is that close.
	 */
	public static List<Point2> samplePoints(MutablePoint3d center, Document3 document, int cellType, double radius,
			List<Point2> points, int minCount) {
		List<Point2> result = new ArrayList<Point2>();
		if (center == null || points == null || radius <= 0.0) {
			return result;
		}
		List<Point2> near = new ArrayList<Point2>();
		for (Point2 p : points) {
			if (Geometry2.distance(p.getX(), p.getY(), p.getZ(), center.x, center.y, center.z) <= radius) {
				near.add(p);
			}
		}
		if (near.size() < minCount) {
			return near;
		}
		RegionGraph graph = new RegionGraph(cellType, 0.25 * radius, near, document);
		graph.build();
		Cell cell = graph.findNearestCell(center, radius);
		CellGroup group = cell != null ? graph.groupAt(cell.getIndex()) : null;
		if (group == null) {
			return near;
		}
		result.addAll(group.collectPoints());
		return result;
	}
}
