package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import filter.FilterGroup;
import filter.IsolationFilter;
import filter.IsolationMode;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;

/**
 * A way to show a point cloud: its data (a {@link Bounds2} or a project), the transform it is
 * shown with, its name, the item that owns it, the features that filter it, and the changes it is
 * isolated to. The filter group shared by all states is {@link #getFilters()}.
 * <p>
 * The points of the state pass its own features (the items it isolates or excludes) and those of
 * the shared filter group, combined with the group's operator; the tiles of its point cloud are
 * tested against the same features by their bounds ({@link #filterFor(SpatialTile)}).
 */
public class AppState implements AxisSpec {

	private static final FilterGroup filterGroup = new FilterGroup();

	private Object source;
	private Matrix4Double transform;
	private final boolean enabled;
	private String name;
	private ImportedCloudNode owner;
	private final List<AbstractFeature> features = new ArrayList<>();
	private ChangeResult isolation;
	private IsolationMode isolationMode;
	private PathKey sourcePath;
	private PathKey targetPath;
	private BoundingBox2 boundingBox;
	private CapsuleSolid shape;

	/**
	 * @param source    the data shown (a point cloud, a project...)
	 * @param transform the transform it is shown with, or null for that of the data
	 * @param enabled   whether the state is shown
	 * @param name      the name of the state
	 */
	public AppState(Object source, Matrix4Double transform, boolean enabled, String name) {
		this.source = source;
		this.transform = transform;
		this.enabled = enabled;
		this.name = name;
	}

	public AppState(Object source, String name) {
		this(source, null, true, name);
	}

	/** The filter group shared by the states. */
	public static FilterGroup getFilters() {
		return filterGroup;
	}

