package app.image;

import annotations2.TypeUseAnnotation;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import unnamed.Log;
import unnamed.Change;

public abstract class Resource extends Holder<StreamSource> {

    public static boolean isInWorkingDirectory()  {
        var sb = new StringBuilder(STRINGS[6]);
        // the success path logs its own closing message
        String exitMessage = STRINGS[5];
        try {
            Optional<Path> path = Optional.ofNullable(Paths.get("")).map(Path::toAbsolutePath).map(Path::normalize);
            var wdir = path.map(Path::toString).orElse(STRINGS[1]);

            sb.append(STRINGS[0] + wdir);

            Optional<String> filename = path.map(Path::getFileName).map(Path::toString);
            String fname = filename.orElse(STRINGS[2]);
            sb.append(STRINGS[3] + fname);

            Boolean equals = filename.map(STRINGS[10]::equals).orElse(false);

            boolean inWorkingDirectory = Boolean.TRUE.equals(equals);
            String result = inWorkingDirectory ? STRINGS[8] : STRINGS[4];
            sb.append(STRINGS[9] + result);
            exitMessage = STRINGS[11];
            return inWorkingDirectory;
        } catch (Exception e) {
            Log.LOG.error(STRINGS[7], e.getMessage());
        } finally {
            Log.LOG.debug(exitMessage);
            Log.LOG.debug(sb.toString());
        }
        return false;
    }

    public static <K> InputStream openStream(Factory<K> factory, K data) throws IOException {
        var info = new Entries<>(factory, data);
        var holder = factory.create(ResourceCache.defaultManager, info.getValue());
        return holder.getValue().openStream();
    }

    @Override
    public abstract Entries<? extends Object> getEntries();

    @Override
    public Resource filter(Binder2<? super StreamSource> filter) {
        return (Resource) super.filter(filter);
    }


    protected Resource(@TypeUseAnnotation ResourceCache loader) {
        super(StreamSource.class, loader);
    }

    public abstract Change getMetadata();

    public abstract String getName();

    public abstract StorageType getType();

    /**
     * Creates the source the resource's data is read from.
     */
    protected abstract StreamSource createEntry() throws IOException;

    /**
     * Size of the resource's data in bytes, -1 when unknown.
     */
    public abstract long getSize(boolean refresh);

    /**
     * Length of the resource's content in bytes, -1 when unknown.
     */
    public long getContentLength() {
        return -1;
    }

    /**
     * Whether the resource is a file on this machine.
     */
    boolean isLocal() {
        return false;
    }

    @Override
    protected final StreamSource loadImage() throws IOException {
        return createEntry();
    }

    @Override
    public Entries<? extends Object> getSource() {
        return getEntries();
    }

    @Override
    public StorageType getStorageType() {
        return getType();
    }

    @Override
    public long estimateSize(boolean fast) {
        return getSize(!fast);
    }

    private static final String[] STRINGS;

    // decodes the string table
    static {
        String[] strings = new String[12];
        int count = 0;
        String str = "";
        int length = str.length();
        char size = '\n';
        int pos = -1;
        int seed = 75;
        boolean lastPart = false;
        if (str.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            pos++;
            char[] chars = str.substring(pos, pos + size).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            pos += size;
            if (pos < length) {
                size = str.charAt(pos);
            } else if (!lastPart) {
                // the table continues in a second block with its own seed
                str = "";
                length = str.length();
                size = '\u0003';
                pos = -1;
                seed = 4;
                lastPart = true;
            } else {
                break;
            }
        }
        STRINGS = strings;
    }

}
