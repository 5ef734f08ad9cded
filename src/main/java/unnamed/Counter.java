package unnamed;

/**
 * A mutable int that lambdas and loops count with.
 */
public class Counter {

	private int value;

	public Counter() {
		this(0);
	}

	public Counter(int value) {
		this.value = value;
	}

	public int get() {
		return value;
	}

	public int getValue() {
		return value;
	}

	public int value() {
		return value;
	}

	public int getCount() {
		return value;
	}

	public int total() {
		return value;
	}

	public void set(int value) {
		this.value = value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/** Adds one and gives the new value. */
	public int increment() {
		return ++value;
	}

	/** Adds {@code delta} and gives the new value. */
	public int add(int delta) {
		value += delta;
		return value;
	}

	public void reset() {
		value = 0;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
