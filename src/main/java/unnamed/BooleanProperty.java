package unnamed;

/**
 * A boolean that lambdas and callees can set (false when made without a value).
 */
public class BooleanProperty {
	private boolean value;

	public BooleanProperty() {
	}

	public BooleanProperty(boolean value) {
		this.value = value;
	}

	public boolean get() {
		return value;
	}

	public void set(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
