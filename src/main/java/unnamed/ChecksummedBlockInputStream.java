/*
 * Reads a stream stored as fixed-size blocks, each a payload of blockSize minus 4 bytes followed
 * by a 4-byte CRC32C, and checks every block as it is loaded into buffer before bytes are served
 * from it. The constructor, read and skip all load blocks through readBlock. blockIndex and
 * bufferPos together give the position. The offset helpers convert between "uncompressed"
 * positions, which count blockSize per block, and "compressed" positions, which count only payload
 * bytes. A checksum mismatch raises IOException.
 */
package unnamed;

import java.util.Arrays;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32C;

public class ChecksummedBlockInputStream extends FilterInputStream implements AutoCloseable {

  private long blockSize;
  /**
   * Payload bytes per block, which is blockSize minus 4 and also the length of buffer.
   */
  private int compressedBlockSize;
  byte[] buffer;
  /**
   * The count from the last read into buffer, negative at end of input; read(byte[], int, int)
   * stops copying once it is not positive.
   */
  int bytesRead;
  /**
   * Stays at -1 until a block is loaded; readBlock increments it, so the constructor leaves it at
   * 0.
   */
  int blockIndex = -1;
  int bufferPos;
  private byte[] crcBuffer;
  private CRC32C crc;

  protected ChecksummedBlockInputStream(InputStream inputStream, long blockSize) throws IOException {
    super(inputStream);
    this.blockSize = blockSize;

    // The payload length is kept as an int, so blockSize - 4 must stay below Integer.MAX_VALUE.
    if (!assertionsDisabled && this.blockSize - 4 >= Integer.MAX_VALUE) {
      throw new AssertionError();
    }
    compressedBlockSize = (int) (blockSize - 4);
    buffer = new byte[compressedBlockSize];
    crcBuffer = new byte[4];
    crc = new CRC32C();
    // Loads and verifies the first block at once, so construction reads from the stream and fails
    // with IOException on a bad checksum.
    readBlock();
  }

  public ChecksummedBlockInputStream(File file, int blockSize) throws FileNotFoundException, IOException {
    this(new FileInputStream(file), blockSize);
  }

  synchronized long skipBlock() throws IOException {
    if (!assertionsDisabled && bufferPos != 0) {
      throw new AssertionError();
    }
    blockIndex++;
    in.skip(4); // skip crc
    return in.skip(compressedBlockSize);
  }

  synchronized long skipBlocks(long count) throws IOException {
    if (!assertionsDisabled && bufferPos != 0) {
      throw new AssertionError();
    }
    blockIndex += count;
    // Skips count whole raw blocks and converts the raw bytes skipped into a payload count; with
    // blockSize 1024, skipping 2048 bytes returns 2040.
    return toCompressedOffset(in.skip(count * blockSize));
  }

  synchronized int readBlock() throws IOException {
    if (!assertionsDisabled && bufferPos != 0 && bufferPos != compressedBlockSize) {
      throw new AssertionError(messages[1]);
    }

    // A stream reporting nothing available only prints messages[2]; the read is still attempted.
    int uh = in.available();
    if (uh <= 0) {
      System.err.println(messages[2]);
    }
    bytesRead = in.read(buffer);
    if (bytesRead < 0) {
      System.err.println(messages[0]);
    }
    in.read(crcBuffer);

    // the block's checksum is stored high byte first, as ChecksummedFileOutputStream writes it
    int storedCrc = ByteBuffer.wrap(crcBuffer).getInt();

    crc.reset();
    crc.update(buffer);
    // getValue holds the 32-bit checksum in a long, and the cast keeps its low 32 bits to match
    // the signed int read from the stream.
    if ((int) crc.getValue() != storedCrc) {
      // The message is the index this block would get after the increment, so a bad first block
      // reports 0.
      throw new IOException(String.valueOf(blockIndex + 1));
    }

    // Position is only advanced after the check passes; on failure bufferPos and blockIndex keep
    // their old values.
    bufferPos = 0;
    blockIndex++;

    return bytesRead;
  }

  @Override
  public synchronized int read() throws IOException {
    if (bufferPos >= compressedBlockSize) {
      readBlock();
    }
    // The & 0xFF returns the byte unsigned, so a stored -1 comes back as 255.
    return buffer[bufferPos++] & 0xFF;
  }

