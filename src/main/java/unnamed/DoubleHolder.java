package unnamed;

/**
 * A mutable double, for lambdas that update a value of the enclosing method.
 */
public class DoubleHolder {

	private double value;

	public DoubleHolder(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
