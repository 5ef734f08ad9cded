package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Collects the tiles of a cloud by level while it is traversed, then processes them level by
 * level: the records of each tile of the level are copied to the target's folder and counted as
 * work done.
 */
public class LevelListener implements Predicate<SpatialTile>, AutoCloseable {

	private final PointCloudProcessor processor;
	private final List<List<SpatialTile>> levels = new ArrayList<>();
	private long done;

	public LevelListener(PointCloudProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean test(SpatialTile tile) {
		int level = Math.max(0, tile.getLevel());
		while (levels.size() <= level) {
			levels.add(new ArrayList<>());
		}
		levels.get(level).add(tile);
		processor.target.level = (short) Math.max(processor.target.level, levels.size());
		return true;
	}

	/**
	 * Loads the records of the tiles of the level and appends them to the level's file in the
	 * target folder, where the tiles then read them from; reports the work done.
	 */
	public void processLevel(short level) throws IOException {
		if (level < 0 || level >= levels.size()) {
			return;
		}
		Path levelFile = processor.target.getPath().resolve(level + StorageKind.TILE.getSuffix());
		try (OutputStream out = Files.newOutputStream(levelFile)) {
			long offset = 0;
			for (SpatialTile tile : levels.get(level)) {
				tile.ensureLoaded();
				byte[] records = tile.loadBytes();
				int length = records == null ? 0 : records.length;
				if (length > 0) {
					out.write(records);
				}
				tile.setFile(levelFile);
				tile.setFileOffset(offset);
				tile.setByteCount(length);
				tile.clearData();
				offset += length;
				done += (long) tile.getDepth() * Math.max(1, tile.getBytesPerItem());
				if (processor.totalWork > 0) {
					processor.progressListener.accept(Math.min(100f, 100f * done / processor.totalWork));
				}
			}
		}
	}

	@Override
	public void close() {
		levels.clear();
	}
}
