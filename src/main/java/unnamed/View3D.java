package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import filter.FilterGroup;

/**
 * Shows the point clouds of a set of states in a 3D view: how their tiles are chosen (culling
 * mode, level range, sort), how they are colored, the progress of loading them and a histogram of
 * the tiles' importance as a preview.
 */
public class View3D {

	/** While set, the shown tiles are not updated. */
	public static final AtomicBoolean freezeUpdate = new AtomicBoolean(false);

	private static volatile boolean showFrustum;
	private static volatile boolean colorizeNodes;

	private final List<AppState> states = new CopyOnWriteArrayList<>();
	private final GameHost host;
	private final ProgressModel progress;

	private ColorMode colorMode = ColorMode.DEFAULT;
	private CullingMode cullingMode = CullingMode.BOUNDING_BOX_INTERSECTS_FRUSTUM;
	private int rangeStart = 0;
	private int rangeEnd = 50;
	private boolean oldSort;
	private int index = -1;
	private float weight = 1f;
	private double radius;
	private final DoubleSummaryStatistics costs = new DoubleSummaryStatistics();
	private final DoubleSummaryStatistics savings = new DoubleSummaryStatistics();
	private Histogram2 preview;
	private boolean disposed;
	/** Counts the forced refreshes: a tile builds its points again when the count it was shown with changed. */
	private short generation;
	/** The tiles shown of each state. */
	private final Map<AppState, Set<SpatialTile>> shownTiles = new ConcurrentHashMap<>();

	public View3D(List<AppState> states, GameHost host, ProgressModel progress) {
		if (states != null) {
			this.states.addAll(states);
		}
		this.host = host;
		this.progress = progress;
	}

	public static boolean isShowFrustum() {
		return showFrustum;
	}

	public static void setShowFrustum(Boolean value) {
		showFrustum = Boolean.TRUE.equals(value);
	}

	public static boolean isColorizeNodes() {
		return colorizeNodes;
	}

	public static void setColorizeNodes(Boolean value) {
		colorizeNodes = Boolean.TRUE.equals(value);
	}

	/** Adds the sample to the list, kept from the most to the least important, at most {@code limit} long. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void addLimited(List list, SamplePoint sample, int limit) {
		int at = 0;
		while (at < list.size() && ((SamplePoint) list.get(at)).fraction >= sample.fraction) {
			at++;
		}
		if (at >= limit) {
			return;
		}
		list.add(at, sample);
		while (list.size() > limit) {
			list.remove(list.size() - 1);
		}
	}

	public void addStates(List<AppState> added, boolean refresh) {
		for (AppState state : added) {
			if (!states.contains(state)) {
				states.add(state);
			}
		}
		if (refresh) {
			refresh(true);
		}
	}

	public void removeStates(List<AppState> removed, boolean refresh) {
		states.removeAll(removed);
		if (refresh) {
			for (AppState state : removed) {
				Set<SpatialTile> tiles = shownTiles.remove(state);
				if (tiles != null) {
					for (SpatialTile tile : tiles) {
						tile.detachEntry(state, host);
					}
				}
			}
			refresh(true);
		}
	}

	/**
	 * Rebuilds the preview of the tiles' importance from the states and shows their tiles in the view,
	 * unless updates are frozen (or {@code force} is set, which also builds their points again), and
	 * tells the progress observers.
	 */
	public void refresh(boolean force) {
		if (disposed || (freezeUpdate.get() && !force)) {
			return;
		}
		long start = System.nanoTime();
		Histogram2 histogram = new Histogram2(Math.max(1, rangeEnd - rangeStart), new ArrayList<>(states));
		List<SamplePoint> samples = new ArrayList<>();
		for (AppState state : states) {
			SpatialTile root = state.getTree();
			if (root != null) {
				root.traverse(ColorMode.DEPTH_FIRST, tile -> {
					samples.add(new SamplePoint(tile, Math.min(1.0, tile.getLevel() / (double) Math.max(1, rangeEnd)), weight));
					return true;
				}, new DefaultValues(rangeStart, rangeEnd), false);
			}
		}
		if (oldSort) {
			samples.sort(Comparator.comparingDouble(s -> s.fraction));
		}
		histogram.accumulate(samples);
		preview = histogram;
		if (force) {
			generation++;
		}
		for (AppState state : states) {
			show(state);
		}
		costs.accept((System.nanoTime() - start) / 1e6);
		savings.accept(samples.size());
		if (progress != null) {
			progress.notifyChanged();
		}
	}

