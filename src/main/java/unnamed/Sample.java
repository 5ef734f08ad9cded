package unnamed;

import geometry.Vector3Double;

import java.awt.Color;

/**
 * One point read from a scan: its position, color, extra value and grid cell ({@code time} and
 * {@code value} are the row and column, -1 outside a grid). Reused from point to point.
 */
public class Sample {

	private final Vector3Double vector = new Vector3Double();
	private Color color;
	private Double extra;
	public int time = -1;
	public int value = -1;

	public Vector3Double getVector() {
		return vector;
	}

	public void setPosition(double x, double y, double z) {
		vector.set(x, y, z);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/** The extra value (intensity) of the point; null when the scan has none. */
	public Double getValue() {
		return extra;
	}

	public void setValue(Double value) {
		this.extra = value;
	}
}
