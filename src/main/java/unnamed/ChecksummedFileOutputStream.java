/*
 * Buffers written bytes into fixed-size blocks and, on each flush, writes the block followed by a
 * four-byte checksum, so each block on disk takes maxZipSize bytes. The constructor either resumes
 * a file of a given size, by reloading its trailing partial block into the buffer and truncating
 * it off, or deletes the target and starts empty. Bytes then pass through write into the buffer,
 * and flush or close emits the pending block.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ChecksummedFileOutputStream extends FilterOutputStream implements AutoCloseable {

	/**
	 * Example: maxZipSize 1028 gives 1024-byte blocks; initialSize 2100 gives skip 2 and count 44,
	 * so 44 bytes at offset 2056 are read back and the file is cut to 2056 bytes.
	 */
	public ChecksummedFileOutputStream(File target, long maxZipSize, long initialSize) throws IOException {
		super(null);
		int[] scratch = BinaryUtil.getScratch();
		this.maxZipSize = maxZipSize;
		// chunkMax sizes the buffer array, so it must fit in an int.
		if (!assertionsDisabled && maxZipSize - 4 >= Integer.MAX_VALUE)
			throw new AssertionError();
		chunkMax = (int)(maxZipSize - 4);
		buffer = new byte[chunkMax];
		if (initialSize != 0) {
			if (!target.exists())
				throw new FileNotFoundException(CollectionUtil.format(errorFormat, new Object[]{target.toString()}));
			int skip = (int)(initialSize / this.maxZipSize);
			count = (int)(initialSize % this.maxZipSize);
			long truncateAt = skip * this.maxZipSize;
			// reload the partial last block and cut it off the file
			try (FileInputStream inputStream = new FileInputStream(target)) {
				inputStream.skip(truncateAt);
				inputStream.read(buffer, 0, count);
			}
			FileOutputStream appendStream = new FileOutputStream(target, true);
			appendStream.getChannel().truncate(truncateAt);
			out = appendStream;
			// Keeps the truncated file open for appending; when scratch is null, control falls
			// through and the target is deleted and recreated empty.
			if (scratch != null)
				return;
		}
		// Start over with an empty file.
		FileUtil.delete(target);
		count = 0;
		out = new FileOutputStream(target);
	}

	@Override
	public void write(int b) throws IOException {
		// A full buffer is written out before the next byte is stored, so a block never holds more
		// than chunkMax bytes.
		if (count == chunkMax)
			flush();
		buffer[count++] = (byte)(b & 0xFF);
	}

	@Override
	public void flush() throws IOException {
		// An empty buffer writes nothing, so repeated flushes add no empty blocks.
		if (count != 0) {
			// The whole buffer is written, not just count bytes; since it is zeroed after each
			// flush, a short final block is padded with zeros.
			out.write(buffer);

			/**
			 * calculate the checksum (last 4 signature bytes is the checksum)
			 */
			int calc = ArchiveIo.crc32(buffer);
			// Checksum bytes go out high byte first, e.g. 0x1A2B3C4D is written as 1A 2B 3C 4D.
			out.write((calc >> 24) & 0xFF);
			out.write((calc >> 16) & 0xFF);
			out.write((calc >> 8) & 0xFF);
			out.write((calc >> 0) & 0xFF);
			count = 0;
			// Null buffer for next writes.
			Arrays.fill(buffer, (byte)0);
		}
		super.flush();
	}

	@Override
	public void close() throws IOException {
		// FilterOutputStream.close flushes before closing the file, so the pending block and its
		// checksum are written.
		super.close();
	}

	private long maxZipSize;
	private int chunkMax;
	private byte[] buffer;
	private int count;

	private static final String errorFormat = decode("");

	static final boolean assertionsDisabled = !ArchiveIo.class.desiredAssertionStatus();

	// Reverses the XOR obfuscation of the string constant.
	private static String decode(String encoded) {
		if (encoded.isEmpty()) return "";
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 47;
				break;
			case 1:
				mask = 87;
				break;
			case 2:
				mask = 71;
				break;
			case 3:
				mask = 53;
				break;
			case 4:
				mask = 63;
				break;
			case 5:
				mask = 18;
				break;
			default:
				mask = 50;
				break;
			}
			chars[index] = (char)(chars[index] ^ (66 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
