/*
 * Serves one byte range of the owner's file as an in-memory stream: openData skips to the range's
 * minimum offset, reads exactly its length into a byte array and wraps that array. The owner
 * supplies the file, the range attributes and the locator handed back as metadata. The two
 * failure-message formats come from a table decoded once at class load. Any failure is logged and
 * yields null instead of a stream.
 */
package app.image;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import annotations2.TypeUseMarker;
import unnamed.Log;
import unnamed.Change;

class FileSegmentSource implements StreamSource {
    final FileSource owner;
    private static final String[] strings;

    // Decodes the packed string table; every segment is preceded by its length
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '.';
        int pos = -1;
        // Each segment is XOR-decoded with key 53 combined with a mask that cycles every seven
        // characters; the char after a segment gives the next segment's length.
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (53 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(pos);
        }
        strings = decoded;
    }

    FileSegmentSource(final FileSource owner) {
        this.owner = owner;
    }

    @TypeUseMarker
    @Override
    public InputStream openData() {
        try (FileInputStream input = new FileInputStream(owner.file)) {
            // skip may move fewer bytes than asked, so the returned count is compared with the
            // requested offset.
            long offset = input.skip(owner.attributes.getMin());
            if (offset != owner.attributes.getMin()) {
                throw new Exception(String.format(strings[0],
                        owner.attributes.getMin(), offset, owner.file));
            }
            byte[] data = new byte[(int) owner.attributes.getLength()];
            // A single read may return fewer bytes than requested, or -1 at end of file; any
            // shortfall is reported rather than retried.
            long written = input.read(data);
            if (written != owner.attributes.getLength()) {
                throw new Exception(String.format(strings[1], owner.attributes.getMin(), owner.attributes.getLength(), written, owner.file));
            }
            return new ByteArrayInputStream(data);
        } catch (final Exception E) {
            Log.LOG.error(Log.getStackTrace(E));
            return null;
        }
    }

    @Override
    public Change getMetadata() {
        return owner.locator;
    }
}
