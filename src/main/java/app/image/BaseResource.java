/*
 * Represents a resource backed by a local file, identified by a Path and by an Entries<Path>
 * source. Length comes from the file itself, while getSize always reports -1. Existence is cached
 * in a Boolean that exists(true) refreshes and invalidate clears. createEntry chooses a
 * file-backed stream or an empty one depending on availability. Two instances match when their
 * sources are equal, and toString builds its label from the STRINGS table decoded at class load.
 */
package app.image;

import annotations2.TypeUseAnnotation;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import unnamed.FileExtension;
import unnamed.Change;

/**
 * Abstraction of a base resource, representing a file.
 */
public class BaseResource extends Resource {

    private final Entries<Path> source;

    /**
     * Wraps the factory and info into a fresh Entries before delegating, so callers never build
     * the source themselves.
     */
    protected BaseResource(@TypeUseAnnotation Path path, @TypeUseAnnotation Factory<Path> factory, @TypeUseAnnotation Path info, ResourceCache prof) {
        this(path, new Entries<Path>(factory, info), prof);
    }

    BaseResource(@TypeUseAnnotation Path path, @TypeUseAnnotation Entries<Path> source, ResourceCache prof) {
        super(prof);
        // Both source and path are mandatory; requireNonNull throws NullPointerException with a
        // message taken from the string table.
        this.source = Objects.requireNonNull(source, STRINGS[1]);
        this.path = Objects.requireNonNull(path, STRINGS[5]);
    }

    protected final @TypeUseAnnotation Path path;

    @Override
    public StorageType getType() {
        return StorageType.FILE;
    }

    @Override
    boolean isLocal() {
        return true;
    }

    @Override
    public BaseResource filter(Binder2<? super StreamSource> filter) {
        return (BaseResource) super.filter(filter);
    }

    public Path getPath() {
        return path;
    }

    @Override
    public long getSize( boolean refresh ) {
        // The size is reported as unknown whatever refresh says, so callers needing the byte count
        // must use getContentLength.
        return -1;
    }

    @Override
    public long getContentLength() {
        // File.length yields 0 for a missing file, so a 0 here does not prove the file is empty.
        return path.toFile().length();
    }

    @Override
    public Change getMetadata() {
        return FileExtension.fromPath(path);
    }

    @Override
    public Entries<Path> getEntries() {
        return source;
    }

    /**
     * Null means existence has not been checked yet, or was cleared by invalidate.
     */
    private Boolean exists;

    @Override
    public synchronized void invalidate( boolean forced) {
        // Clearing the cache forces the next exists(false) to query the file system again.
        exists = null;
        super.invalidate(forced);
    }

    @Override
    public boolean exists( boolean refresh ) {
        if( refresh || exists == null ) {
            // For example, the first exists(false) checks the disk, and later calls reuse that
            // answer until refresh is true or invalidate runs.
            exists = path.toFile().exists();
        }
        return exists;
    }

    @Override
    protected synchronized StreamSource createEntry() throws IOException {
        // When the resource is unavailable, an empty entry is returned instead of throwing.
        if( isAvailable() ) {
            return new FileStreamSource(this);
        } else {
            return StreamFactory.newEmptyEntry();
        }
    }

    @Override
    protected <R> boolean isSameAs(Holder<R> key) {
        if( key instanceof BaseResource ) {
            BaseResource f = (BaseResource) key;
            // Matching compares the Entries sources rather than the path field, and any holder
            // that is not a BaseResource never matches.
            return source.equals(f.source);
        }
        return false;
    }

    @Override
    public String getName() {
        return path.toString();
    }

    @Override
    public String toString() {
        String str = STRINGS[0] + super.toString() + STRINGS[2] + source;
        // The prefix reflects the cached state: unchecked gets STRINGS[4], known missing gets
        // STRINGS[3], and existing gets no prefix.
        return exists == null ? STRINGS[4] + str : !exists ? STRINGS[3] + str : str;
    }

    static final private String[] STRINGS;

    // decodes the string table
    static {
        String[] strings = new String[6];
        int count = 0;
        String str = "";
        int length = str.length();
        char size = '\r';
        int pos = -1;
        int seed = 96;
        boolean lastPart = false;
        if (str.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            pos++;
            // Each chunk holds size characters and starts just after the character that gave its
            // length.
            char[] chars = str.substring(pos, pos + size).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                // Each character is XORed with seed ^ mask, with the mask cycling through seven
                // values by index mod 7.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // pos now points at the character holding the next chunk's length.
            pos += size;
            if (pos < length) {
                size = str.charAt(pos);
            } else if (!lastPart) {
                // the table continues in a second block with its own seed
                str = "";
                length = str.length();
                size = '\f';
                pos = -1;
                // The second block restarts at pos -1 with its own first chunk length and seed.
                seed = 52;
                lastPart = true;
            } else {
                break;
            }
        }
        STRINGS = strings;
    }

}
