package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Collects the tiles of a cloud by level while it is traversed, then processes them level by
 * level: each tile of the level is loaded and its points are counted as work done.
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

	/** Loads the tiles of the level and reports the work done. */
	public void processLevel(short level) {
		if (level < 0 || level >= levels.size()) {
			return;
		}
		for (SpatialTile tile : levels.get(level)) {
			tile.ensureLoaded();
			done += (long) tile.getDepth() * Math.max(1, tile.getBytesPerItem());
			if (processor.totalWork > 0) {
				processor.progressListener.accept(Math.min(100f, 100f * done / processor.totalWork));
			}
		}
	}

	@Override
	public void close() {
		levels.clear();
	}
}
