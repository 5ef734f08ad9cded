package unnamed;

/**
 * A range of offsets in a file, from its start (included) to its end (excluded).
 */
public class Range3 {

	private long start;
	private long end;

	/** The empty range at 0. */
	public Range3() {
	}

	public Range3(Range3 other) {
		this.start = other.start;
		this.end = other.end;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getLength() {
		return end - start;
	}

	public void set(long start, long end) {
		this.start = start;
		this.end = end;
	}

	/** Makes the range the empty range at 0. */
	public void clear() {
		set(0L, 0L);
	}

	@Override
	public String toString() {
		return "[" + start + ", " + end + ")";
	}
}
