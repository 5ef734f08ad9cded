/*
 * Holds a record payload read from a ByteBuffer: one flags byte followed by size minus 3 bytes of
 * data.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.file.Path;

class RecordPayload {
  public RecordPayload(ByteBuffer buffer, short size) {
    // size counts 3 bytes beyond the payload, so sizes below 3 are rejected. For example, size 10
    // reads one flags byte and 7 payload bytes.
    if(size < 3) {
      throw new IllegalStateException(MESSAGE);
    } else {
      // Masking keeps flags in 0..255; getFlags casts it back to a signed byte.
      this.flags = buffer.get() & 0xff;
      this.payload = new byte[size - 3];
      buffer.get(this.getPayload());
    }
  }

  public static void writeTo(ByteBuffer buffer, Path path) {
  }

  public byte[] getPayload() {
    return this.payload;
  }

  public byte getFlags() {
    return (byte)this.flags;
  }

  public short getSize() {
    // Reverses the constructor's subtraction, so this returns the size that was passed in.
    return (short)(this.payload.length + 3);
  }

  private final byte[] payload;

  private int flags;

  private static final String MESSAGE = decode("");

  // Strings are stored XOR-masked; this restores them.
  private static String decode(String encoded) {
    int[] mask = {24, 71, 61, 108, 27, 23, 4};
    if (encoded.isEmpty()) return "";
    char[] chars = encoded.toCharArray();
    int i = 0;
    do {
      chars[i] = (char) (chars[i] ^ (5 ^ mask[i % 7]));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
