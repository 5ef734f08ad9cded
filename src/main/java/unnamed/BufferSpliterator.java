/*
 * Splits a buffer of fixed-size records between spliterators, while the elements themselves come
 * from a separate iterator. Both the size estimate and the split point are worked out from the
 * buffer's remaining bytes divided by the codec's record size.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

class BufferSpliterator implements Spliterator<Point2> {
	/** the associated codec */
	final OctreeV1Format oc;
	/**
	 * Source that tryAdvance draws each element from; splitting does not touch it.
	 */
	private final Iterator elements;
	private final ByteBuffer bytes;

	/**
	 * @param oc codec to decode elements
	 */
	BufferSpliterator(OctreeV1Format oc, Iterator elements, ByteBuffer bytes) {
		this.oc = oc;
		this.elements = elements;
		this.bytes = bytes;
	}


	@Override
	public boolean tryAdvance(Consumer<? super Point2> xy) {
		if (!elements.hasNext()) {
			return false;
		}
		((Consumer) xy).accept(elements.next());
		return true;
	}

	@Override
	public Spliterator<Point2> trySplit() {
		// Splitting needs a buffer that has not been read, with position 0.
		if (bytes.position()!=0) {
			throw new IllegalStateException();
		}

		// partition data into two chunks
		final int size = (int) estimateSize();
		if (bytes.remaining() < 4096) {
			return null;
		}
		// Half the whole records, rounded down, times the record size: 16-byte records over 8192
		// bytes give 512 records and a split at byte 4096, which always falls on a record
		// boundary.
		final int splitpos = oc.getRecordSize() * (size / 2);
		final ByteBuffer secondPart = bytes.slice(splitpos, bytes.remaining() - splitpos);
		bytes.limit(splitpos);
		if (bytes.remaining() % oc.getRecordSize() != 0) {
			// result must be split on a record boundary
			throw new IllegalStateException();
		}
		// return another buffered spliterator
		return oc.spliterator(secondPart);
	}

	@Override
	public long estimateSize() {
		// Integer division drops a trailing partial record: 100 bytes of 16-byte records count as
		// 6.
		return bytes.remaining() / oc.getRecordSize();
	}

	@Override
	public int characteristics() {
		return ORDERED | SIZED | IMMUTABLE | SUBSIZED;
	}
}
