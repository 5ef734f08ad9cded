/*
 * Mutable holder for one double that starts at 0.0; the Number constructor reads doubleValue, so a
 * null Number throws NullPointerException.
 */
package unnamed;

public class DoubleProperty {
	public DoubleProperty() {
		this(0.0D);
	}

	public DoubleProperty(Number num) {
		this(num.doubleValue());
	}

	public DoubleProperty(double d) {
		this.setValue(d);
	}

	private double value = 0.0D;

	public double getValue() {
		return this.value;
	}

	public void setValue(double value) {
		this.value = value;
	}

}
