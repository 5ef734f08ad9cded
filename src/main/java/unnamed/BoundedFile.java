/*
 * Pairs a file with a byte range inside it and refuses, at construction, any range that does not
 * fit the file. Every constructor passes its arguments on to the four-argument one, which checks
 * the file and the range and then stores both in final fields. The getters read the offset and the
 * length straight from the stored range. Error texts come from a two-entry message table that the
 * static initializer fills once.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.io.File;
import java.nio.file.Path;

public class BoundedFile {
	@TypeUseAnnotation
	protected final File file;
	protected final Range2 range;
	/**
	 * Two error texts: index 0 is used when the file is missing or the range is null, and index 1
	 * when the range fails the bounds check.
	 */
	private static final String[] messages;

	static {
		// The packed literal holds length-prefixed encoded segments
		final String packed = "";
		final String[] parts = new String[2];
		int count = 0;
		final int length = packed.length();
		// Length of the first segment. After each segment, the char at the next position gives the
		// length of the following segment. An empty literal skips parsing and fills both entries
		// with empty strings.
		char segmentLength = '#';
		int index = -1;
		if (packed.isEmpty()) java.util.Arrays.fill(parts, ""); else while (true) {
			++index;
			parts[count++] = decode(packed.substring(index, index + segmentLength).toCharArray());
			if ((index += segmentLength) < length) {
				segmentLength = packed.charAt(index);
				continue;
			}
			break;
		}
		messages = parts;
	}

	// Decodes one obfuscated segment in place
	private static String decode(final char[] chars) {
		for (int i = 0; i < chars.length; ++i) {
			final int key;
			switch (i % 7) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 9;
				break;
			case 3:
				key = 110;
				break;
			case 4:
				key = 55;
				break;
			case 5:
				key = 60;
				break;
			default:
				key = 78;
				break;
			}
			chars[i] = (char)(chars[i] ^ (89 ^ key));
		}
		return new String(chars).intern();
	}

	public File getFile() {
		return this.file;
	}

	public final Range2 getRange() {
		return this.range;
	}

	public long getOffset() {
		return this.range.getMin();
	}

	public long getLength() {
		return this.range.getLength();
	}

	public BoundedFile(@TypeUseAnnotation final Path path, final long start, final long end) {
		this(path.toFile(), new Range2(start, end));
	}

	public BoundedFile(@TypeUseAnnotation final File file, final long start, final long end) {
		this(file, new Range2(start, end));
	}

	public BoundedFile(@TypeUseAnnotation final File file, @TypeUseAnnotation final Range2 range) {
		this(file, range, true);
	}

	/**
	 * Accepts the range only when its length is not negative and its max lies in 0..file.length().
	 * For example, a 100-byte file takes a range whose max is 100 but rejects one whose max is
	 * 101.
	 */
	public BoundedFile(@TypeUseAnnotation final File file, @TypeUseAnnotation final Range2 range, final boolean flag) {
		if (!Checks.isMissing(file) && !Checks.isNull(range)) {
			if (range.getLength() >= 0L && range.getMax() >= 0L && range.getMax() <= file.length()) {
				this.file = file;
				this.range = range;
				return;
			}
			throw new IllegalArgumentException(BoundedFile.messages[1] + range);
		}
		throw new IllegalArgumentException(BoundedFile.messages[0] + file + range);
	}
}
