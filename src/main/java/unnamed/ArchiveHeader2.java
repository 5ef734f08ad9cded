/*
 * Parses a binary archive header from a ByteBuffer, reading fields in a fixed order from the
 * buffer's current position. The constructor reads a version, a length and a flags word, then six
 * int records, and rejects records that are positive without the flag that permits them. Depending
 * on the flags it then reads path info, path strings and an extras block through BufferUtil.
 * resolveOutputPath later combines the stored directory and file strings into a normalized Path.
 */
package unnamed;

import java.util.Arrays;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ArchiveHeader2 {

	private int version;
	/**
	 * Declared header length; at 36 or more, extra ints and replacement strings are read.
	 */
	private int headerLength;
	/**
	 * Bit 0 of the flags word; it enables pathInfo and primaryPath.
	 */
	private boolean hasExtendedFlag;
	/**
	 * Bit 1 of the flags word; it enables the extras block, which supplies basePath and
	 * alternatePath.
	 */
	private boolean hasCompressedFlag;

	private PathInfo pathInfo;
	private String primaryPath;
	private String secondaryPath;
	private String basePath;
	private String alternatePath;

	final BufferUtil reader;

	/**
	 * Message table filled by the static block; its entries serve as exception messages.
	 */
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[3];
		int index = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = 'F';
		int offset = -1;
		if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 38;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 17;
						break;
					case 4:
						mask = 24;
						break;
					case 5:
						mask = 103;
						break;
					default:
						mask = 123;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (20 ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	public ArchiveHeader2(BufferUtil reader, ByteBuffer buffer) {
		this.reader = reader;

		final int HEADER_RECORD_COUNT = 6;
		int[] headers;

		// Each getInt advances the buffer four bytes, so the buffer must sit at the header start
		// when the constructor is called.
		version = buffer.getInt();
		headerLength = buffer.getInt();

		int flags = buffer.getInt();
		hasExtendedFlag = (flags & 1) == 1;
		// Example: flags 3 sets both booleans, and flags 2 sets only hasCompressedFlag.
		hasCompressedFlag = (flags & 1 << 1) == 2;

		headers = new int[HEADER_RECORD_COUNT];
		headers[0] = buffer.getInt();
		headers[1] = buffer.getInt();
		headers[2] = buffer.getInt();
		headers[3] = buffer.getInt();
		// Records 4 and 5 exist only in headers of 36 bytes or more; otherwise -1 is stored and no
		// bytes are consumed.
		headers[4] = hasExtendedFlag && headerLength >= 36 ? buffer.getInt() : -1;
		headers[5] = headerLength >= 36 ? buffer.getInt() : -1;

		// Records 0, 1 and 4 may be positive only with the extended flag; record 2 needs the
		// compressed flag.
		if (!hasExtendedFlag && headers[0] + headers[1] + headers[4] > 0) {
			throw new IllegalStateException(strings[2]);
		}
		if (!hasCompressedFlag && headers[2] > 0) {
			throw new IllegalStateException(strings[0]);
		}

		// The reads below follow the layout: path info and primary string, then extras, then the
		// secondary string, then the long-header replacements.
		if (hasExtendedFlag) {
			pathInfo = new PathInfo(reader, buffer);
			primaryPath = BufferUtil.readString(buffer, false);
		}

		if (hasCompressedFlag) {
			readExtras(buffer);
		}

		secondaryPath = BufferUtil.readString(buffer, false);
		// Long headers carry a second encoding of the same strings, read with the true argument,
		// which replaces the values read earlier.
		if (hasExtendedFlag && headerLength >= 36) {
			primaryPath = BufferUtil.readString(buffer, true);
		}
		if (headerLength >= 36) {
			secondaryPath = BufferUtil.readString(buffer, true);
		}
	}

	/**
	 * With the compressed flag, alternatePath is preferred over basePath as the directory, and
	 * secondaryPath is resolved against it. A result that leaves the base, such as base /out with
	 * ../x, throws. In all other cases the method falls back to getDefaultPath.
	 */
	public Path resolveOutputPath() {
		if (hasCompressedFlag) {
			String dir = alternatePath != null ? alternatePath : basePath;
			if (dir != null && secondaryPath != null) {
				Path base = Paths.get(dir).toAbsolutePath().normalize();
				Path resolved = base.resolve(secondaryPath).normalize();
				if (!resolved.startsWith(base)) {
					throw new IllegalStateException(secondaryPath);
				}
				return resolved;
			}
		}
		return getDefaultPath();
	}

	/**
	 * primaryPath is assigned only when the extended flag was set.
	 */
	public Path getDefaultPath() {
		return Paths.get(primaryPath).toAbsolutePath().normalize();
	}

	/**
	 * Reads five ints (version, flags, header length, data length, parse mode), then two optional
	 * length ints, then the base and alternate strings.
	 */
	private void readExtras(ByteBuffer buffer) {
		final int EXTRAS_HEADER_LENGTH = 20;
		int position = buffer.position();

		int extrasVersion = buffer.getInt();
		int extrasFlags = buffer.getInt();
		boolean minimalStorage = (extrasFlags & 1) == 1;
		boolean compressedPathExtras = (extrasFlags & 1 << 1) == 2;

		int extrasHeaderLen = buffer.getInt();
		int extrasLength = buffer.getInt();

		// A positive extras length is accepted only when bit 0 of the extras flags is set.
		if (!minimalStorage && extrasLength > 0) {
			throw new IllegalStateException(strings[1]);
		}

		int parseModeValue = buffer.getInt();
		ParseMode parseMode;
		// The parse-mode int is always consumed but is interpreted only when bit 1 is set.
		if (compressedPathExtras) {
			parseMode = ParseMode.fromValue(parseModeValue);
		} else {
			parseMode = ParseMode.IGNORE;
		}

		// Example: an extras header length of 28 (over 20) reads both ints; 20 reads neither and
		// leaves both at -1.
		int baseLen = extrasHeaderLen > EXTRAS_HEADER_LENGTH ? buffer.getInt() : -1;
		int altLen = extrasHeaderLen > EXTRAS_HEADER_LENGTH ? buffer.getInt() : -1;

		position = buffer.position();
		basePath = BufferUtil.readString(buffer, false);
		if (minimalStorage) {
			alternatePath = BufferUtil.readString(buffer, false);
		}

		// A length other than -1 only marks that a replacement string follows.
		if (baseLen != -1) {
			basePath = BufferUtil.readString(buffer, true);
		}
		if (altLen != -1) {
			alternatePath = BufferUtil.readString(buffer, true);
		}
	}
}
