/*
 * Parses a fixed record header from a ByteBuffer, reading fields in sequence from the buffer's
 * current position, which advances past them. It first checks a leading int against MAGIC and a
 * signature against SIGNATURE. It then reads counts, three dates, sizes, an entry type and a
 * version, and finally requires three reserved fields to be zero. Error texts come from MESSAGES,
 * which is filled at class load.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

class RecordHeader {

  RecordHeader(ByteBuffer buffer) throws IOException {
    int headerSize = buffer.getInt();
    if(headerSize != MAGIC) {
      throw new IOException(MESSAGES[2]);
    } else {
      byte[] signature = BufferUtil.readSignature(buffer);
      if(!Arrays.equals(signature, SIGNATURE)) {
        String actual = BufferUtil.formatSignature(signature);
        String expected = BufferUtil.formatSignature(SIGNATURE);
        throw new IOException(MESSAGES[1] + actual + MESSAGES[0] + expected);
      } else {
        this.count = buffer.getInt();
        this.revision = buffer.getInt();
        this.createdAt = BufferUtil.readDate(buffer);
        // The dates are stored in the order created, expires, updated. Reordering these reads
        // would assign them to the wrong fields.
        this.expiresAt = BufferUtil.readDate(buffer);
        this.updatedAt = BufferUtil.readDate(buffer);
        this.entryCount = buffer.getInt();
        this.blockSize = buffer.getInt();
        this.kind = EntryType.fromValue(buffer.getInt());
        this.formatVersion = buffer.getShort();
        short reserved1 = buffer.getShort();
        int reserved2 = buffer.getInt();
        int reserved3 = buffer.getInt();
        // Nonzero reserved values raise IllegalStateException, whereas bad magic or a bad
        // signature raise IOException.
        if(reserved1 != 0 || reserved2 != 0 || reserved3 != 0) {
          throw new IllegalStateException(MESSAGES[3]);
        }
      }
    }
  }

  Date getCreatedAt() {
    return this.createdAt;
  }

  Date getExpiresAt() {
    return this.expiresAt;
  }

  public boolean accepts(TagMatcher matcher) {
    // Only count is offered to the matcher; none of the other parsed fields take part.
    return matcher.matches(this.count);
  }

  static final byte[] SIGNATURE = BufferUtil.makeSignature(136193, (short)0, (short)0, -4611686018427387834L);

  private static final String[] MESSAGES = unpackMessages();

  private static String[] unpackMessages() {
    String[] messages = new String[4];
    // The first call fills from index 0 and returns the index where the second call continues.
    int count = unpack("", 12, 105, messages, 0);
    unpack("", 17, 50, messages, count);
    return messages;
  }

  // Splits a packed string into length-prefixed parts, decodes each into the array
  // starting at index, and returns the index after the last stored part.
  private static int unpack(String packed, int firstLength, int key, String[] into, int index) {
    // Example: packed "abc", then a char with code 2, then "de", with firstLength 3. This stores
    // "abc" at index and "de" at index+1 (each after decoding) and returns index+2.
    if (packed.isEmpty()) { Arrays.fill(into, index, into.length, ""); return into.length; }
    int partLength = firstLength;
    int position = 0;
    while (true) {
      into[index++] = decode(packed.substring(position, position + partLength), key);
      position += partLength;
      if (position >= packed.length()) {
        return index;
      }
      // The character after each part holds the next part's length as its char code.
      partLength = packed.charAt(position);
      position++;
    }
  }

  // Strings are stored XOR-masked; this restores them.
  private static String decode(String encoded, int key) {
    int[] mask = {59, 125, 2, 87, 79, 63, 109};
    char[] chars = encoded.toCharArray();
    int i = 0;
    do {
      chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  private static final int MAGIC = 76;

  private int count;

  private int revision;

  private Date createdAt;

  private Date updatedAt;

  private Date expiresAt;

  int entryCount;

  int blockSize;

  private EntryType kind;

  private short formatVersion;
}
