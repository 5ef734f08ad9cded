package unnamed;

/**
 * A step of a job: it covers the range {@code start..end} (percent) of the progress of its parent
 * step, and it has a weight among its siblings. Its tracker counts the progress inside the step;
 * the tracker's parent is the node of the step above.
 */
public class ProgressNode {

	private final int start;
	private final int end;
	private final int weight;
	private ProgressNode parent;
	private final ProgressTracker tracker = new NodeTracker();

	public ProgressNode(int start, int end) {
		this(start, end, end - start);
	}

	public ProgressNode(int start, int end, int weight) {
		this.start = start;
		this.end = end;
		this.weight = weight;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getWeight() {
		return weight;
	}

	public ProgressNode getParent() {
		return parent;
	}

	public void setParent(ProgressNode parent) {
		this.parent = parent;
	}

	/** The progress of the parent step (percent) when this step is at {@code percent}. */
	public float toParent(float percent) {
		return start + (end - start) * Math.max(0f, Math.min(100f, percent)) / 100f;
	}

	public ProgressTracker getTracker() {
		return tracker;
	}

	/** Counts the progress inside the step (100 parts unless told otherwise). */
	private final class NodeTracker extends ProgressTracker {
		private int total = 100;

		@Override
		public int getTotal() {
			return total;
		}

		@Override
		public boolean setTotal(int total) {
			if (total < 1) {
				return false;
			}
			this.total = total;
			return true;
		}

		@Override
		public ProgressNode getParentTracker() {
			return parent;
		}
	}
}
