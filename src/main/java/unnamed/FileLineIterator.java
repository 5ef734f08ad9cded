/*
 * Iterates the records of a text file as points, reading one record per hasNext call into a shared
 * state object. hasNext does the reading: it parses the next record with RecordIO into state, then
 * skips up to limit-1 further lines, and it closes the reader at end of input. next must follow
 * hasNext; it wraps the current state in a new MutablePoint and throws when no record is pending.
 * Read, format and index errors surface as FileIndexException carrying the owner, the file and the
 * counter value.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jogamp.java3d.loaders.IncorrectFormatException;

class FileLineIterator implements Iterator<Point2> {
	private final BufferedReader reader;
	private final AtomicInteger lineCounter;
	/**
	 * Reused across records; readRecord refills it on each hasNext.
	 */
	private final IntersectionResult state;
	/**
	 * Stride in lines between returned records; 1 or less reads every record.
	 */
	private final int limit;
	/**
	 * Set only by hasNext, so calling next twice without hasNext returns the same state again.
	 */
	boolean hasPending;
	final FileRecordSource owner;
	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		String source = "";
		int length = 5;
		int index = 0;
		int pos = 0;
		// Decodes length-prefixed chunks of an encoded literal
		if (source.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
			char[] chars = source.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (126 ^ mask(i)));
				i++;
			} while (i < chars.length);
			strings[index++] = new String(chars).intern();
			pos += length;
			if (pos >= source.length()) {
				break;
			}
			length = source.charAt(pos);
			pos++;
		}
		STRINGS = strings;
	}

	private static int mask(int i) {
		switch (i % 7) {
			case 0:
				return 90;
			case 1:
				return 15;
			case 2:
				return 93;
			case 3:
				return 8;
			case 4:
				return 119;
			case 5:
				return 119;
			default:
				return 14;
		}
	}

	FileLineIterator(FileRecordSource owner, IntersectionResult state, BufferedReader reader, AtomicInteger lineCounter, int limit) {
		this.owner = owner;
		this.state = state;
		this.reader = reader;
		this.lineCounter = lineCounter;
		this.limit = limit;

		this.hasPending = false;
	}

	@Override
	public Point2 next() {
		if (hasPending) {
			return new MutablePoint(state);
		} else {
			throw new NoSuchElementException(STRINGS[0] + owner.file + STRINGS[1]);
		}
	}

	@Override
	public boolean hasNext() {
		try {
			// The first-record flag is true when the counter handed over by iteratorAt equals 1,
			// which holds when no header lines were skipped; this class never changes the counter.
			hasPending = RecordIO.readRecord(reader, state, lineCounter.get() == 1);
			boolean eof = !hasPending;
			// Stops early at end of input; this loop's eof is not stored, so the end is seen by
			// the next readRecord.
			for (int i = 1; i < limit && !eof; ++i) {
				eof = reader.readLine() == null;
			}
			if (!hasPending) {
				// After this a further hasNext would read from a closed reader.
				reader.close();
			}
			return hasPending;
		} catch (IncorrectFormatException | IOException | ArrayIndexOutOfBoundsException e) {
			throw new FileIndexException(owner, e.getMessage(), owner.file, lineCounter.get());
		}
	}
}
