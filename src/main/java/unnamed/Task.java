package unnamed;

/**
 * A task made of bands: each band ({@link ProgressNode}) is a step that covers a part of the
 * progress of the task's node. Advancing the task moves to the next band; the node's tracker shows
 * where the task is, in percent.
 */
public class Task extends TaskBase {

	private final ProgressNode node;
	private final ProgressNode[] bands;

	public Task(ProgressNode node, ProgressNode[] bands) {
		this.node = node;
		this.bands = bands.clone();
		for (ProgressNode band : this.bands) {
			band.setParent(node);
		}
	}

	/** The node whose progress the task shows. */
	public ProgressNode getNode() {
		return node;
	}

	public ProgressNode[] getBands() {
		return bands.clone();
	}

	/** The band the task is in, or null when it is done. */
	public ProgressNode getBand() {
		int i = getCurrent();
		return i < bands.length ? bands[i] : null;
	}

	@Override
	public int getTotal() {
		return bands.length;
	}

	@Override
	public boolean setTotal(int total) {
		return total == bands.length;
	}

	@Override
	public ProgressNode getParentTracker() {
		return node.getParent();
	}

	/** Moves to band {@code value}; the node's tracker goes to the start of that band. */
	@Override
	public boolean setCurrent(int value, Messages message) {
		if (!super.setCurrent(value, message)) {
			return false;
		}
		ProgressTracker nodeTracker = node.getTracker();
		int percent = value < bands.length ? bands[value].getStart() : 100;
		nodeTracker.setCurrent(percent * nodeTracker.getTotal() / 100, message);
		return true;
	}
}
