package unnamed;

import java.util.function.Predicate;

/**
 * Counts the points of the tiles visited while a processor exports them, as a share of the
 * processor's total work.
 */
public class ExportListener2 implements Predicate<SpatialTile>, AutoCloseable {

	private final PointCloudProcessor processor;
	private long done;

	public ExportListener2(PointCloudProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean test(SpatialTile tile) {
		synchronized (this) {
			done += (long) tile.getDepth() * Math.max(1, tile.getBytesPerItem());
		}
		return true;
	}

	/** The share of the work done, in percent. */
	public synchronized float getProgress() {
		return processor.totalWork <= 0 ? 100f : Math.min(100f, 100f * done / processor.totalWork);
	}

	@Override
	public void close() throws java.io.IOException {
		processor.progressListener.accept(getProgress());
	}
}
