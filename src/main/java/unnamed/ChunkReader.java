package unnamed;

import java.io.IOException;

/**
 * Reads the values of one column of a dataset, packet after packet.
 */
public class ChunkReader {

	private final Archive2 archive;
	private final int column;
	private LazyColumn current;
	private long position;

	ChunkReader(Archive2 archive, int column) {
		this.archive = archive;
		this.column = column;
	}

	/** Whether a value is left in the column. */
	public boolean hasMore() throws IOException {
		while (current == null || !current.hasMore()) {
			LazyColumn next = archive.nextColumn(column, current);
			if (next == null) {
				return false;
			}
			current = next;
		}
		return true;
	}

	/** The number of values read so far. */
	public long getPosition() {
		return position;
	}

	/** The next value; null when the column has none left. */
	public Number nextValue() throws IOException {
		if (!hasMore()) {
			return null;
		}
		position++;
		return current.next();
	}

	/** Reads up to {@code count} values into {@code target} from {@code offset}; returns how many were read. */
	public int read(Number[] target, int offset, int count) throws IOException {
		int read = 0;
		while (read < count && hasMore()) {
			target[offset + read] = current.next();
			position++;
			read++;
		}
		return read;
	}
}