	public Object getSource() {
		return source;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ImportedCloudNode getOwner() {
		return owner;
	}

	public void setOwner(ImportedCloudNode owner) {
		this.owner = owner;
	}

	/** The features that filter the points of the state. */
	public List<AbstractFeature> getFeatures() {
		return features;
	}

	public void setFilters(List<? extends AbstractFeature> filters) {
		features.clear();
		if (filters != null) {
			features.addAll(filters);
		}
	}

	/**
	 * Shows another point cloud: the state of an item's point cloud is then one of the session's states,
	 * shown in the session's 3D views.
	 */
	public void setBounds(Bounds2 bounds) {
		this.source = bounds;
		if (owner != null && bounds != null) {
			List<AppState> session = AppContext3.getInstance().getNodes();
			if (!session.contains(this)) {
				session.add(this);
			}
			AppContext.ifAvailable(context -> context.getViews(ViewMode.VIEW3D)
					.forEach(view -> view.getHost().getViewManager().setSelectedModels(List.of(this), true)));
		}
	}

	/** Shows another point cloud; {@code refresh} redraws the state's owner. */
	public void setBounds(Bounds2 bounds, boolean refresh) {
		setBounds(bounds);
		if (refresh && owner != null) {
			AppContext.ifAvailable(AppContext::refresh);
		}
	}

	/** The point cloud of the state, when its data is one. */
	public Bounds2 getBounds() {
		return source instanceof Bounds2 b ? b : null;
	}

	/** The root tile of the point cloud, or null. */
	public SpatialTile getTree() {
		Bounds2 bounds = getBounds();
		return bounds == null ? null : bounds.getTree();
	}

	/** Gives the state its own transform; a non-null {@code path} becomes the path key of its data. */
	public void setTransform(Matrix4Double transform, PathKey path) {
		this.transform = transform;
		if (path != null) {
			this.sourcePath = path;
		}
	}

	/** The box the state is shown in (the bounds of the item that owns it), or null. */
	public BoundingBox2 getBoundingBox() {
		return boundingBox;
	}

	public void setBoundingBox(BoundingBox2 boundingBox) {
		this.boundingBox = boundingBox;
	}

	/** The document the point cloud of the state belongs to, or null. */
	public Document3 getDocument() {
		Bounds2 bounds = getBounds();
		return bounds == null ? null : bounds.getContext();
	}

	/** The transform of the state: its own, else that of its point cloud. */
	public Matrix4Double getTransform() {
		if (transform != null) {
			return transform;
		}
		Bounds2 bounds = getBounds();
		return bounds == null ? null : bounds.getMatrix();
	}

	/**
	 * Shows only what the changes touch (or, by the mode, hides it), in place of the changes the
	 * state was isolated to before.
	 */
	public void applyIsolation(ChangeResult changes, IsolationMode mode) {
		if (isolation != null) {
			release(isolation);
		}
		this.isolation = changes;
		this.isolationMode = mode;
		if (changes != null && mode != null && mode != IsolationMode.NONE) {
			isolate(changes, null, mode);
		}
	}

	public ChangeResult getIsolation() {
		return isolation;
	}

	public IsolationMode getIsolationMode() {
		return isolationMode;
	}

	/** The path key the data of the state is in. */
	public PathKey getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(PathKey path) {
		this.sourcePath = path;
	}

	/** The path key the state is shown in. */
	public PathKey getTargetPath() {
		return targetPath != null ? targetPath : sourcePath;
	}

	public void setTargetPath(PathKey path) {
		this.targetPath = path;
	}

	// ---------------------------------------------------------------- isolation

	/**
	 * Shows only the points inside the item ({@link IsolationMode#ISOLATE}) or hides them
	 * ({@link IsolationMode#EXCLUDE}), in place of what the state did with the item before. The
	 * item is tested in its own path key; {@code document} is the document it was made in.
	 */
	public void isolate(Item2 item, Document3 document, IsolationMode mode) {
		if (item == null) {
			return;
		}
		release(item);
		if (mode != null && mode != IsolationMode.NONE) {
			features.add(new IsolationFilter(item, mode));
		}
	}

	/** Stops isolating or excluding the item. */
	public void release(Item2 item) {
		features.removeIf(feature -> feature.getHost() == item);
	}

	/** The items the state isolates: the hosts of its own isolating features, in order. */
	public List<Item2> getLeaves() {
		List<Item2> leaves = new ArrayList<>();
		for (AbstractFeature feature : features) {
			if (feature instanceof IsolationFilter filter && filter.getMode() == IsolationMode.ISOLATE
					&& filter.getHost() instanceof Item2 item && !leaves.contains(item)) {
				leaves.add(item);
			}
		}
		return leaves;
	}

	/** The solid the points of the state were last fitted to; null before any fit. */
	public CapsuleSolid getShape() {
		return shape;
	}

	public void setShape(CapsuleSolid shape) {
		this.shape = shape;
	}

	/** The features that filter the points of the state: its own, then those of the shared filter group. */
	public List<AbstractFeature> getItems() {
		List<AbstractFeature> items = new ArrayList<>(features);
		items.addAll(filterGroup.getItems());
		return items;
	}

	/** How the features of the state are combined: the operator of the shared filter group. */
	public SetMode getItemContext() {
		return filterGroup.getOperator();
	}

	/**
	 * The test of the points of a tile: the features of the state tried against the tile's bounds.
	 * Null when every point passes, {@link FilterGroup#MATCH_NONE} when none does.
	 */
	public Predicate<Point2> filterFor(SpatialTile tile) {
		BoundingBox2 box = tile == null ? null : tile.getBounds(true);
		return FilterGroup.buildPredicate(getItems(), getItemContext(), null, box, getDocument());
	}

	/** The test of the points of the state, joined to {@code predicate} (which may be null); null when all pass. */
	public Predicate<Point2> pointFilter(Predicate<Point2> predicate) {
		return FilterGroup.buildPredicate(getItems(), getItemContext(), predicate, null, getDocument());
	}

	/** The test of the tiles of the state: a tile passes unless none of its points can. */
	public Predicate<Node3> getFilter() {
		return node -> !(node instanceof SpatialTile tile) || filterFor(tile) != FilterGroup.MATCH_NONE;
	}

	// ---------------------------------------------------------------- tiles

	/**
	 * Visits the tiles of the point cloud level by level; the children of a tile the visitor
	 * refuses are skipped.
	 */
	public Payload traverse(Predicate<Node3> visitor) {
		SpatialTile root = getTree();
		if (root != null) {
			root.traverse(ColorMode.LEVEL_BY_LEVEL, visitor);
		}
		return Payload.SUCCESS;
	}

	/** The mapper seen from the state: moved into the path key and by the transform of its data. */
	public Mapper adaptFilter(Mapper mapper) {
		if (mapper == null || (getSourcePath() == null && getTransform() == null)) {
			return mapper;
		}
		return mapper.copyWithTransform(getSourcePath(), getTransform());
	}

	/** The levels of the point cloud of the state. */
	public LevelScale getScale() {
		return new LevelScale(getBounds());
	}

	/** The tiles of the state that may be read. */
	public TileIndex getIndex() {
		return new TileIndex();
	}

	/**
	 * The points of the state inside the region, mapped by {@code transform}: the state isolates
	 * the region for the time it reads them.
	 */
	public List<Point2> collectNodes(Item2 region, Function<? super Point2, Point2> transform) {
		List<AbstractFeature> prior = new ArrayList<>(features);
		prior.removeIf(feature -> feature.getHost() != region);
		isolate(region, null, IsolationMode.ISOLATE);
		try {
			return LayerExporter.collectFromModel(this, getTargetPath(), 2, null, 0, transform, null);
		} finally {
			release(region);
			features.addAll(prior);
		}
	}

	/** The levels of a point cloud: which level has tiles of a given size. */
	public static final class LevelScale {

		private final Bounds2 bounds;

		LevelScale(Bounds2 bounds) {
			this.bounds = bounds;
		}

		/** The deepest level whose tiles are at least {@code size} wide (0 without a point cloud). */
		public int indexFor(double size) {
			if (bounds == null) {
				return 0;
			}
			int level = 0;
			while (level < bounds.getMaxLevel() && bounds.getScale(level + 1) >= size) {
				level++;
			}
			return level;
		}
	}

	/** The tiles of the state's point cloud that its features let through. */
	public final class TileIndex {

		/**
		 * The tiles of {@code bounds} to read for {@code densityPercent} percent of the points the
		 * state shows: whole levels, from the root down, until that share is reached.
		 */
		public Set<SpatialTile> query(Bounds2 bounds, int densityPercent) {
			Set<SpatialTile> tiles = new LinkedHashSet<>();
			SpatialTile root = bounds == null ? null : bounds.getTree();
			if (root == null) {
				return tiles;
			}
			List<List<SpatialTile>> levels = new ArrayList<>();
			long[] total = new long[1];
			root.traverse(ColorMode.DEPTH_FIRST, tile -> {
				if (filterFor(tile) == FilterGroup.MATCH_NONE) {
					return false;
				}
				int level = tile.getLevel();
				while (levels.size() <= level) {
					levels.add(new ArrayList<>());
				}
				levels.get(level).add(tile);
				total[0] += tile.getPointCount();
				return true;
			});
			long wanted = total[0] * Math.max(0, Math.min(100, densityPercent)) / 100;
			long count = 0;
			for (List<SpatialTile> level : levels) {
				if (!tiles.isEmpty() && count >= wanted) {
					break;
				}
				for (SpatialTile tile : level) {
					tiles.add(tile);
					count += tile.getPointCount();
				}
			}
			return tiles;
		}
	}

	// ---------------------------------------------------------------- the states of the session

	/**
	 * Isolates the item in ({@link IsolationMode#ISOLATE}) or excludes it from
	 * ({@link IsolationMode#EXCLUDE}) the views of every state, through the shared filter group;
	 * {@link IsolationMode#NONE} takes the item out of the group. False when nothing changed.
	 */
	public static boolean applyMode(Item2 item, IsolationMode mode) {
		if (item instanceof WrappedItem wrapped) {
			return filterGroup.setMode(mode, wrapped);
		}
		AbstractFeature found = filterGroup.findFeature((ImplicitFunction) item);
		IsolationFilter filter = found instanceof IsolationFilter f ? f : null;
		IsolationMode previous = filter != null ? filter.getIsolation() : IsolationMode.NONE;
		if (previous == mode) {
			return false;
		}
		// an item isolated before has its wrapper's filter: that one changes
		Item2 target = filter != null && filter.getHost() instanceof WrappedItem wrapped ? wrapped : item;
		return filterGroup.updateRule(target, mode, previous, filter);
	}

	/**
	 * Shows the item again after it changed: the tiles of the states that it owns or filters are
	 * read again, and the views are redrawn.
	 */
	public static void refresh(Item2 item) {
		AppContext3 context = AppContext3.getInstance();
		for (AppState state : context.getNodes()) {
			boolean concerned = state.owner == item;
			for (AbstractFeature feature : state.getItems()) {
				concerned |= feature.getHost() == item;
			}
			SpatialTile root = state.getTree();
			if (concerned && root != null) {
				root.traverse(ColorMode.DEPTH_FIRST, tile -> {
					tile.invalidateCache(false);
					return true;
				});
			}
		}
		AppContext.ifAvailable(AppContext::refresh);
	}

	/**
	 * The wrapped item of the shared filter group (of {@code document}, when given) nearest to the
	 * point, if it lies within {@code maxDistance} of it; null when there is none or the point is
	 * farther than that from {@code box}.
	 */
	public static WrappedItem locate(Document3 document, BoundingBox2 box, MutablePoint3d point, double maxDistance) {
		if (point == null) {
			return null;
		}
		if (BoundingBox2.isValid(box) && box.distanceTo(point.x, point.y, point.z) > maxDistance) {
			return null;
		}
		WrappedItem nearest = null;
		double best = maxDistance;
		for (AbstractFeature feature : filterGroup.getItems()) {
			if (!(feature.getHost() instanceof WrappedItem wrapped)) {
				continue;
			}
			if (document != null && wrapped.getDocument() != document) {
				continue;
			}
			BoundingBox2 bounds = wrapped.getBounds();
			if (!BoundingBox2.isValid(bounds)) {
				continue;
			}
			double distance = bounds.distanceTo(point.x, point.y, point.z);
			if (distance <= best) {
				best = distance;
				nearest = wrapped;
			}
		}
		return nearest;
	}

	// ---------------------------------------------------------------- as a selection

	/** A state shows no properties of its own in the property panels. */
	@Override
	public Stream<PropertyKey3> keys() {
		return Stream.empty();
	}

	/** The title of the state's panel: its name. */
	@Override
	public String getTitle() {
		return String.valueOf(name);
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
