/*
 * Mutable long holder starting at 0, with get and set acting as aliases of getValue and setValue.
 */
package unnamed;

public class LongProperty {
	public LongProperty() {
		this(0L);
	}

	public LongProperty(Number n) {
		this(n.longValue());
	}

	public LongProperty(long l) {
		this.setValue(l);
	}

	private long value = 0L;

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public long get() {
		return value;
	}

	public void set(long value) {
		this.value = value;
	}

	/**
	 * Adds one with Java wraparound, so Long.MAX_VALUE becomes Long.MIN_VALUE.
	 */
	public void increment() {
		value += 1L;
	}
}
