/*
 * Serves image streams from a container's directory, keyed by display mode. The constructor wraps
 * a PathLoader through mapKeys with resolveSourcePath, so fetchAsync first checks that a file
 * exists for the mode and then hands the read to that path loader. File lookup resolves the
 * container's relative path for the mode and tries candidate image types in order: JPG types for
 * COLOR and GRAY, PNG types for DEPTH. Messages and key descriptions are built from a static
 * string table that the class initializer fills.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

public class ImageFileLoader implements CacheSource<DisplayMode2> {

    /**
     * Supplies the directory, the per-mode relative paths and the settings; the constructor
     * rejects null, using table entry 0 as the message.
     */
    private final @TypeUseAnnotation Container2 container;
    private final CacheSource<DisplayMode2> loader;

    public ImageFileLoader(@TypeUseAnnotation Container2 container) {
        this.container = Objects.requireNonNull(container, strings[0]);
        // Each mode key becomes the first existing probed file, or else the unprobed default path,
        // before the path loader sees it.
        this.loader = new PathLoader().mapKeys(this::resolveSourcePath, DisplayMode2.class);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public Class<DisplayMode2> keyType() {
        return DisplayMode2.class;
    }

    @TypeUseAnnotation
    protected Attribute getSettings() {
        return this.container.getSettings();
    }

    @TypeUseAnnotation
    private Path resolveDefaultPath(DisplayMode2 displayMode) {
        return resolvePath(this.container, displayMode);
    }

    /**
     * The fallback means the mapped loader always receives a path, even when no candidate file
     * exists, and its own existence check then decides.
     */
    private Path resolveSourcePath(DisplayMode2 displayMode) {
        File file = findFile(this.container, displayMode);
        if (file == null)
            return this.resolveDefaultPath(displayMode);
        return file.toPath();
    }

    @Override
    public @TypeUseAnnotation String describeKey(@TypeUseAnnotation DisplayMode2 displayMode) {
        String modeText = String.valueOf(displayMode);
        String sourceText = loader.describeKey(displayMode);
        // Puts the mode text and the wrapped loader's description of the same key between table
        // entries 4 and 1.
        return strings[4] + modeText + strings[1] + sourceText;
    }

    @Override
    public boolean isAllowed(DisplayMode2 displayMode) {
        // A mode is allowed only when probing finds an existing file, so each call touches the
        // file system again.
        return findFile(this.container, displayMode) != null;
    }

    @Override
    public CompletableFuture<InputStream> fetchAsync(DisplayMode2 displayMode) throws
            InvalidKeyException2 {
        // Checked before delegating, so an unknown mode fails synchronously with the settings
        // name, the mode and the expected default path rather than as a failed future.
        if (!this.isAllowed(displayMode)) {
            String msg = CollectionUtil.format(
                    strings[3],
                    this.getSettings().getName(), displayMode, resolveDefaultPath(displayMode));
            throw new InvalidKeyException2(msg, this, displayMode);
        }
        return loader.fetchAsync(displayMode);
    }

    protected @TypeUseAnnotation InputStream openFileStream(DisplayMode2 displayMode) throws
            InvalidKeyException2, IOException {
        // A synchronous counterpart to fetchAsync that opens the probed file directly, using table
        // entry 2 instead of 3; the caller owns and must close the returned stream.
        File file = findFile(this.container, displayMode);
        if (file == null) {
            String msg = CollectionUtil.format(
                    strings[2],
                    this.getSettings().getName(), displayMode, resolveDefaultPath(displayMode));
            throw new InvalidKeyException2(msg, this, displayMode);
        }
        return Files.newInputStream(file.toPath());
    }

    protected static @TypeUseMarker Path resolveFor(
            @TypeUseAnnotation Attribute attribute,
            @TypeUseAnnotation DisplayMode2 displayMode) {
        // Returns null when the attribute has no container, so callers must handle a null path.
        if (!attribute.hasContainer())
            return null;
        return resolvePath(attribute.getContainer(), displayMode);
    }

    protected static @TypeUseAnnotation Path resolvePath(@TypeUseAnnotation Container2
                                                    container, @TypeUseAnnotation DisplayMode2 displayMode) {
        // Path.resolve replaces the directory entirely when relativePath is absolute, and returns
        // the directory itself when it is empty.
        String relativePath = container.relativePath(displayMode);
        return container.getDirectory().resolve(relativePath);
    }

    protected static @TypeUseMarker File findFile(Container2 container, DisplayMode2 displayMode) {
        Path path = resolvePath(container, displayMode);
        if (path == null)
            return null;
        ImageFormat[] formats = imageTypesFor(displayMode);
        return probeFile(path, formats);
    }

    /**
     * Any format other than COLOR, GRAY or DEPTH throws IllegalArgumentException, which propagates
     * out of findFile, isAllowed and fetchAsync.
     */
    private static ImageFormat[] imageTypesFor(DisplayMode2 displayMode) {
        switch (displayMode.getFormat()) {
            case COLOR, GRAY -> {
                return ImageFormat.JPG_IMAGE_TYPES;
            }
            case DEPTH -> {
                return ImageFormat.PNG_IMAGE_TYPES;
            }
            default -> throw new IllegalArgumentException();
        }
    }

    /**
     * Tries the formats in array order and returns the first resolved file that exists, so the
     * array order sets priority; returns null when none exists.
     */
    private static File probeFile(Path path, ImageFormat[] formats) {
        boolean firstUnchecked = AbstractCache.isDebug();
        int count = formats.length;
        // when isDebug() is set, the first entry is tried before the bounds check
        for (int index = 0; firstUnchecked | (index < count); index++) {
            File file = formats[index].resolve(path, false).toFile();
            if (file.exists())
                return file;
            firstUnchecked = false;
        }
        return null;
    }

    /**
     * Entry 0 is the null-container message, 1 the describeKey separator, 2 and 3 the
     * openFileStream and fetchAsync message templates, and 4 the describeKey prefix.
     */
    private static final String[] strings;

    static {
        // decodes the obfuscated string table, stored in two parts with different keys
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '6';
        int offset = -1;
        int key = 109;
        boolean lastPart = false;
        int[] mask = {123, 32, 87, 40, 105, 67, 12};
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with key ^ mask[index % 7], so the mask repeats every seven
                // characters and the key differs between the two parts.
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The char after each chunk gives the next chunk's length, and the offset++ at the top
            // of the loop skips past it.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            // When the first part runs out, the second part is loaded with its own start length
            // and key, and lastPart stops the loop once that part is read.
            packed = "";
            packedLength = packed.length();
            chunkLength = '3';
            offset = -1;
            key = 79;
            lastPart = true;
        }
        strings = decoded;
    }
}
