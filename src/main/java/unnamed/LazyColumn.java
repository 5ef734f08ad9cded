package unnamed;

import java.util.function.Supplier;

/**
 * The values of one column in one packet, decoded one by one as they are asked for.
 */
public class LazyColumn {

	private final Supplier<Number> source;
	private final int length;
	private int position;

	public LazyColumn(Supplier<Number> source, int length) {
		this.source = source;
		this.length = length;
	}

	/** Whether a value is left. */
	public boolean hasMore() {
		return position < length;
	}

	/** The next value. */
	public Number next() {
		position++;
		return source.get();
	}

	/** The number of values read. */
	public int getPosition() {
		return position;
	}

	public int length() {
		return length;
	}
}
