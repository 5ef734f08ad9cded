package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads the binary section of a dataset: a section header, then packets that each hold one
 * buffer per column. The section starts at the dataset's offset in the archive; positions are
 * physical, and with checksummed pages the last four bytes of every page are skipped.
 */
public class Archive2 {

	private static final int SECTION_HEADER = 32;
	private static final int DATA_PACKET = 1;
	private static final int INDEX_PACKET = 0;
	private static final int EMPTY_PACKET = 2;

	private final RandomAccessFile file;
	private final Dataset dataset;
	private final boolean checksums;
	private final int pageSize;

	private long cursor;
	private long remaining;
	private final Deque<ByteBuffer>[] pending;

	@SuppressWarnings("unchecked")
	public Archive2(RandomAccessFile file, Dataset dataset, boolean checksums) throws IOException {
		this.file = file;
		this.dataset = dataset;
		this.checksums = checksums && dataset.owner.getPageSize() > 4;
		this.pageSize = dataset.owner.getPageSize();
		this.pending = new Deque[dataset.columnCount()];
		for (int i = 0; i < pending.length; i++) {
			pending[i] = new ArrayDeque<>();
		}
		cursor = dataset.start;
		ByteBuffer header = read(SECTION_HEADER);
		long sectionLength = header.getLong(8);
		long dataOffset = header.getLong(16);
		remaining = sectionLength - SECTION_HEADER;
		if (dataOffset > 0) {
			cursor = dataOffset;
		}
	}

	/** Reads {@code length} data bytes from the cursor, skipping page checksums. */
	private ByteBuffer read(int length) throws IOException {
		byte[] bytes = new byte[length];
		int done = 0;
		while (done < length) {
			int chunk = length - done;
			if (checksums) {
				long inPage = cursor % pageSize;
				long dataLeft = pageSize - 4 - inPage;
				if (dataLeft <= 0) {
					cursor += pageSize - inPage;
					continue;
				}
				chunk = (int) Math.min(chunk, dataLeft);
			}
			file.seek(cursor);
			file.readFully(bytes, done, chunk);
			done += chunk;
			cursor += chunk;
		}
		return ByteBuffer.wrap(bytes).order(BinaryUtil.BYTE_ORDER);
	}

	/** Reads the next packet holding data; false at the end of the section. */
	private boolean readPacket() throws IOException {
		while (remaining > 4) {
			ByteBuffer head = read(4);
			int type = head.get(0) & 0xff;
			int length = (head.getShort(2) & 0xffff) + 1;
			remaining -= length;
			if (type == DATA_PACKET) {
				ByteBuffer rest = read(length - 4);
				int streams = rest.getShort(0) & 0xffff;
				int[] sizes = new int[streams];
				for (int i = 0; i < streams; i++) {
					sizes[i] = rest.getShort(2 + 2 * i) & 0xffff;
				}
				int position = 2 + 2 * streams;
				for (int i = 0; i < streams; i++) {
					ByteBuffer buffer = ByteBuffer.wrap(rest.array(), position, sizes[i]).slice().order(BinaryUtil.BYTE_ORDER);
					if (i < pending.length) {
						pending[i].add(buffer);
					}
					position += sizes[i];
				}
				return true;
			} else if (type == INDEX_PACKET || type == EMPTY_PACKET) {
				read(length - 4);
			} else {
				return false;
			}
		}
		return false;
	}

	/** The values of the column in its next buffer; null when the section has no more. */
	LazyColumn nextColumn(int column, LazyColumn previous) throws IOException {
		while (pending[column].isEmpty()) {
			if (!readPacket()) {
				return null;
			}
		}
		return dataset.columns[column].decode(pending[column].poll(), previous);
	}

	/** The chunks of the dataset, from the one at {@code chunkIndex}. */
	public Iterator<Chunk> iterate(int chunkIndex) throws IOException {
		final ChunkReader[] readers = new ChunkReader[dataset.columnCount()];
		for (int i = 0; i < readers.length; i++) {
			readers[i] = new ChunkReader(this, i);
		}
		int skipped = 0;
		while (skipped < chunkIndex && readers.length > 0 && readers[0].hasMore()) {
			dataset.readChunk(skipped++, readers);
		}
		final int first = skipped;
		return new Iterator<Chunk>() {
			private int index = first;

			@Override
			public boolean hasNext() {
				try {
					return readers.length > 0 && readers[0].hasMore();
				} catch (IOException e) {
					Log.LOG.error(Log.stackTrace(e));
					return false;
				}
			}

			@Override
			public Chunk next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				try {
					return dataset.readChunk(index++, readers);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}
}
