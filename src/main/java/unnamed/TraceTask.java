package unnamed;

import geometry.MutablePoint3d;

/**
 * Traces, in the background, the segment that passes through a point of a point cloud (see
 * {@link SegmentTracer}): forward from the point, then backward, with the nodes of the cloud's
 * spatial tree.
 */
public class TraceTask extends ProgressTask {

	private final ProgressPanel monitor;
	private final Bounds2 bounds;
	private final Document3 document;
	private final MutablePoint3d point;
	private final Item3 item;
	private Item2 result;

	public TraceTask(ProgressPanel listener, ProgressPanel monitor, Bounds2 bounds, Document3 document,
			MutablePoint3d point, Item3 item) {
		super(listener);
		this.monitor = monitor;
		this.bounds = bounds;
		this.document = document;
		this.point = point;
		this.item = item;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		AppState state = bounds != null ? bounds.getState() : null;
		if (state == null || point == null || ProgressPanel.isCanceled(monitor)) {
			return null;
		}
		result = SegmentTracer.buildTrace(state, point, item);
		return null;
	}

	/** The traced segment, once the task has run; null when none was found. */
	public Item2 getResult() {
		return result;
	}

	public Document3 getDocument() {
		return document;
	}
}
