package unnamed;

/**
 * What a pick looks for: the view ray, how far along it and how close to it a point may lie,
 * the pick mode (2 allows overlapping hits), the visibility filter, and flags.
 */
public class Key3 {

	final ViewBounds bounds;
	final double length;
	final double threshold;
	final double tolerance;
	final int mode;
	final boolean filterKey;
	final int filterValue;
	final int flags;

	public Key3(ViewBounds bounds, double length, double threshold, double tolerance, int mode, boolean filterKey,
			int filterValue, int flags) {
		this.bounds = bounds;
		this.length = length;
		this.threshold = threshold;
		this.tolerance = tolerance;
		this.mode = mode;
		this.filterKey = filterKey;
		this.filterValue = filterValue;
		this.flags = flags;
	}
}
