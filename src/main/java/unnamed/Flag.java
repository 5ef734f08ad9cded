package unnamed;

/**
 * Mutable boolean holder that starts false.
 */
public class Flag {
	public Flag() {
		this(false);
	}

	public Flag(boolean b) {
		this.setValue(b);
	}

	private boolean value = false;

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
