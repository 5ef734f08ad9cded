package unnamed;

import geometry.Matrix4Double;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A point cloud stored as an octree of tiles: its bounds, its root tile, the decoder of its
 * records, where it sits in the scene (state, transform, document) and how it is shown.
 * Tiles are created by the factory it was built with; the tile of level {@code n} is
 * {@code 2^n} times smaller than the root.
 */
public class Bounds2 implements Candidate2, AxisSpec {

	/** Progress flags: the job is active, or paused. */
	public static final int ACTIVE_FLAG = 1;
	public static final int PAUSED_FLAG = 2;
	/** Display flags: show the points (while the display is active, as display settings start), or the tile outlines. */
	public static final int SHOW_POINTS = ACTIVE_FLAG;
	public static final int SHOW_TILES = 8;

	private final Function<BoundingBox2, SpatialTile> factory;

	/** Largest number of points a tile holds before it is split. */
	protected int sizeLimit;
	/** Where the tiles are written. */
	protected Object output;
	/** The kind of index the tiles are kept in. */
	protected IndexType indexKind;

	private BoundingBox2 bounds;
	private SpatialTile root;
	private PointDecoder format;
	private EntryHeader labelMode;
	private int maxLevel;
	private int strideCount = 1;
	private int capacity;
	private AppState state;
	private Matrix4Double transform;
	private Document3 context;
	private StorageKind<? extends Bounds2> settings;
	private GameHost view;
	private Object projection;

	public Bounds2(Function<BoundingBox2, SpatialTile> factory) {
		this.factory = factory;
	}

	public Bounds2() {
		this(SpatialTile.factory());
	}

	// ---------------------------------------------------------------- statics

	/** Whether the path holds stored tiles: a readable, non-empty file or folder. */
	public static boolean isLoadable(Path path) {
		if (path == null || !Files.isReadable(path)) {
			return false;
		}
		try {
			return Files.isDirectory(path) ? Files.list(path).findAny().isPresent() : Files.size(path) > 0;
		} catch (IOException e) {
			return false;
		}
	}

	/** A decoder of the given class for records of the given format, for tiles of the given level. */
	public static PointDecoder[] resolve(RecordList format, int level, Class<? extends PointDecoder> decoderClass) {
		RecordList levelFormat = new RecordList(Math.max(0, level), format);
		try {
			return new PointDecoder[] { decoderClass.getConstructor(RecordList.class).newInstance(levelFormat) };
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException
				| InvocationTargetException e) {
			throw new IllegalArgumentException(String.valueOf(decoderClass), e);
		}
	}

	// ---------------------------------------------------------------- tiles

	/** Sets the bounds and creates the root tile for them. */
	public void setBounds(BoundingBox2 bounds) throws Exception {
		this.bounds = bounds;
		this.root = createOutput(bounds);
	}

	/** A new tile for the bounds, made by the factory, read through this cloud. */
	public SpatialTile createOutput(BoundingBox2 tileBounds) {
		SpatialTile tile = factory.apply(tileBounds);
		if (tile != null) {
			tile.setContext(this);
		}
		return tile;
	}

	public SpatialTile createTile(BoundingBox2 tileBounds) {
		return createOutput(tileBounds);
	}

	public SpatialTile getTile() {
		return root;
	}

	public SpatialTile getRootNode() {
		return root;
	}

	public SpatialTile getTree() {
		return root;
	}

	/**
	 * Takes over the bounds and the tiles of {@code other}, which is left without tiles; the tiles
	 * are then read through this cloud.
	 */
	public void takeTiles(Bounds2 other) {
		bounds = other.bounds;
		root = other.root;
		other.root = null;
		if (root != null) {
			root.setContext(this);
		}
	}

	/**
	 * Writes the tree of tiles: whether there is one, the bounds, then each tile depth first (its
	 * file relative to {@code folder}, the offset and the length of its records there, the mask
	 * of its children) before its children.
	 */
	public void writeTree(DataOutputStream out, Path folder) throws IOException {
		boolean present = root != null && BoundingBox2.isValid(bounds);
		out.writeBoolean(present);
		if (!present) {
			return;
		}
		out.writeDouble(bounds.getMin().x);
		out.writeDouble(bounds.getMin().y);
		out.writeDouble(bounds.getMin().z);
		out.writeDouble(bounds.getMax().x);
		out.writeDouble(bounds.getMax().y);
		out.writeDouble(bounds.getMax().z);
		writeTile(root, out, folder.toAbsolutePath());
	}

	private static void writeTile(SpatialTile tile, DataOutputStream out, Path folder) throws IOException {
		Path file = tile.getFile();
		out.writeUTF(file == null ? "" : folder.relativize(file.toAbsolutePath()).toString());
		out.writeLong(tile.getFileOffset());
		out.writeInt(tile.getByteCount());
		int mask = 0;
		for (int i = 0; i < 8; i++) {
			if (tile.getChild(i) != null) {
				mask |= 1 << i;
			}
		}
		out.writeByte(mask);
		for (int i = 0; i < 8; i++) {
			if (tile.getChild(i) != null) {
				writeTile(tile.getChild(i), out, folder);
			}
		}
	}

	/**
	 * Reads a tree written by {@link #writeTree} (files relative to {@code folder}) and makes it the
	 * cloud's tiles, decoded with the cloud's format.
	 */
	public void readTree(DataInputStream in, Path folder) throws IOException {
		if (!in.readBoolean()) {
			return;
		}
		BoundingBox2 box = new BoundingBox2();
		box.include(in.readDouble(), in.readDouble(), in.readDouble());
		box.include(in.readDouble(), in.readDouble(), in.readDouble());
		bounds = box;
		root = readTile(in, folder, box, null, (byte) -1);
		root.computeTotalSize();
		update();
		// the tiles' sizes depend on the capacity, known only now
		root.setContext(this);
	}

