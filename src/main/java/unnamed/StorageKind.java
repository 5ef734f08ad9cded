package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * A point cloud stored in a folder: the class of the cloud it loads as, its record format, the
 * bounds of the cloud it was built from, its levels and the progress of the job filling it.
 * <p>
 * {@link #BLOCK} and {@link #TILE} name the files a folder holds; their suffix is the dot and the
 * name in lower case.
 */
public class StorageKind<T extends Bounds2> {

	public static final StorageKind<Bounds2> BLOCK = new StorageKind<>(Bounds2.class, "block");
	public static final StorageKind<Bounds2> TILE = new StorageKind<>(Bounds2.class, "tile");

	/** The class of the cloud the storage loads as. */
	public final Class<T> elementType;
	private final Path path;
	private final OutputFormat outputFormat;
	private final StorageKind<?> source;
	private final String suffix;

	private RecordList attributes;
	private PropertyStore settings = new PropertyStore();
	private Class<? extends PointDecoder> decoderClass = PointFormatFactory.wrapperClass;
	private Object projection;
	/** The bounds of the cloud the storage is built from. */
	public BoundingBox2 originalBounds;
	private T instance;
	private long pointCount;
	private volatile float progress;

	/** The level being filled, and the number of levels. */
	public short level;
	public short levelCount;

	public StorageKind(Class<T> elementType, Path path) {
		this(elementType, null, OutputFormat.FORMAT_POINT_CLOUD_DEFAULT, path, null);
	}

	/**
	 * A storage in {@code path} for clouds of {@code elementType}, written in {@code format}; it
	 * takes its record format from {@code template} (or else {@code source}) when one is given.
	 */
	public StorageKind(Class<T> elementType, StorageKind<T> template, OutputFormat format, Path path,
			StorageKind<?> source) {
		this.elementType = elementType;
		this.path = path;
		this.outputFormat = format;
		this.source = source;
		this.suffix = null;
		StorageKind<?> from = template != null ? template : source;
		if (from != null && from.attributes != null) {
			this.attributes = new RecordList(-1, from.attributes);
		}
	}

	private StorageKind(Class<T> elementType, String name) {
		this.elementType = elementType;
		this.path = null;
		this.outputFormat = null;
		this.source = null;
		this.suffix = '.' + name;
	}

	/** Adds the attributes a storage mode needs to a record format: a source id of that many bytes. */
	public static void apply(RecordList format, int storageMode) {
		if (storageMode > 0) {
			format.add(new VertexAttribute(RecordId.SOURCE_ID, storageMode, NumberFormat2.UNSIGNED, DefaultValues.DEFAULT));
		}
	}

	/** The suffix of the files of this kind. */
	public String getSuffix() {
		return suffix;
	}

	public Path getPath() {
		return path;
	}

	/** The name shown for the storage: its folder's name. */
	public String getLabel() {
		return path == null || path.getFileName() == null ? String.valueOf(path) : path.getFileName().toString();
	}

	public RecordList getAttributes() {
		return attributes;
	}

	public PropertyStore getSettings() {
		return settings;
	}

	/** Takes over the settings of another storage. */
	public void apply(PropertyStore otherSettings) {
		if (otherSettings != null) {
			settings = otherSettings;
		}
	}

	/** Takes over the record format of another storage. */
	public void apply(RecordList otherAttributes) {
		if (otherAttributes != null) {
			attributes = new RecordList(-1, otherAttributes);
		}
	}

	/** Sets the record format, the projection and the decoder class of the clouds written. */
	public void configure(RecordList format, Object projection, Class<? extends PointDecoder> decoderClass) {
		this.attributes = format;
		this.projection = projection;
		if (decoderClass != null) {
			this.decoderClass = decoderClass;
		}
	}

	public long getPointCount() {
		return pointCount;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	// ---------------------------------------------------------------- the cloud

	/** A new, empty cloud of the storage's class. */
	public T createInstance() {
		try {
			T created = elementType.getConstructor().newInstance();
			created.setSettings(this);
			if (attributes != null) {
				created.setFormat(Bounds2.resolve(attributes, 0, decoderClass)[0]);
			}
			return created;
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException
				| InvocationTargetException e) {
			throw new IllegalStateException(String.valueOf(elementType), e);
		}
	}

	/** The cloud of the storage, created on first use with the tiles of the folder's index. */
	public synchronized T get() {
		if (instance == null) {
			instance = createInstance();
			load();
		}
		return instance;
	}

	/** Makes {@code cloud} the cloud of the storage and counts the points of its tiles. */
	public synchronized void attach(T cloud) {
		instance = cloud;
		cloud.setSettings(this);
		SpatialTile root = cloud.getTile();
		pointCount = root == null ? 0 : root.getTotalSize();
	}

	public T getBounds() {
		return get();
	}

	/** Whether no point was stored yet. */
	public boolean isEmpty() {
		return pointCount == 0;
	}

	/** Whether levels remain to be filled. */
	public boolean hasLevels() {
		return level > 0;
	}

	// ---------------------------------------------------------------- the folder

	/** The index of the folder, named after the format, so that clouds of any class read it. */
	private Path indexFile() {
		return path.resolve((outputFormat != null ? outputFormat : OutputFormat.FORMAT_POINT_CLOUD_DEFAULT).getFolderName());
	}

	/** Creates the folder and the cloud. */
	public void init() {
		try {
			if (path != null) {
				Files.createDirectories(path);
			}
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
		get();
	}

	public void initialize() {
		init();
		load();
	}

	/**
	 * Reads the record format, the point count, the levels and the tree of tiles of the cloud from
	 * the folder's index, if there is one.
	 */
	public synchronized void load() {
		if (path == null || !Files.isRegularFile(indexFile())) {
			return;
		}
		try (DataInputStream in = new DataInputStream(Files.newInputStream(indexFile()))) {
			pointCount = in.readLong();
			level = in.readShort();
			levelCount = in.readShort();
			attributes = new RecordList(in);
			if (instance != null) {
				instance.setFormat(Bounds2.resolve(attributes, 0, decoderClass)[0]);
				instance.readTree(in, path);
			}
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
	}

	/** Re-reads the index. */
	public void refresh() {
		load();
	}

	/** Writes the point count, the levels, the record format and the tree of tiles to the folder's index. */
	public void save() {
		if (path == null) {
			return;
		}
		try (OutputStream out = Files.newOutputStream(indexFile())) {
			write(out, null);
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
	}

	/** Writes the index (the tree's files relative to the folder) to the stream, reporting 0 then 100 percent. */
	public void write(OutputStream out, Consumer<Float> progressListener) throws IOException {
		if (progressListener != null) {
			progressListener.accept(0f);
		}
		DataOutputStream data = new DataOutputStream(out);
		data.writeLong(pointCount);
		data.writeShort(level);
		data.writeShort(levelCount);
		(attributes != null ? attributes : new RecordList(-1)).write(data);
		if (instance != null) {
			instance.writeTree(data, path);
		} else {
			data.writeBoolean(false);
		}
		data.flush();
		if (progressListener != null) {
			progressListener.accept(100f);
		}
	}

	/**
	 * Marks every level filled and counts the points of the cloud's tiles; a cloud still without
	 * tiles takes over those of the source storage (whose records were copied to this folder).
	 */
	public void finishLevels() {
		level = 0;
		T cloud = get();
		if (cloud.getTile() == null && source != null && source.instance != null) {
			cloud.takeTiles(source.instance);
		}
		cloud.update();
		SpatialTile root = cloud.getTile();
		pointCount = root == null ? 0 : root.getTotalSize();
	}

	/** Prints the storage and its cloud, indented by {@code indent}. */
	public void print(PrintWriter out, int indent) {
		String pad = " ".repeat(Math.max(0, indent));
		out.println(pad + getLabel() + ' ' + pointCount + ' ' + level + '/' + levelCount);
		if (attributes != null) {
			attributes.dump(out);
		}
		if (source != null) {
			source.print(out, indent + indent);
		}
	}
}
