package unnamed;

import java.io.File;
import java.nio.file.Path;

import geometry.Matrix4Double;

/**
 * What an import or an export left behind for an item: the file it came from, where it came
 * from, the workspace, the item and its group, the data read or written, and the outcome.
 * Its fields are filled by the importers and exporters as they go.
 */
public class BuildResult implements AxisSpec {

	/** The properties of the import. */
	public PropertyBag properties;
	/** The version level of the format read. */
	public int level;
	/** The number of items of the group. */
	public int count;
	/** Whether the import was strict. */
	public boolean flag;
	/** Whether the views are refreshed after the import. */
	public boolean refresh;
	/** The data of the archive made of the import. */
	public byte[] bytes;
	/** The data of the file read. */
	public byte[] data;
	/** The name the archive was made under. */
	public String text;
	/** The label of the archive. */
	public String label;
	/** The last action taken on the result. */
	public String action;
	/** The id of the item exported. */
	public int itemId;
	/** Whether the export failed. */
	public boolean failed;
	/** Whether the export was aborted. */
	public boolean aborted;
	/** The summary, details and statistics of the export. */
	public String summary;
	public String details;
	public String statistics;
	/** The working directory of a conversion. */
	public String tempDir;
	/** The name of the format converted from. */
	public String formatName;
	/** Whether the conversion gave meshes. */
	public boolean hasMeshes;

	private final Path path;
	private ChangeSource source;
	private ChangeSource origin;
	private final Document3 context;
	private Item3 item;
	private Item6 root;
	private Item6 group;
	private Matrix4Double matrix;

	/**
	 * @param path the file the result is about
	 * @param source where the file came from
	 * @param context the workspace it was imported into, or null
	 */
	public BuildResult(Path path, ChangeSource source, Document3 context) {
		this.path = path;
		this.source = source;
		this.context = context;
	}

	public Path getPath() {
		return path;
	}

	/** The file the result is about, or null. */
	public File getFile() {
		return path == null ? null : path.toFile();
	}

	/** The name of the item, else of the file. */
	public String getName() {
		if (item != null && item.getName() != null) {
			return item.getName();
		}
		return path == null || path.getFileName() == null ? "" : path.getFileName().toString();
	}

	/** Where the file came from. */
	/** The import shows no properties of its own in the property panels. */
	@Override
	public java.util.stream.Stream<PropertyKey3> keys() {
		return java.util.stream.Stream.empty();
	}

	/** The title of the import's panel: its name. */
	@Override
	public String getTitle() {
		return String.valueOf(getName());
	}

	public ChangeSource getSource() {
		return source;
	}

	/** Where the item came from: as set by {@link #setOrigin}, else where the file came from. */
	public ChangeSource getChangeSource() {
		return origin != null ? origin : source;
	}

	public void setOrigin(ChangeSource origin) {
		this.origin = origin;
	}

	/**
	 * Takes the source of another result for the same file.
	 *
	 * @param refreshViews whether the views are refreshed after
	 */
	public void update(ChangeSource newSource, boolean refreshViews) {
		this.source = newSource;
		this.refresh |= refreshViews;
	}

	/** The workspace the file was imported into, or null. */
	public Document3 getContext() {
		return context;
	}

	public Item3 getItem() {
		return item;
	}

	public void setItem(Item3 item) {
		this.item = item;
	}

	public Item6 getRoot() {
		return root;
	}

	public void setRoot(Item6 root) {
		this.root = root;
	}

	public Item6 getGroup() {
		return group;
	}

	public void setGroup(Item6 group) {
		this.group = group;
	}

	/** The transform the items were placed with, or null. */
	public Matrix4Double getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix4Double matrix) {
		this.matrix = matrix;
	}

	/** Lets go of the data held, which is not needed any more. */
	public void release() {
		bytes = null;
		data = null;
	}

	@Override
	public String toString() {
		return getName();
	}
}
