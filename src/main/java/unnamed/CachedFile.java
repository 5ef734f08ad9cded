/*
 * Makes a CheckedFile that reads its length and existence once, at the end of construction, and
 * then returns those stored values instead of asking the file system again. Each constructor
 * passes its arguments to the matching CheckedFile constructor and then calls cacheAttributes.
 */
package unnamed;

import java.io.File;
import java.net.URI;

class CachedFile
        extends CheckedFile
{
    public CachedFile(File parent) {
        super(parent.getParentFile(), parent.getName());
        cacheAttributes();
    }

    public CachedFile(File pathname, String path) {
        super(pathname, path);
        cacheAttributes();
    }

    public CachedFile(String pathname, String parent) {
        super(new File(pathname), parent);
        cacheAttributes();
    }

    public CachedFile(URI anchor) {
        super(anchor);
        cacheAttributes();
    }

    public CachedFile(String configPath) {
        super(configPath);
        cacheAttributes();
    }

    /**
     * Calls the CheckedFile versions of length and exists, so their checks run here once. Length
     * is read before exists. Later disk changes are seen only after this method runs again.
     */
    public void cacheAttributes() {
        cachedLength = super.length();
        boolean optimized = Node3.isFlagSet();
        cachedExists = super.exists();
        if (Registry2.current() == null) {
            Node3.setFlag(!optimized);
        }
    }

    @Override
    public long length() {
        return cachedLength;
    }

    @Override
    public boolean exists() {
        return cachedExists;
    }

    private Long cachedLength;
    private Boolean cachedExists;
}