	/**
	 * Shows the tiles of the state in the view, in the container of the state with its document: level
	 * by level within the level range, while the points shown stay within the limit of the progress
	 * model; the other tiles, and those that the state's features keep out, are taken out of the view.
	 */
	private void show(AppState state) {
		Set<SpatialTile> before = shownTiles.getOrDefault(state, Set.of());
		Set<SpatialTile> now = ConcurrentHashMap.newKeySet();
		SpatialTile root = state.getTree();
		Renderer renderer = root != null ? host.getViewManager().getRenderer(state.getDocument()) : null;
		if (renderer != null) {
			if (renderer.getShape(state) == null) {
				renderer.addState(state, false);
			}
			DefaultValues levels = new DefaultValues(rangeStart, rangeEnd);
			long[] shown = {0};
			root.traverse(ColorMode.LEVEL_BY_LEVEL, tile -> {
				Predicate<Point2> filter = state.filterFor(tile);
				Containment containment = filter == FilterGroup.MATCH_NONE ? Containment.EXCLUDED
						: filter == null ? Containment.INCLUDED : Containment.PARTIALLY;
				if (!levels.contains(tile.getLevel()) || (shown[0] > 0 && shown[0] + tile.getCount() > progress.getLimit())) {
					containment = Containment.EXCLUDED;
				}
				if (containment != Containment.EXCLUDED) {
					shown[0] += tile.getCount();
					now.add(tile);
				}
				// a tile that is not shown and was not shown before is left as it is
				if (now.contains(tile) || before.contains(tile)) {
					tile.refreshEntry(state, host, progress, generation, containment, true, 0);
				}
				return true;
			});
		}
		// the tiles of a cloud that the state no longer shows (another cloud was imported) leave the view
		for (SpatialTile tile : before) {
			if (!now.contains(tile)) {
				tile.detachEntry(state, host);
			}
		}
		shownTiles.put(state, now);
	}

	public void refreshSettings() {
		refresh(false);
	}

	public void refreshDisplay() {
		if (progress != null) {
			progress.notifyChanged();
		}
	}

	public void refreshAnnotations() {
		refreshDisplay();
	}

	public void dispose() {
		disposed = true;
		states.clear();
		preview = null;
	}

	public ProgressModel getProgress() {
		return progress;
	}

	public Histogram2 getPreview() {
		if (preview == null) {
			preview = new Histogram2(Math.max(1, rangeEnd - rangeStart), new ArrayList<>(states));
		}
		return preview;
	}

	public ColorMode getColorMode() {
		return colorMode;
	}

	public void setColorMode(ColorMode colorMode) {
		this.colorMode = colorMode;
	}

	public CullingMode getCullingMode() {
		return cullingMode;
	}

	/** Sets the culling mode; with {@code refresh}, shows the tiles again. */
	public void setCullingMode(CullingMode mode, boolean refresh) {
		this.cullingMode = mode;
		if (refresh) {
			refresh(true);
		}
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public void setRangeStart(int rangeStart) {
		this.rangeStart = rangeStart;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	public void setRangeEnd(int rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	public boolean isOldSort() {
		return oldSort;
	}

	public void setOldSort(Boolean oldSort) {
		this.oldSort = Boolean.TRUE.equals(oldSort);
	}

	/** Milliseconds the refreshes took. */
	public DoubleSummaryStatistics getSumStatsA() {
		return costs;
	}

	/** Tiles the refreshes looked at. */
	public DoubleSummaryStatistics getSumStatsB() {
		return savings;
	}

	/** Selects the state at the index; -1 for none. */
	public void setIndex(int index) {
		this.index = index;
	}

	/** Sets the weight of the selected state; false without a selection. */
	public boolean setWeight(float weight) {
		if (index < 0 || index >= states.size()) {
			return false;
		}
		this.weight = weight;
		refresh(true);
		return true;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		refresh(true);
	}
}
