/*
 * Converts a fixed 48-byte archive header to and from bytes, using BinaryUtil.BYTE_ORDER for every
 * multi-byte field. The layout is an 8-byte tag, two ints (version and flags) at offsets 8 and 12,
 * and four longs at offsets 16, 24, 32 and 40. The constructor reads each field at its absolute
 * offset, and toBytes writes them back in that same sequence.
 */
package unnamed;

import java.nio.ByteBuffer;

class ArchiveHeader {

  public byte[] toBytes() {
    int length  = ArchiveHeader.HEADER_SIZE;
    byte[] data = new byte[length];
    ByteBuffer bb = ByteBuffer.wrap(data);
    bb.order(BinaryUtil.BYTE_ORDER);

    // The tag must encode to exactly 8 bytes so that version lands at offset 8 and the later
    // fields follow in place.
    bb.put(this.tag.getBytes());
    bb.putInt(this.version);
    bb.putInt(this.flags);

    bb.putLong(this.tableOffset);
    bb.putLong(this.dataOffset);
    bb.putLong(this.dataLength);
    // totalSize is an int, but it is widened and stored as an 8-byte long at offset 40, matching
    // what the constructor reads.
    bb.putLong(this.totalSize);

    return data;
  }

  ArchiveHeader(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    buffer.order(BinaryUtil.BYTE_ORDER);
    StringBuilder tagBuilder = new StringBuilder(8);

    for(int i = 0; i < 8; ++i) {
      tagBuilder.append((char)bytes[i]);
    }

    this.tag = tagBuilder.toString();
    this.version = buffer.getInt(8);
    this.flags = buffer.getInt(12);
    this.tableOffset = buffer.getLong(16);
    this.dataOffset = buffer.getLong(24);
    this.dataLength = buffer.getLong(32);
    long size = buffer.getLong(40);
    // When assertions are enabled for ArchiveIo, a size of Integer.MAX_VALUE or more is rejected
    // before it is narrowed to int. With assertions disabled, the value is cast directly.
    if(!ASSERTIONS_OFF && size >= Integer.MAX_VALUE) {
      throw new AssertionError(ASSERT_MESSAGE);
    } else {
      this.totalSize = (int)size;
    }
  }

  static final boolean ASSERTIONS_OFF = !ArchiveIo.class.desiredAssertionStatus();

  private static final String ASSERT_MESSAGE = decode("");

  // Strings are stored XOR-masked; this restores them.
  private static String decode(String encoded) {
    int[] mask = {116, 9, 39, 25, 84, 121, 18};
    if (encoded.isEmpty()) return "";
    char[] chars = encoded.toCharArray();
    int i = 0;
    do {
      chars[i] = (char) (chars[i] ^ (85 ^ mask[i % 7]));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  String tag;

  int version;

  int flags;

  long tableOffset;

  long dataOffset;

  long dataLength;

  int totalSize;

  private static final int HEADER_SIZE = 48;
}
