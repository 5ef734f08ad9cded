/*
 * A non-streaming cache source keyed directly by file-system paths. fetchAsync throws
 * InvalidKeyException2 synchronously for a path that does not exist. Otherwise it returns a future
 * that is already completed with an opened stream, or one that has failed with the IOException
 * raised while opening.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public class PathLoader implements CacheSource<Path> {

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public Class<Path> keyType() {
        return Path.class;
    }

    @Override
    public boolean isAllowed(@TypeUseAnnotation Path path) {
        // This is a point-in-time test, and the file can disappear before it is opened; the catch
        // below covers that case.
        return path.toFile().exists();
    }

    @Override
    public String describeKey(@TypeUseAnnotation Path path) {
        String pathText = path.toString();
        // Table entry 1 is prefixed to the path text.
        return strings[1] + pathText;
    }

    @Override
    public CompletableFuture<InputStream> fetchAsync(@TypeUseAnnotation Path path) throws
            InvalidKeyException2 {
        if (!this.isAllowed(path))
            throw new InvalidKeyException2(strings[0], this, path);
        try {
            // The stream is opened on the calling thread, so no asynchronous work runs; the caller
            // must close it.
            return CompletableFuture.completedFuture(Files.newInputStream(path));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private static final String[] strings;

    static {
        // decodes the obfuscated string table
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\f';
        int offset = -1;
        int[] mask = {45, 61, 35, 118, 100, 68, 114};
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with 109 ^ mask[index % 7], and the mask repeats every seven
                // characters.
                chars[index] = (char) (chars[index] ^ (109 ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                // The char after each chunk gives the next chunk's length; reaching the end of the
                // packed text ends the loop.
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
