/*
 * Wraps a stream so that the first prefix.length bytes read come from a prefix array instead of
 * the stream's own bytes, which are still consumed. pos counts the bytes passed and decides which
 * source supplies the next one.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class PrefixedInputStream extends FilterInputStream {

	private int pos = 0;
	private int markPos = 0;

	private byte[] prefix;

	public PrefixedInputStream(InputStream in, byte[] prefixBytes) {
		super(in);
		prefix = prefixBytes;
	}

	@Override
	public int read() throws IOException {
		// The wrapped stream is read even at prefix positions, which keeps it aligned with pos.
		int n = super.read();
		if (pos < prefix.length)
			n = prefix[pos];
		pos++;
		return n;
	}

	@Override
	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
		// Saving pos with the wrapped stream's mark lets reset restore both, so prefix
		// substitution stays aligned.
		markPos = pos;
	}

	@Override
	public int read(byte[] b, int offset, int length) throws IOException {
		int mode = Channel.getMode();
		if (pos >= prefix.length) {
			return super.read(b, offset, length);
		}

		int total = 0;
		int n = length;
		int k = offset;
		for (boolean copyFirst = mode == 0; copyFirst || (n > 0 && pos < prefix.length); copyFirst = false) {
			b[k] = prefix[pos];
			n--;
			pos++;
			k++;
			total++;
		}
		// Moves the wrapped stream past the replaced bytes; e.g. a 4-byte prefix, pos 0 and length
		// 10 copy 4 prefix bytes, skip 4, then read up to 6 more into b at offset+4.
		super.skip(total);
		if (n > 0)
			total += super.read(b, k, n);

		return total;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		pos = markPos;
	}

	@Override
	public long skip(long n) throws IOException {
		long x = super.skip(n);
		pos += x;
		return x;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public void readFully(byte[] bytes) throws IOException {
		// Reads straight from the wrapped stream, with no prefix substitution and no change to
		// pos.
		super.read(bytes, 0, bytes.length);
	}
}
