package app.image;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import annotations2.TypeUseMarker;
import unnamed.Log;
import unnamed.Metadata;

class FileSegmentSource implements StreamSource {
    final FileSourceInfo owner;
    private static final String[] strings;

    // Decodes the packed string table; every segment is preceded by its length
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '.';
        int pos = -1;
        while (true) {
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

    FileSegmentSource(final FileSourceInfo owner) {
        this.owner = owner;
    }

    @TypeUseMarker
    @Override
    public InputStream openData() {
        try (FileInputStream input = new FileInputStream(owner.file)) {
            long offset = input.skip(owner.range.getOffset());
            if (offset != owner.range.getOffset()) {
                throw new Exception(String.format(strings[0],
                        owner.range.getOffset(), offset, owner.file));
            }
            byte[] data = new byte[(int) owner.range.getLength()];
            long written = input.read(data);
            if (written != owner.range.getLength()) {
                throw new Exception(String.format(strings[1], owner.range.getOffset(), owner.range.getLength(), written, owner.file));
            }
            return new ByteArrayInputStream(data);
        } catch (final Exception E) {
            Log.LOG.error(Log.getStackTrace(E));
            return null;
        }
    }

    @Override
    public Metadata getMetadata() {
        return owner.metadata;
    }
}
