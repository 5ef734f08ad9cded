package unnamed;

/**
 * The region around the pointer that picking looks in: its half widths across and down, in
 * radians of view, and its diagonal.
 */
public final class SelectionBounds {
	public final double radiusX;
	public final double radiusY;
	public final double angle;

	public SelectionBounds(double radiusX, double radiusY, double angle) {
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		this.angle = angle;
	}
}
