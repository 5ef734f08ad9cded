package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import filter.FilterGroup;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * A point cloud stored in files, as a layer of a scene: its storage (loaded on demand), the points
 * its tree of tiles holds, the filters the user toggles in its window, and the ways the exporters
 * and the views read its points (all of them, a sample, in order, up to a limit).
 */
public class FileRegistry extends PersistentMap {

	private final Document3 parent;
	private final Path path;
	private final String name;
	private final String kind;
	private final boolean writable;
	private final StorageKind<Bounds2> storage;
	/** The window of the layer's filters while it is shown. */
	OwnedWindow visibleWindow;
	/** Told the share of the cloud read (1 once it is read). */
	private final List<Consumer<Float>> progressListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	public FileRegistry(Document3 parent, Path path, String name, String kind, boolean writable) {
		this.parent = parent;
		this.path = path;
		this.name = name;
		this.kind = kind;
		this.writable = writable;
		this.storage = new StorageKind<>(Bounds2.class, path);
		if (name != null) {
			this.label = name;
		}
	}

	public Path getPath() {
		return path;
	}

	public boolean isWritable() {
		return writable;
	}

	/** The storage of the cloud. */
	public StorageKind<Bounds2> getStorage() {
		return storage;
	}

	/** The cloud: its tree of tiles (loaded when first asked for), in the layer's document; null when it can't be read. */
	public Bounds2 getBounds() {
		Bounds2 cloud = storage.getBounds();
		if (cloud != null && cloud.getContext() == null) {
			cloud.setContext(parent);
		}
		return cloud;
	}

	/** Reads the cloud again, in the background. */
	public CompletableFuture<?> reloadAsync() {
		return CompletableFuture.runAsync(this::refresh);
	}

	// ------------------------------------------------------------------ the layer

	@Override
	public Document3 openStore() {
		return parent;
	}

	@Override
	public void refresh() {
		storage.refresh();
		for (Consumer<Float> listener : progressListeners) {
			listener.accept(1f);
		}
	}

	/** Lets {@code listener} know the share of the cloud read each time it is read; false for none. */
	@Override
	public boolean addProgressListener(Consumer<Float> listener) {
		return listener != null && progressListeners.add(listener);
	}

	@Override
	public String getKind() {
		return kind;
	}

	@Override
	public boolean isReady() {
		return !storage.isEmpty();
	}

	@Override
	public Bounds2 getLegacyExporter() {
		return getBounds();
	}

	@Override
	public FileRegistry duplicate() {
		return new FileRegistry(parent, path, name, kind, writable);
	}

	@Override
	public Stream<PropertyKey3> streams() {
		return Stream.empty();
	}

	@Override
	public String describe() {
		return path != null ? path.toString() : name;
	}

	@Override
	public Object lookup(String key, String... args) {
		return null;
	}

	@Override
	public Collection<MenuEntry> query(ClickContext context) {
		return new ArrayList<>();
	}

	// ------------------------------------------------------------------ reading the points

	/** Gives each point of the cloud that passes the filters (one in {@code stride}) to {@code sink}. */
	private void forEachPoint(List<AbstractFeature> included, List<AbstractFeature> excluded, int stride,
			Consumer<Point2> sink) {
		Bounds2 bounds = getBounds();
		SpatialTile root = bounds != null ? bounds.getRootNode() : null;
		if (root == null) {
			return;
		}
		Predicate<Point2> filter = FilterGroup.combineDefaultPredicates(included, excluded, SetMode.UNION, null);
		if (filter == FilterGroup.MATCH_NONE) {
			return;
		}
		root.forEachItem(p -> {
			if (filter == null || filter.test(p)) {
				sink.accept(p);
			}
		}, Math.max(1, stride), true);
	}

	private static void report(ProgressTask task, int progress) {
		if (task != null && task.getStorage() != null) {
			task.getStorage().setProgress((float) progress);
		}
	}

	/**
	 * Gives the points that pass the filters to {@code sink}, one in {@code stride}, each with the
	 * probability {@code densityFactor} (drawn from {@code densitySeed}).
	 */
	public void renderInto(Consumer<Point2> sink, List<AbstractFeature> included, List<AbstractFeature> excluded,
			boolean useBounds, int stride, ProgressTask task, int totalProgress, Map<SpatialTile, SpatialTile> cache,
			double densityFactor, int densitySeed, boolean allowSparseLayers) {
		Random random = new Random(densitySeed);
		forEachPoint(included, excluded, stride, p -> {
			if (densityFactor >= 1.0 || random.nextDouble() < densityFactor) {
				sink.accept(p);
			}
		});
		report(task, totalProgress);
	}

