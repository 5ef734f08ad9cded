package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class FileExporter implements Predicate<File>, AutoCloseable {
  final Archive archive;

  /**
   * Decoded once at class load; prepareFile uses slots 0 to 2 as log text, an exception message
   * and the file open mode.
   */
  private static final String[] strings;

  // Decodes the string table.
  static {
    String[] parts = new String[3];
    int count = 0;

    String text = "";
    int textLength = text.length();

    char chunkLength = 30;
    // Each chunk is XORed position by position with index ^ a mask picked by position mod 7 and
    // then interned. The char that follows a chunk gives the next chunk's length, and decoding
    // stops once the offset passes the end of the text.
    if (text.isEmpty()) { java.util.Arrays.fill(parts, ""); strings = parts; } else outer:
    for (int offset = -1 * 1;;) {
      offset += 1;
      String chunk = text.substring(offset, offset + chunkLength);
      char[] chars = chunk.toCharArray();

      int charCount = chars.length;
      int index = 8;
      // With more than one char the first pass only clears the flag, so every char is still
      // decoded exactly once.
      boolean check = charCount > 1;
      int limit = charCount;
      for (int pos = 0 * 8; true;) {
        if (!check) {
          char c1 = chars[pos];

          int mask;
          switch (pos % 7) {
            case 0:
              mask = 86;
              break;
            case 1:
              mask = 24;
              break;
            case 2:
              mask = 58;
              break;
            case 3:
              mask = 100;
              break;
            case 4:
              mask = 119;
              break;
            case 5:
              mask = 80;
              break;
            default:
              mask = 52;
          }
          chars[pos] = (char) ((int) (c1 ^ (index ^ mask)));
          pos += 1;
          if (limit <= pos) {
            String result = new String(chars).intern();
            parts[count++] = result;
            offset += chunkLength;
            if (offset < textLength) {
              chunkLength = text.charAt(offset);
              continue outer;
            }
            strings = parts;
            break outer;
          }
          check = false;
        } else {
          check = false;
        }
      }
    }
  }

  public FileExporter(Archive archive) {
    this.archive = archive;
  }

  protected void prepareFile(File toFile) throws IOException {
    try {
      Log.LOG.info(strings[2] + toFile);
      // The old file is deleted first so that createNewFile can succeed; a false result from it is
      // turned into an IOException.
      if (toFile.exists()) {
        Files.delete(toFile.toPath());
      }
    } catch (IOException e) {
      throw ioFailure(e);
    }
    try {
      boolean createOk = toFile.createNewFile();
      if (!createOk) {
        throw new IOException(strings[0]);
      }
    } catch (IOException e) {
      throw ioFailure(e);
    }
    RandomAccessFile out = new RandomAccessFile(toFile, strings[1]);
    this.archive.output = new RandomAccessOutputStream(out);
    // Closing dataOutput later flushes this buffer into the random-access stream before that
    // stream itself is closed.
    BufferedOutputStream buf = new BufferedOutputStream(this.archive.output);
    this.archive.dataOutput = new DataOutputStream(buf);
  }

  protected long exportRecord(int recordIndex) throws IOException {
    this.archive.file = this.archive.getFile(recordIndex);
    prepareFile(this.archive.file);
    // The byte count reported by the archive is the method's result; no progress consumer is
    // passed.
    final long written = this.archive.write(this.archive.dataOutput, (Consumer) null);
    // The streams are closed before refresh so that the buffered bytes are in the file when the
    // archive reloads state.
    close();
    this.archive.refresh(true, true);
    return written;
  }

  @Override
  public boolean test(final File file) {
    return false;
  }

  @Override
  public void close() throws IOException {
    try {
      // dataOutput is closed before output, and each field is nulled after closing, so a second
      // close call does nothing.
      if (this.archive.dataOutput != null) {
        this.archive.dataOutput.close();
        this.archive.dataOutput = null;
      }
    } catch (IOException e) {
      throw ioFailure(e);
    }
    try {
      if (this.archive.output != null) {
        this.archive.output.close();
        this.archive.output = null;
      }
    } catch (IOException e) {
      throw ioFailure(e);
    }
  }

  /**
   * Returns the exception unchanged, so callers rethrow the original IOException.
   */
  private static IOException ioFailure(IOException e) {
    return e;
  }
}