  @Override
  public synchronized int read(final byte[] b, int off, int len) throws IOException {
    int total = 0;
    // Example with a 1020-byte payload, bufferPos 1000 and len 50: copies 20, loads the next
    // block, copies 30, returns 50.
    while (bytesRead > 0) {
      int blockBytesAvailable = bytesRead - bufferPos;
      int bytesToCopy = Math.min(len, blockBytesAvailable);

      try {
        System.arraycopy(buffer, bufferPos, b, off, bytesToCopy);
      } catch (ArrayIndexOutOfBoundsException e) {
        Log.LOG.debug(Log.describe(e));
      }
      off += bytesToCopy;
      len -= bytesToCopy;
      total += bytesToCopy;
      bufferPos += bytesToCopy;
      // The next block is loaded only while bytes are still wanted; the loop ends when len reaches
      // 0 or readBlock returns 0 or less.
      if (len > 0 && readBlock() > 0) {
        continue;
      }
      break;
    }
    return total;
  }

  @Override
  public long skip(long total) throws IOException {
    int[] table = BinaryUtil.getTable();
    // Fast path inside the current block: with bufferPos 100, total 500 and a 1020-byte payload,
    // bufferPos becomes 600 and 500 is returned.
    if (bufferPos + total < compressedBlockSize) {
      bufferPos += total;
      return total;
    }
    // The rest of the current block counts as skipped, and bufferPos is reset for the next block.
    long bytesSkipped = Math.min(compressedBlockSize - bufferPos, total);
    total -= bytesSkipped;
    bufferPos = 0;
    // without a table, whole blocks are skipped before the remainder is checked
    boolean checkRemainder = table != null;
    while (true) {
      if (checkRemainder && total <= compressedBlockSize) {
        // When the remainder fits in one payload, the next block is loaded and positioned; a
        // remainder of 300 leaves bufferPos at 300.
        readBlock();
        bufferPos = (int) total;
        return bytesSkipped + total;
      }
      long blocksSkipped = skipBlocks(total / compressedBlockSize);
      total -= blocksSkipped;
      bytesSkipped += blocksSkipped;
      if (blocksSkipped < compressedBlockSize) {
        return blocksSkipped;
      }
      checkRemainder = true;
    }
  }

  public long seek(long position) throws IOException {
    // position is added to the current uncompressed position, so it acts as an offset from where
    // the stream is now.
    return skip(toCompressedOffset(getUncompressedPosition() + position) - getCompressedPosition());
  }

  public long getUncompressedPosition() {
    // With blockSize 1024, blockIndex 2 and bufferPos 10, this gives 2058, while
    // getCompressedPosition gives 2*1020+10 = 2050.
    return blockIndex * blockSize + bufferPos;
  }

  public long getCompressedPosition() {
    return blockIndex * compressedBlockSize + bufferPos;
  }

  public long toCompressedOffset(long uncompressed) {
    // With blockSize 1024, 2050 splits into 2 whole blocks plus 2 bytes, giving 2*1020+2 = 2042.
    long l = uncompressed / blockSize;
    long r = uncompressed - l * blockSize;
    return l * compressedBlockSize + r;
  }

  public long toUncompressedOffset(long compressed) {
    // The inverse of toCompressedOffset: 2042 gives 2 blocks plus 2 bytes, which maps back to
    // 2050.
    long l = compressed / compressedBlockSize;
    long r = compressed - l * compressedBlockSize;
    return l * blockSize + r;
  }

  /**
   * Every assertion check in the class reads ArchiveIo's assertion status through this flag.
   */
  static final boolean assertionsDisabled
    = !ArchiveIo.class.desiredAssertionStatus();
  private static final String[] messages;
  static {
    String[] strings = new String[3];
    String packed = "";
    int count = 0;
    // The first segment's length is set here because no length char comes before it.
    int segmentLength = '\u001b';
    int pos = -1;
    // each segment is XOR-decoded in place; the char after a segment holds the next segment's length
    if (packed.isEmpty()) Arrays.fill(strings, ""); else while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 0x42;
            break;
          case 1:
            mask = 0xC;
            break;
          case 2:
            mask = 0x41;
            break;
          case 3:
            mask = 0x79;
            break;
          case 4:
            mask = 0x45;
            break;
          case 5:
            mask = 0x7B;
            break;
          default:
            mask = 0x20;
            break;
        }
        chars[i] = (char) (chars[i] ^ (56 ^ mask));
        i++;
      } while (i < chars.length);
      // Decoded strings are stored in order; readBlock uses messages[0] through messages[2].
      strings[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos >= packed.length()) {
        break;
      }
      segmentLength = packed.charAt(pos);
    }
    messages = strings;
  }

  /**
   * The cast to the type parameter lets any Throwable, checked ones included, be thrown without a
   * throws clause; it never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  /**
   * Returns its argument unchanged.
   */
  private static Exception silence(Exception exception) {
    return exception;
  }
}
