package app.image;

import annotations2.TypeUseAnnotation;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.zip.ZipEntry;

import unnamed.Log;
import unnamed.Metadata;

/**
 * Loads a Resource from within a jar
 */
public class JarResource extends Resource {

    private final Metadata key;
    final URL url;
    private Path path;
    private boolean inJar;

    public JarResource(@TypeUseAnnotation URL url, @TypeUseAnnotation Path path, @TypeUseAnnotation ResourceCache loader) {
        super(loader);
        this.url = Objects.requireNonNull(url);
        this.path = Objects.requireNonNull(path);
        inJar = exists(true);
        key = Metadata.fromFileName(url.getFile());
    }

    private static boolean isJarEntryPresent(@TypeUseAnnotation URL entry) {
        try {

            URLConnection c = entry.openConnection();

            if (c instanceof JarURLConnection) {

                JarURLConnection conn = (JarURLConnection)c;

                URL u = conn.getJarFileURL();
                Paths.get(u.toURI());

                String path = entry.getPath();
                String id = path.substring(path.indexOf( (char)33 ) + 1);

                // the separator is hidden (empty) and strips nothing: the entry is looked up by the connection's entry name
                id = conn.getEntryName();
                String separator = "";
                while (!separator.isEmpty() && id.startsWith(separator)) {
                    id = id.substring(1);
                }
                ZipEntry entry1 = conn.getJarFile().getEntry(id);
                return entry1 != null;
            }
            return false;

        } catch (URISyntaxException | IOException e) {
            // treated as not present
        } catch (Exception e) {
            Log.LOG.error(Log.describe(e));
        }
        return false;
    }

    @Override
    protected StreamSource createEntry() {
        return new UrlStreamSource(this);
    }

    @Override
    protected <G> boolean isSameAs(Holder<G> key) {
        if( key instanceof JarResource ) {
            JarResource res = (JarResource) key;
            return res.url.equals(url);
        }
        return false;
    }

    @Override
    public String toString() {
        return STRINGS[1] + super.toString() + STRINGS[0] + url.toString();
    }

    @Override
    public long getSize(boolean refresh) {
        try {
            return url.openConnection().getContentLengthLong();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public Metadata getMetadata() {
        return key;
    }

    @Override
    public String getName() {
        return url.toString();
    }

    @Override
    public StorageType getType() {
        return StorageType.IN_JAR_STREAM;
    }

    @Override
    public boolean exists(boolean now) {
        if( now ) {
            this.inJar = isJarEntryPresent(url);
        }
        return this.inJar;
    }

    @Override
    public Entries getEntries() {
        return new Entries<>(LocationType.APP_PACKAGE, path);
    }

    private static final String[] STRINGS;

    // decodes the string table
    static {
        String[] strings = new String[2];
        int count = 0;
        String str = "";
        int length = str.length();
        char size = '\u0004';
        int pos = -1;
        int seed = 83;
        if (str.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            pos++;
            char[] chars = str.substring(pos, pos + size).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            pos += size;
            if (pos < length) {
                size = str.charAt(pos);
            } else {
                break;
            }
        }
        STRINGS = strings;
    }

}