	private SpatialTile readTile(DataInputStream in, Path folder, BoundingBox2 tileBounds, SpatialTile parent,
			byte octant) throws IOException {
		SpatialTile tile = factory.apply(tileBounds);
		tile.setContext(this);
		String name = in.readUTF();
		long offset = in.readLong();
		int length = in.readInt();
		int mask = in.readUnsignedByte();
		tile.init(name.isEmpty() ? null : folder.resolve(name), offset, length, parent, octant, format, false);
		for (byte i = 0; i < 8; i++) {
			if ((mask & (1 << i)) != 0) {
				readTile(in, folder, tile.childBounds(i), tile, i);
			}
		}
		return tile;
	}

	/** Reads {@code length} bytes of a tile file from {@code offset}; null when they cannot be read. */
	public byte[] readData(Path file, int length, long offset) {
		if (file == null || length < 0 || offset < 0) {
			return null;
		}
		byte[] data = new byte[length];
		try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
			in.seek(offset);
			in.readFully(data);
			return data;
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return null;
		}
	}

	// ---------------------------------------------------------------- levels

	public int getMaxLevel() {
		return maxLevel;
	}

	/** The number of levels. */
	public int maxDepth() {
		return maxLevel + 1;
	}

	/** The edge length of a tile of the level. */
	public double getScale(int level) {
		double size = BoundingBox2.isValid(bounds) ? bounds.getExtent() : 0;
		return size / (1L << Math.max(0, Math.min(level, 62)));
	}

	/** Every how many points one is read when showing a tile. */
	public int getStrideCount() {
		return strideCount;
	}

	/** The number of points a tile holds at most. */
	public int getCapacity() {
		return capacity > 0 ? capacity : sizeLimit;
	}

	// ---------------------------------------------------------------- bounds

	/** The bounds of the cloud; with {@code transformed}, in the document's coordinates. */
	public BoundingBox2 getBox(boolean transformed) {
		if (!transformed || transform == null || !BoundingBox2.isValid(bounds)) {
			return bounds;
		}
		return bounds.transform(transform);
	}

	public BoundingBox2 getBoundingBox(boolean transformed) {
		return getBox(transformed);
	}

	public BoundingBox2 getExtent(boolean transformed) {
		return getBox(transformed);
	}

	// ---------------------------------------------------------------- records and display

	public PointDecoder getFormat() {
		return format;
	}

	public void setFormat(PointDecoder format) {
		this.format = format;
	}

	public EntryHeader getLabelMode() {
		return labelMode;
	}

	public AppState getState() {
		return state;
	}

	public void setState(AppState state) {
		this.state = state;
	}

	/** The placement of the cloud: from its coordinates to the document's; null for none. */
	public Matrix4Double getMatrix() {
		return transform;
	}

	/**
	 * The placement of the cloud as a map of its points: each point copied and moved by the
	 * placement; null when the cloud has no placement.
	 */
	public Function<Point2, Point2> getTransform() {
		final Matrix4Double m = transform;
		if (m == null) {
			return null;
		}
		return p -> {
			MutablePoint moved = new MutablePoint(p);
			m.transform(moved.point);
			return moved;
		};
	}

	public void setTransform(Matrix4Double transform) {
		this.transform = transform;
	}

	/** The document the cloud belongs to. */
	public Document3 getContext() {
		return context;
	}

	public void setContext(Document3 context) {
		this.context = context;
	}

	/** The cloud shows no properties of its own in the property panels. */
	@Override
	public java.util.stream.Stream<PropertyKey3> keys() {
		return java.util.stream.Stream.empty();
	}

	/** The title of the cloud's panel: the label of its storage. */
	@Override
	public String getTitle() {
		return settings != null ? settings.getLabel() : "";
	}

	/** The storage the cloud was loaded from. */
	public StorageKind<? extends Bounds2> getSettings() {
		return settings;
	}

	void setSettings(StorageKind<? extends Bounds2> settings) {
		this.settings = settings;
	}

	public GameHost getView() {
		return view;
	}

	public Object getProjection() {
		return projection;
	}

	/** Adds the tiles that pass the test to {@code result}, visiting the children of those that pass. */
	public void collectMatching(Predicate<Node3> test, Set<Node3> result) {
		if (root != null) {
			root.traverse(ColorMode.DEPTH_FIRST, tile -> {
				if (test.test(tile)) {
					result.add(tile);
					return true;
				}
				return false;
			});
		}
	}

	/** Releases the data of every tile and drops the tiles. */
	public void dispose() {
		if (root != null) {
			root.traverse(ColorMode.DEPTH_FIRST, tile -> {
				tile.clearData();
				return true;
			});
		}
		root = null;
	}

	/** Recomputes the levels and the capacity from the tiles. */
	public void update() {
		if (root == null) {
			maxLevel = 0;
			return;
		}
		int[] deepest = {0};
		int[] largest = {0};
		visit(root, 0, deepest, largest);
		maxLevel = deepest[0];
		capacity = Math.max(capacity, largest[0]);
	}

	private static void visit(SpatialTile tile, int level, int[] deepest, int[] largest) {
		deepest[0] = Math.max(deepest[0], level);
		largest[0] = Math.max(largest[0], tile.getDepth());
		for (int i = 0; i < 8; i++) {
			SpatialTile child = tile.getChild(i);
			if (child != null) {
				visit(child, level + 1, deepest, largest);
			}
		}
	}
}
