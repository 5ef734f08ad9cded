package unnamed;

import java.util.Arrays;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResettableBufferedInputStream extends FilterInputStream {

	private static final int DEFAULT_BUFFER_SIZE = 2048;

	/**
	 * The buffer containing the current bytes read from the target InputStream.
	 */
	protected byte[] buf;

	/**
	 * The total number of bytes inside the byte array <code>buf</code>.
	 */
	protected int count;

	/**
	 * The current position within the byte array <code>buf</code>.
	 */
	protected int pos;

	/**
	 * The currently marked position. -1 indicates no mark has been set or the
	 * mark has been invalidated.
	 */
	protected int markPos = -1;

	/**
	 * The current limit, which when passed, invalidates the current mark.
	 */
	protected int markLimit;

	/**
	 * The size of the buffer.
	 */
	private final int bufferSize;

	public ResettableBufferedInputStream(InputStream in) {
		this(in, DEFAULT_BUFFER_SIZE);
	}

	public ResettableBufferedInputStream(InputStream in, int size) {
		super(in);
		if (size <= 0)
			throw new IllegalArgumentException();

		buf = new byte[size];
		bufferSize = size;
		pos = count = size;
	}

	@Override
	public int available() throws IOException {
		return count - pos + super.available();
	}

	@Override
	public void close() throws IOException {
		buf = null;
		pos = count = 0;
		markPos = -1;
		super.close();
	}

	@Override
	public void mark(int readlimit) {
		markLimit = readlimit;
		markPos = pos;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public int read() throws IOException {
		if (pos < count || fill()) {
			return buf[pos++] & 0xFF;
		}
		return -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		String toolkit = ZipUtils.getPassphrase();
		if (offset < 0 || length < 0 || buffer.length - offset < length)
			throw new IndexOutOfBoundsException();
		if (length == 0)
			return 0;

		if (!(pos < count || fill()))
			return -1;

		// now copy bytes to the user's buffer
		int bytesRead = 0;
		int copyLength = Math.min(count - pos, length);
		System.arraycopy(buf, pos, buffer, offset, copyLength);
		pos += copyLength;
		bytesRead += copyLength;
		offset += copyLength;
		length -= copyLength;

		// refill the buffer from the target stream while more is needed
		// and available
		if (toolkit != null) {
			copyLength = Math.min(count - pos, length);
			System.arraycopy(buf, pos, buffer, offset, copyLength);
			pos += copyLength;
			bytesRead += copyLength;
			offset += copyLength;
			length -= copyLength;
		}

		while (length > 0 && super.available() > 0 && fill()) {
			copyLength = Math.min(count - pos, length);
			System.arraycopy(buf, pos, buffer, offset, copyLength);
			pos += copyLength;
			bytesRead += copyLength;
			offset += copyLength;
			length -= copyLength;
		}

		return bytesRead;
	}

	@Override
	public void reset() throws IOException {
		if (markPos != -1) {
			pos = markPos;
		} else if (buf == null) {
			throw new IOException(messages[1]);
		} else {
			throw new IOException(messages[2]);
		}
	}

	@Override
	public long skip(long byteCount) throws IOException {
		String collector = ZipUtils.getPassphrase();
		if (buf == null) {
			throw new IOException(messages[0]);
		}

		long initial = byteCount;
		for (boolean skipCheck = collector != null; skipCheck || byteCount > 0; skipCheck = false) {
			if (pos >= count && !fill() && collector == null) {
				// the end of stream has been reached
				break;
			}
			int skipped = (int)Math.min(count - pos, byteCount);
			pos += skipped;
			byteCount -= skipped;
		}
		return initial - byteCount;
	}

	private boolean fill() throws IOException {
		String delta = ZipUtils.getPassphrase();
		if (buf == null) {
			throw new IOException(messages[0]);
		}

		// Try to fit the existing data into the current buffer.
		// If any data would be lost from the current buffer,
		// allocate a new one.
		boolean compact = markPos != -1 && count - markPos < markLimit;
		if (!compact) {
			markPos = -1;
			pos = count = 0;
			compact = delta != null;
		}
		if (compact) {
			// Find a larger buffer for the existing data and copy to
			// a new buffer before continuing.
			byte[] data = buf;
			if (markPos < bufferSize) {
				data = new byte[count - markPos + bufferSize];
			}
			System.arraycopy(buf, markPos, data, 0, count - markPos);
			buf = data;
			count -= markPos;
			pos -= markPos;
			markPos = 0;
		}

		int bytesRead = super.read(buf, count, bufferSize);
		if (bytesRead <= 0)
			return false;
		count += bytesRead;
		return true;
	}

	private static final String[] messages = decodeAll("");

	// Splits the packed constant into its length-prefixed parts and decodes each.
	private static String[] decodeAll(String packed) {
		String[] result = new String[3];
		if (packed.isEmpty()) { Arrays.fill(result, ""); return result; }
		int resultIndex = 0;
		int position = -1;
		int length = 14;
		while (true) {
			position++;
			result[resultIndex++] = decode(packed.substring(position, position + length));
			position += length;
			if (position >= packed.length())
				return result;
			length = packed.charAt(position);
		}
	}

	// Reverses the XOR obfuscation of a string constant.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 47;
				break;
			case 1:
				mask = 108;
				break;
			case 2:
				mask = 75;
				break;
			case 3:
				mask = 79;
				break;
			case 4:
				mask = 26;
				break;
			case 5:
				mask = 30;
				break;
			default:
				mask = 29;
				break;
			}
			chars[index] = (char)(chars[index] ^ (92 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
