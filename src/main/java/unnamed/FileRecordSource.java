/*
 * Supplies points from a text file whose line and header counts are measured once in the
 * constructor. points streams the lines after the header, keeps every every-th one and parses each
 * with RecordIO; iteratorAt opens its own reader, skips the header and hands the reader to a
 * FileLineIterator that parses records on demand. Both paths log failures and return an empty
 * stream or iterator instead of throwing. getCount reports lines minus header lines, and the
 * source reports itself as loaded, cached and available at once.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;

final class FileRecordSource implements PointSource {
	/**
	 * Set in the constructor from RecordIO; their difference is the record count.
	 */
	private final int lineCount, skipCount;
	final File file;
	private static final String[] STRINGS;

	static {
		String[] strings = new String[7];
		int count = decodeChunks("", 8, 95, strings, 0);
		decodeChunks("", 11, 4, strings, count);
		STRINGS = strings;
	}

	// Decodes length-prefixed chunks of an encoded literal into out, starting at index
	private static int decodeChunks(String source, int length, int key, String[] out, int index) {
		if (source.isEmpty()) { java.util.Arrays.fill(out, index, out.length, ""); return out.length; }
		int pos = 0;
		while (true) {
			char[] chars = source.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
				i++;
			} while (i < chars.length);
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= source.length()) {
				return index;
			}
			length = source.charAt(pos);
			pos++;
		}
	}

	private static int mask(int i) {
		switch (i % 7) {
			case 0:
				return 26;
			case 1:
				return 37;
			case 2:
				return 90;
			case 3:
				return 73;
			case 4:
				return 103;
			case 5:
				return 10;
			default:
				return 25;
		}
	}

	FileRecordSource(ReadContext format, File file) throws IOException {
		// A result of -1 is taken as an unreadable file and becomes an IOException naming it.
		int lineCount = RecordIO.countLines(file, format);
		if (lineCount == -1) {
			throw new IOException(STRINGS[6] + file);
		}
		int skipCount = RecordIO.headerLines(format);

		this.lineCount = lineCount;
		this.skipCount = skipCount;
		this.file = file;
	}

	@Override
	public long getCount() {
		// Example: 101 lines with 1 header line give 100 records.
		return lineCount - skipCount;
	}

	@Override
	public String describe() {
		return STRINGS[5] + file;
	}

	@Override
	public CompletableFuture<Boolean> loadAsync() {
		// The file is read lazily by points and iteratorAt, so the future is already complete with
		// true.
		return CompletableFuture.completedFuture(true);
	}

	@Override
	public Stream<Point2> points(int every, boolean allowDuplicates) {
		// Counts lines after the header, starting at 1, to pick the stride and flag the first
		// record.
		AtomicInteger counter = new AtomicInteger(0);
		try {
			// Lines are read and parsed only when the stream is consumed, so later errors escape
			// these catch blocks; only opening the file is covered. every must be positive, since
			// zero makes % throw ArithmeticException; with every=3 records 3, 6, 9 are kept. The
			// first-record flag holds only when the counter is 1, that is, for the first record
			// when every is 1.
			return new BufferedReader(new FileReader(file))
					.lines()
					.skip(skipCount)
					.filter(record -> counter.incrementAndGet() % every == 0)
					.map(record -> RecordIO.parseRecord(
							record,
							counter.get() == 1
					));
		} catch (ArrayIndexOutOfBoundsException | FileNotFoundException e) {
			// Logs the file and the counter reached, which stays 0 when opening failed.
			Logger log = Log.LOG;
			log.error(STRINGS[4] + file);
			log.error(STRINGS[0] + counter.get());
			log.error(Log.stackTrace(e));
		} catch (Exception e) {
			Log.LOG.error(Log.stackTrace(e));
		}
		return Stream.of();
	}

	@Override
	public Iterator<Point2> iteratorAt(int records) {
		BufferedReader reader = null;
		AtomicInteger lineCount = new AtomicInteger();
		try {
			reader = new BufferedReader(new FileReader(file));
			// getAndIncrement leaves the counter at skipCount+1 after the loop: no header lines
			// gives 1, which FileLineIterator reads as the first-record flag.
			while (lineCount.getAndIncrement() < skipCount) {
				reader.readLine();
			}
			// records becomes the iterator's line stride.
			return new FileLineIterator(
					this,
					new MutableStyle(),
					reader,
					lineCount,
					records
			);
		} catch (FileNotFoundException e) {
			Log.LOG.error(STRINGS[3] + file);
		} catch (IOException e) {
			try {
				// reader is set here, since FileReader's opening failure is caught separately
				// above and IOException can only come from readLine.
				reader.close();
			} catch (IOException ignore) {
			}
			Log.LOG.error(STRINGS[1] + skipCount + STRINGS[2] + file);
		}
		// Failures yield an empty iterator instead of an exception.
		return new ArrayList<Point2>().iterator();
	}

	@Override
	public boolean hasCache() {
		// Both flags are constant and do not check the file.
		return true;
	}

	@Override
	public boolean isFileAvailable() {
		return true;
	}
}
