/*
 * Wraps a data stream whose leading int has been checked against an expected magic number. The
 * constructor reads that int immediately and rejects the stream with IllegalArgumentException,
 * naming the path, when the value differs or cannot be read. On success the stream is kept
 * positioned just past the four header bytes. Through Versioned, the magic number doubles as the
 * revision, and getData returns the stream for further reading.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

record ValidatedInput(int magic, @TypeUseAnnotation CountingDataInputStream stream, Path path) implements Versioned {
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = ' ';
        int position = -1;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask = switch (index % 7) {
                    case 0 -> 49;
                    case 1 -> 65;
                    case 2 -> 25;
                    case 3 -> 69;
                    case 4 -> 1;
                    case 5 -> 43;
                    default -> 11;
                };
                chars[index] = (char) (chars[index] ^ (5 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        STRINGS = decoded;
    }

    public ValidatedInput(int magic, @TypeUseAnnotation CountingDataInputStream stream, Path path) {
        // Sampled before the header is read; a result of 0 later installs a four-element Registry2
        // array as the current registry.
        int state = RuntimeState.check();
        try {
            // A null stream fails here with NullPointerException rather than
            // IllegalArgumentException, and readInt consumes four bytes even when the value does
            // not match.
            if (Objects.requireNonNull(stream, "").readInt() != magic) {
                // This exception is not an IOException, so the catch below lets it pass through
                // unchanged.
                throw new IllegalArgumentException(STRINGS[0] + path.toString());
            }
        }
        catch (IOException io) {
            // Reaching the end of the stream before four bytes are read, or any other read
            // failure, is reported as bad input rather than as an I/O error.
            throw new IllegalArgumentException(STRINGS[1] + path.toString());
        }
        this.magic = magic;
        this.stream = stream;
        this.path = path;
        if (state == 0) {
            Registry2.setCurrent(new Registry2[4]);
        }
    }

    /** The format revision of the stream: its magic number. */
    @Override
    public int getRevision() {
        return magic;
    }

    @Override
    public @TypeUseAnnotation CountingDataInputStream getData() {
        // Callers continue reading after the validated header, because the constructor has already
        // consumed it.
        return stream;
    }
}
