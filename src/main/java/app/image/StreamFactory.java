/*
 * A deprecated placeholder resource that holds no data. It never exists, its size and content
 * length are 0, it is stored in RAM, it has no metadata and an empty name, and each request yields
 * a new EmptyStreamSource. newEmptyEntry is also used by BaseResource for files that are
 * unavailable. Equality is by identity only, and the shared EMPTY_SOURCE is built once the string
 * table has been decoded.
 */
package app.image;

import annotations2.TypeUseAnnotation;

import unnamed.Metadata;

@Deprecated
public class StreamFactory extends Resource {

    /**
     * Assigned at the end of the static initializer because its value is STRINGS[1], which must be
     * decoded first.
     */
    protected static final Entries<String> EMPTY_SOURCE;
    @TypeUseAnnotation private Object[] args;

    protected StreamFactory(ResourceCache loader, Object... args) {
        super(loader);
        this.args = args;
    }

    @Override
    protected StreamSource createEntry() {
        return StreamFactory.newEmptyEntry();
    }

    protected static StreamSource newEmptyEntry() {
        return new EmptyStreamSource();
    }

    @Override
    public boolean exists( boolean now ) {
        return false;
    }

    @Override
    protected <G> boolean isSameAs(Holder<G> key) {
        // Only the very same object matches, so two placeholders built with equal args are still
        // different.
        if( key == this ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public long getSize(boolean refresh) {
        return 0;
    }

    @Override
    public long getContentLength() {
        return 0;
    }

    @Override
    public String toString() {
        // String.valueOf on an Object[] gives the array's identity string, not its elements.
        String str = String.valueOf(args);
        return STRINGS[0] + str;
    }

    @Override
    public StorageType getType() {
        return StorageType.RAM;
    }

    @Override
    public Metadata getMetadata() {
        return Metadata.NONE;
    }

    @Override
    public String getName() {
        return "";
    }

    static final byte[] EMPTY_BYTES = new byte[0];

    @Override
    public Entries getEntries() {
        return EMPTY_SOURCE;
    }

    static private final String[] STRINGS;

    // decodes the string table
    static {
        String[] strings = new String[2];
        int count = 0;
        String str = "";
        int length = str.length();
        char size = '\'';
        int pos = -1;
        int seed = 117;
        if (str.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            pos++;
            char[] chars = str.substring(pos, pos + size).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                // Same scheme as the other tables: the XOR key is seed ^ mask, with the mask
                // chosen by index mod 7.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            pos += size;
            if (pos < length) {
                // Reads the length of the next chunk; a single block ends once pos reaches the end
                // of the text.
                size = str.charAt(pos);
            } else {
                break;
            }
        }
        STRINGS = strings;
        // Pairs the default factory with a decoded string, so every placeholder shares this one
        // source.
        EMPTY_SOURCE = new Entries<String>(Factory.DEFAULT_FACTORY, STRINGS[1]);
    }
}
