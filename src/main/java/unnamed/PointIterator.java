package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over fixed-size records of a buffer, {@code step} bytes apart, reading each into the
 * same point.
 */
public class PointIterator implements Iterator<Point2> {

	private final ReadAction read;
	private final ByteBuffer buffer;
	private final int recordSize;
	private final PointRecord record;
	private final int step;
	private int position;

	/**
	 * @param stride every how many records one is read
	 * @param step bytes from one record read to the next: {@code stride} records
	 */
	public PointIterator(ReadAction read, int stride, ByteBuffer buffer, int recordSize, PointRecord record, int step) {
		this.read = read;
		this.buffer = buffer;
		this.recordSize = recordSize;
		this.record = record;
		this.step = Math.max(recordSize, step);
		this.position = 0;
	}

	@Override
	public boolean hasNext() {
		return recordSize > 0 && position + recordSize <= buffer.limit();
	}

	@Override
	public Point2 next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		buffer.position(position);
		position += step;
		try {
			if (!read.read()) {
				throw new NoSuchElementException();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return record;
	}
}
