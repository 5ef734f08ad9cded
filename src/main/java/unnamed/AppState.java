package unnamed;

import java.util.ArrayList;
import java.util.List;

import filter.FilterGroup;
import filter.IsolationMode;
import geometry.Matrix4Double;

/**
 * A way to show a point cloud: its data (a {@link Bounds2} or a project), the transform it is
 * shown with, its name, the item that owns it, the features that filter it, and the changes it is
 * isolated to. The filter group shared by all states is {@link #getFilters()}.
 */
public class AppState {

	private static final FilterGroup filterGroup = new FilterGroup();

	private Object source;
	private final Matrix4Double transform;
	private final boolean enabled;
	private String name;
	private ImportedCloudNode owner;
	private final List<AbstractFeature> features = new ArrayList<>();
	private ChangeResult isolation;
	private IsolationMode isolationMode;
	private PathKey sourcePath;
	private PathKey targetPath;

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

	public static FilterGroup getFilterGroup() {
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

	/** Shows another point cloud. */
	public void setBounds(Bounds2 bounds) {
		this.source = bounds;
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

	public SpatialTile getRoot() {
		return getTree();
	}

	/** The transform of the state: its own, else that of its point cloud. */
	public Matrix4Double getTransform() {
		if (transform != null) {
			return transform;
		}
		Bounds2 bounds = getBounds();
		return bounds == null ? null : bounds.getTransform();
	}

	/** Shows only what the changes touch (or, by the mode, hides it). */
	public void applyIsolation(ChangeResult changes, IsolationMode mode) {
		this.isolation = changes;
		this.isolationMode = mode;
	}

	public void apply(ChangeResult changes, IsolationMode mode) {
		applyIsolation(changes, mode);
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

	/** The path key the importance of the state's tiles is measured in. */
	public PathKey getConfig() {
		return getTargetPath();
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
