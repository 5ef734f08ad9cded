package unnamed;

/**
 * A whole number that lambdas and visitors can change.
 */
public class IntHolder {

	public int value;

	public IntHolder(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
