/*
 * Presents a byte range of a file as a cached resource. The range supplies the size and content
 * length, and the file together with the range decides whether the source exists. Existence is
 * computed when the source is constructed, and recomputed only when exists is called with refresh
 * set. When isAvailable reports true, reading goes through a FileSegmentSource built on this
 * object; otherwise an empty entry is returned.
 */
package app.image;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import annotations2.TypeUseAnnotation;
import unnamed.Change;
import unnamed.Range2;

public class FileSource extends Resource {

    protected @TypeUseAnnotation Range2 attributes;
    protected @TypeUseAnnotation File file;
    @TypeUseAnnotation Change locator;
    private boolean cachedExists;
    private static final String label;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0: mask = 75; break;
                case 1: mask = 107; break;
                case 2: mask = 11; break;
                case 3: mask = 112; break;
                case 4: mask = 46; break;
                case 5: mask = 69; break;
                default: mask = 2; break;
            }
            chars[index] ^= 3 ^ mask;
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }

    /**
     * Each argument must be non-null, or requireNonNull throws NullPointerException. The fields
     * are assigned before exists(true) because that check reads file and attributes.
     */
    FileSource(ResourceCache cache, @TypeUseAnnotation File file, @TypeUseAnnotation Range2 range, @TypeUseAnnotation Change offset) {
        super(cache);
        this.attributes = Objects.requireNonNull(range);
        this.file = Objects.requireNonNull(file);
        this.locator = Objects.requireNonNull(offset);
        this.cachedExists = exists(true);
    }

    @Override @TypeUseAnnotation
    public Change getMetadata() {
        return locator;
    }

    @Override
    public String getName() {
        return file.toString();
    }

    @Override
    public StorageType getType() {
        return StorageType.FILE;
    }

    @Override
    protected StreamSource createEntry() throws IOException {
        return !isAvailable() ? StreamFactory.newEmptyEntry()
                : new FileSegmentSource(this);
    }

    @Override
    public long getSize(boolean update) {
        return attributes.getLength();
    }

    @Override
    public long getContentLength() {
        return attributes.getLength();
    }

    @Override
    protected <G> boolean isSameAs(Holder<G> other) {
        // Two sources match only when file, locator and range are all equal. Any other holder type
        // never matches.
        if (other instanceof FileSource) {
            FileSource f = (FileSource) other;
            return file.equals(f.file) && locator.equals(f.locator) && attributes.equals(f.attributes);
        }
        return false;
    }

    @Override
    public String toString() {
        final String str = super.toString();
        final long min = attributes.getMin(), max = attributes.getMax();
        return str + label + min + "" + max + "";
    }

    @Override
    public boolean exists(boolean refresh) {
        // The file must be at least as long as the range's upper bound, so a range ending at 4096
        // needs a file of 4096 bytes or more.
        if (refresh) cachedExists = file.exists() && file.length() >= attributes.getMax();
        return cachedExists;
    }

    @Override
    public Entries<Path> getEntries() {
        return new ProgressForwarder<>(LocationType.GENERIC, file.toPath(), attributes, locator);
    }

}
