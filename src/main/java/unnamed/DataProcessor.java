package unnamed;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Converts the points of a task's source (the archives it lists, or else its text point file)
 * into a cloud of tiles in the task's folder: the points are read, the cloud's bounds are made a
 * cube around them, and each tile keeps an even sample of at most the task's limit of its points,
 * handing the rest to its children. Each tile's records are written to the tile's file, and the
 * folder's index records the format and the tree, for {@link StorageKind} to load.
 */
public class DataProcessor {

	/**
	 * Deepest level split: the coordinates are floats, whose 24 bit mantissa cannot tell apart
	 * points in tiles smaller than that.
	 */
	private static final int MAX_LEVEL = 24;

	private final TaskConfig config;
	private volatile float readPercent;
	private volatile float writePercent;
	private long total;
	private long written;

	public DataProcessor(TaskConfig config) {
		this.config = config;
	}

	/** How much of the source was read, in percent. */
	public float getProgressPercent() {
		return readPercent;
	}

	/** How much of the points were written to tiles, in percent. */
	public float getCompletionPercent() {
		return writePercent;
	}

	/**
	 * Runs the conversion in the background, reporting the shares read and written (0 to 1) to
	 * {@code tracker} and the percentage done to {@code printer}. The future gives null when the
	 * cloud was written, else the exception that stopped it.
	 */
	public CompletableFuture<Exception> processAsync(BiConsumer<Float, Float> tracker, Consumer<String> printer) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				process(tracker, printer);
				return null;
			} catch (IOException | RuntimeException e) {
				return e;
			}
		});
	}

	/** Reads the points, builds the tiles, writes their records and the folder's index. */
	public void process(BiConsumer<Float, Float> tracker, Consumer<String> printer) throws IOException {
		List<Point2> points = readPoints(tracker, printer);
		if (points.isEmpty()) {
			throw new IOException(String.valueOf(config.outputPath));
		}
		BoundingBox2 bounds = cubeAround(points);
		if (config.callback != null) {
			config.callback.include(bounds);
		}

		RecordList format = PointFormatFactory.createFormat(false, 0, false, 4);
		PointDecoder decoder = Bounds2.resolve(format, 0, PointFormatFactory.wrapperClass)[0];
		ImageExporter cloud = new ImageExporter(bounds, config);
		cloud.setFormat(decoder);
		int limit = config.limit > 0 ? config.limit : SpatialTile.defaultCapacity;
		total = points.size();
		written = 0;
		fill((DiskCache) cloud.getTile(), points, limit, decoder, tracker, printer);
		cloud.getTile().computeTotalSize();
		cloud.update();

		StorageKind<ImageExporter> storage = new StorageKind<>(ImageExporter.class, config.basePath);
		storage.configure(format, null, PointFormatFactory.wrapperClass);
		storage.attach(cloud);
		storage.levelCount = (short) cloud.maxDepth();
		storage.save();
		writePercent = 100f;
		tracker.accept(1f, 1f);
	}

	// ---------------------------------------------------------------- reading

	private List<Point2> readPoints(BiConsumer<Float, Float> tracker, Consumer<String> printer) throws IOException {
		List<Point2> points = new ArrayList<>();
		if (config.items != null && !config.items.isEmpty()) {
			long expected = 0;
			for (BinaryUtil archive : config.items) {
				expected += archive.length();
			}
			for (BinaryUtil archive : config.items) {
				for (Point2 point : archive.points()) {
					points.add(point);
					reportRead(points.size(), expected, tracker, printer);
				}
				archive.close();
			}
		} else if (config.outputPath != null) {
			long expected = RecordIO.countLines(config.outputPath.toFile(), ReadContext.PTS);
			try (BufferedReader reader = Files.newBufferedReader(config.outputPath, StandardCharsets.UTF_8)) {
				// the header of the file's format is skipped
				Object format = Storage.CLOUD.resolve(FileUtil.extensionOf(config.outputPath));
				for (int i = format instanceof ReadContext text ? RecordIO.headerLines(text) : 0; i > 0; i--) {
					reader.readLine();
				}
				PointRecord point = new PointRecord();
				while (RecordIO.readRecord(reader, point, points.isEmpty())) {
					points.add(point);
					point = new PointRecord();
					reportRead(points.size(), expected, tracker, printer);
				}
			}
		}
		readPercent = 100f;
		tracker.accept(1f, 0f);
		return points;
	}

	private void reportRead(long count, long expected, BiConsumer<Float, Float> tracker, Consumer<String> printer) {
		if (expected <= 0 || count % 10000 != 0) {
			return;
		}
		float share = Math.min(1f, (float) count / expected);
		readPercent = 100f * share;
		tracker.accept(share, 0f);
		printer.accept(Math.round(readPercent) + "%");
	}

	/** The cube with the lowest corner of the points' box, as large as the box's largest side. */
	private static BoundingBox2 cubeAround(List<Point2> points) {
		BoundingBox2 box = new BoundingBox2();
		for (Point2 point : points) {
			box.include(point.getX(), point.getY(), point.getZ());
		}
		double side = Math.max(box.getSizeX(), Math.max(box.getSizeY(), box.getSizeZ()));
		BoundingBox2 cube = new BoundingBox2();
		cube.include(box.getMin().x, box.getMin().y, box.getMin().z);
		cube.include(box.getMin().x + side, box.getMin().y + side, box.getMin().z + side);
		return cube;
	}

	// ---------------------------------------------------------------- tiles

	/**
	 * Gives the tile its points: all of them when they fit (or the tile can't be split), else every
	 * n-th one up to the limit, the others going to the children of their octants.
	 */
	private void fill(DiskCache tile, List<Point2> points, int limit, PointDecoder decoder,
			BiConsumer<Float, Float> tracker, Consumer<String> printer) throws IOException {
		BoundingBox2 box = tile.getBounds();
		boolean split = points.size() > limit && box.getSizeX() > config.threshold && tile.getLevel() < MAX_LEVEL;
		List<Point2> kept = points;
		List<List<Point2>> octants = null;
		if (split) {
			int stride = (points.size() + limit - 1) / limit;
			double cx = 0.5 * (box.getMin().x + box.getMax().x);
			double cy = 0.5 * (box.getMin().y + box.getMax().y);
			double cz = 0.5 * (box.getMin().z + box.getMax().z);
			kept = new ArrayList<>(limit);
			octants = new ArrayList<>(8);
			for (int i = 0; i < 8; i++) {
				octants.add(new ArrayList<>());
			}
			for (int i = 0; i < points.size(); i++) {
				Point2 point = points.get(i);
				if (i % stride == 0) {
					kept.add(point);
				} else {
					int octant = (point.getX() >= cx ? SpatialTile.X_BIT : 0) | (point.getY() >= cy ? SpatialTile.Y_BIT : 0)
							| (point.getZ() >= cz ? SpatialTile.Z_BIT : 0);
					octants.get(octant).add(point);
				}
			}
		}
		writeRecords(tile, kept, decoder);
		written += kept.size();
		writePercent = 100f * written / total;
		tracker.accept(1f, (float) written / total);
		printer.accept(Math.round(writePercent) + "%");
		if (octants == null) {
			return;
		}
		for (byte i = 0; i < 8; i++) {
			List<Point2> part = octants.get(i);
			if (!part.isEmpty()) {
				octants.set(i, null);
				fill(tile.getChild(i), part, limit, decoder, tracker, printer);
			}
		}
	}

	/** Writes the records of the points to the tile's file, which the tile then reads them from. */
	private static void writeRecords(DiskCache tile, List<Point2> points, PointDecoder decoder) throws IOException {
		tile.setEncoder(decoder);
		Path file = tile.getFile2().toPath();
		Files.createDirectories(file.getParent());
		try (OutputStream stream = Files.newOutputStream(file);
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream))) {
			for (Point2 point : points) {
				decoder.writePoint(out, point);
			}
		}
		tile.setFile(file);
		tile.setFileOffset(0);
		tile.setByteCount(points.size() * tile.getBytesPerItem());
	}
}