	/** Gives at most {@code pointLimit} of the points that pass the filters to {@code sink}, in the order of the tree. */
	public void renderIntoOrdered(Consumer<Point2> sink, List<AbstractFeature> included, List<AbstractFeature> excluded,
			int pointLimit, boolean useBounds, int stride, ProgressTask task, int totalProgress,
			Map<SpatialTile, SpatialTile> cache, boolean allowSparseLayers) {
		int[] count = { 0 };
		forEachPoint(included, excluded, stride, p -> {
			if (pointLimit <= 0 || count[0] < pointLimit) {
				sink.accept(p);
				count[0]++;
			}
		});
		report(task, totalProgress);
	}

	/** Adds the points that pass the filters, moved by {@code transform}, to {@code points}, up to the smaller limit. */
	public void collectInto(List<AbstractFeature> included, List<AbstractFeature> excluded, List<Point2> points,
			int pointLimit, int maxPoints, boolean useBounds, int stride, ProgressTask task, int totalProgress,
			Function<? super Point2, Point2> transform, Map<SpatialTile, SpatialTile> cache) {
		int limit = pointLimit > 0 ? Math.min(pointLimit, maxPoints) : maxPoints;
		forEachPoint(included, excluded, stride, p -> {
			if (points.size() < limit) {
				points.add(transform != null ? transform.apply(p) : p);
			}
		});
		report(task, totalProgress);
	}

	/** Same as {@link #collectInto}, keeping each point with the probability {@code densityFactor} (all of them when it is not above 0). */
	public void collectIntoWeighted(List<AbstractFeature> included, List<AbstractFeature> excluded, List<Point2> points,
			int maxPoints, boolean useBounds, int pointLimit, ProgressTask task, int totalProgress,
			Function<? super Point2, Point2> transform, Map<SpatialTile, SpatialTile> cache, double densityFactor,
			int densitySeed) {
		Random random = new Random(densitySeed);
		int limit = pointLimit > 0 ? Math.min(pointLimit, maxPoints) : maxPoints;
		forEachPoint(included, excluded, 1, p -> {
			if (points.size() < limit && (densityFactor <= 0.0 || densityFactor >= 1.0 || random.nextDouble() < densityFactor)) {
				points.add(transform != null ? transform.apply(p) : p);
			}
		});
		report(task, totalProgress);
	}

	@Override
	public void layout(List<AbstractFeature> included, List<AbstractFeature> excluded, List<Point2> targetList,
			boolean applyFilter, int minLevel, Function<? super Point2, Point2> apply, int level) {
		forEachPoint(included, excluded, Math.max(1, level), p -> targetList.add(apply != null ? apply.apply(p) : p));
	}

	/**
	 * The point of the cloud nearest along the ray from {@code origin} along {@code direction}, within
	 * {@code range} of its origin and {@code radius} of the ray, that passes the filters; with
	 * {@code masterScale} 2, the first such point. Null when there is none.
	 */
	@Override
	public Point2 render(MutablePoint3d origin, Vector3Double direction, double radius, double range, float maxDistance,
			boolean applyFilter, int kindMask, int masterScale, Attribute attribute, boolean applyFilter2,
			List<AbstractFeature> include, SetMode setMode, List<AbstractFeature> exclude, Predicate<Point2> predicate) {
		if (origin == null || direction == null || direction.length() == 0.0) {
			return null;
		}
		Predicate<Point2> filter2 = FilterGroup.andFilter(predicate, attribute, applyFilter, kindMask);
		if (filter2 == FilterGroup.MATCH_NONE) {
			return null;
		}
		Vector3Double dir = new Vector3Double(direction);
		dir.normalize();
		boolean single = masterScale == 2;
		Point2[] best = { null };
		double[] bestAlong = { Double.POSITIVE_INFINITY };
		forEachPoint(include, exclude, 1, p -> {
			if (single && best[0] != null) {
				return;
			}
			if (filter2 != null && !filter2.test(p)) {
				return;
			}
			double dx = p.getX() - origin.x, dy = p.getY() - origin.y, dz = p.getZ() - origin.z;
			double along = dx * dir.x + dy * dir.y + dz * dir.z;
			if (along < 0 || along > range) {
				return;
			}
			double offAxis = Math.sqrt(Math.max(0, dx * dx + dy * dy + dz * dz - along * along));
			if (offAxis > radius) {
				return;
			}
			if (along < bestAlong[0]) {
				bestAlong[0] = along;
				best[0] = p;
			}
		});
		return best[0];
	}
}
