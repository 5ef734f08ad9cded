/*
 * Reads and rewrites archive files whose content is stored in fixed-size blocks, each ending in 4
 * check bytes. readHeader takes the file's first 48 bytes. readData then uses that header's
 * dataOffset, dataLength and totalSize to read the data range through ChecksummedBlockInputStream.
 * computeOffset translates between positions in this blocked layout and positions in the plain
 * data. writeChecksum puts the header at the start of the file and ends it with a table-driven CRC
 * over every preceding byte. parseXml separately turns bytes into a DOM document.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

class ArchiveIo {

  static Document parseXml(byte[] bytes) {
    InputStream input = new ByteArrayInputStream(bytes);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    Document document;
    try {
      // External entities and DTDs are never fetched while parsing.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      document = builder.parse(input);
    } catch (ParserConfigurationException | SAXException | IOException e) {
      // Configuration, parse and read errors are logged and null is returned, so callers must
      // check the result.
      Log.LOG.error(Log.stackTrace(e));
      document = null;
    }
    return document;
  }

  private static final String FILE_MODE = decode("");

  // Strings are stored XOR-masked; this restores them.
  private static String decode(String encoded) {
    int[] mask = {12, 85, 23, 48, 65, 75, 111};
    if (encoded.isEmpty()) return "";
    char[] chars = encoded.toCharArray();
    int i = 0;
    do {
      chars[i] = (char) (chars[i] ^ (32 ^ mask[i % 7]));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  static ArchiveHeader readHeader(File file) throws IOException, FileNotFoundException {
    byte[] headerBytes = new byte[48];
    try (FileInputStream input = new FileInputStream(file)) {
      // A single read fills at most 48 bytes. If the file is shorter, the rest of the array stays
      // zero.
      input.read(headerBytes);
      return new ArchiveHeader(headerBytes);
    }
  }

  static byte[] readData(File file, ArchiveHeader header) throws IOException, FileNotFoundException {
    // dataLength is narrowed to int here, so the data range has to fit in one Java array.
    return readRange(file, header, header.dataOffset, (int) header.dataLength);
  }

  private static byte[] readRange(File file, ArchiveHeader header, long offset, int length) throws IOException, FileNotFoundException {
    byte[] data = new byte[length];
    try (ChecksummedBlockInputStream input = new ChecksummedBlockInputStream(file, header.totalSize)) {
      input.seek(offset);
      input.read(data);
    }

    return data;
  }

  // Converts a position in blocks of blockSize bytes (each holding a 4-byte check value)
  // to a data position, adds delta and maps the result back to a block position.
  public static long computeOffset(long position, long delta, int blockSize) {
    // Example with blockSize 16: each block holds 12 data bytes. Position 20 has blocks=1 and
    // dataPosition=12+4=16. With delta 5 that gives 21, and the second overload maps 21 back to
    // 16+9=25.
    long dataPerBlock = (long) (blockSize - CHECK_LEN);
    long blocks = position / (long) blockSize;
    long dataPosition = blocks * dataPerBlock + (position - blocks * (long) blockSize);
    return computeOffset(dataPosition + delta, dataPerBlock);
  }

  // Maps a data position to a position where every dataPerBlock bytes are followed by 4 check bytes.
  public static long computeOffset(long position, long dataPerBlock) {
    long blockSize = dataPerBlock + CHECK_LEN;
    // A data position on a block boundary moves past the check bytes. For example, position 12
    // with dataPerBlock 12 maps to 16, the start of the next block.
    long blocks = position / dataPerBlock;
    return blocks * blockSize + (position - blocks * dataPerBlock);
  }

  private static final int CHECK_LEN = 4;

  /**
   * CRC_POLY is a compile-time constant, so it already holds its value here even though it is
   * declared further down.
   */
  static final int[] CRC_TABLE = buildCrcTable(ArchiveIo.CRC_POLY);

  private static final int CRC_POLY = 517762881;

  static int[] buildCrcTable(int polynomial) {
    int[] table = new int[256];

    for(int value = 0; value < 256; ++value) {
      // The table is built most-significant-bit first. The byte starts in the top 8 bits and goes
      // through eight shift steps, and after each step the polynomial is XORed in if a 1 bit was
      // shifted out.
      int entry = value << 24;

      for(int bit = 0; bit < 8; ++bit) {
        boolean topBitSet = (entry & Integer.MIN_VALUE) != 0;
        entry <<= 1;
        if(topBitSet) {
          entry ^= polynomial;
        }
      }

      table[value] = entry;
    }

    return table;
  }

  static int crc32(byte[] data) {
    return computeCrc(data, CRC_TABLE);
  }

  static int computeCrc(byte[] data, int[] table) {
    int crc = -1;
    byte[] bytes = data;
    int length = data.length;

    for(int i = 0; i < length; ++i) {
      // Each input byte is bit-reversed before it enters the top of an MSB-first register.
      // Combined with the final reverseInt, this gives the bit-reflected form of the CRC. The
      // register starts at -1 and the result is complemented.
      int top = crc ^ reverseByte(bytes[i]) << 24;
      crc = table[top >> 24 & 255] ^ top << 8;
    }

    return ~reverseInt(crc);
  }

  static byte reverseByte(byte value) {
    byte reversed = 0;

    for(int bit = 0; bit < 8; ++bit) {
      if((value & 1 << bit) != 0) {
        // 128 >>> bit moves bit 0 to bit 7, bit 1 to bit 6 and so on. For example, 0x03 becomes
        // 0xC0.
        reversed = (byte) (reversed | 128 >>> bit);
      }
    }

    return reversed;
  }

  static int reverseInt(int value) {
    int reversed = 0;

    for(int bit = 0; bit < 32; ++bit) {
      if((value & 1 << bit) != 0) {
        reversed |= Integer.MIN_VALUE >>> bit;
      }
    }

    return reversed;
  }

  public static void writeChecksum(File file, ArchiveHeader header) throws IOException {
    try (RandomAccessFile raf = new RandomAccessFile(file, FILE_MODE)) {
      raf.seek(0L);
      // The last 4 of totalSize bytes hold the checksum, so only the bytes before them are read
      // and covered by it.
      byte[] contents = new byte[header.totalSize - CHECK_LEN];
      raf.read(contents);
      raf.seek(0L);
      byte[] headerBytes = header.toBytes();

      // The new header overwrites the first 48 bytes before the CRC is computed, so the checksum
      // covers the header being written, not the one that was on disk.
      for(int i = 0; i < headerBytes.length; ++i) {
        contents[i] = headerBytes[i];
      }

      raf.write(contents);
      int checksum = crc32(contents);
      // The checksum is written most significant byte first. writeByte keeps only the low 8 bits
      // of each shifted value.
      raf.writeByte(checksum >> 24);
      raf.writeByte(checksum >> 16);
      raf.writeByte(checksum >> 8);
      raf.writeByte(checksum >> 0);
    }

  }
}
