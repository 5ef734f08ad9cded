/*
 * Extends java.io.File so that construction and six query methods first pass a label from a
 * seven-entry string table, together with this file, to FileUtil.check, and then fall back to the
 * plain File behaviour. The table is built once by the static initializer, before any instance
 * exists. Index 1 is used at construction. The query methods use the rest: exists 0, lastModified
 * 2, canExecute 3, canWrite 4, length 5 and canRead 6. Whatever FileUtil.check does, including
 * throwing, happens before the underlying query.
 */
package unnamed;

import java.util.Arrays;

import java.io.File;
import java.net.URI;

class CheckedFile
        extends File
{
    public CheckedFile(File parent) {
        super(parent.getParentFile(), parent.getName());
        register(this);
    }

    /**
     * Every constructor calls this as its last step, after File has set the path, so the check
     * receives a fully built pathname.
     */
    private static void register(CheckedFile service) {
        FileUtil.check(decodedStrings[1], service);
    }

    public CheckedFile(File pathname, String path) {
        super(pathname, path);
        register(this);
    }

    public CheckedFile(String pathname, String parent) {
        super(new File(pathname), parent);
        register(this);
    }

    public CheckedFile(URI anchor) {
        super(anchor);
        register(this);
    }

    public CheckedFile(String configPath) {
        super(configPath);
        register(this);
    }

    @Override
    public boolean canRead() {
        FileUtil.check(decodedStrings[6], this);
        return super.canRead();
    }

    @Override
    public boolean canWrite() {
        FileUtil.check(decodedStrings[4], this);
        return super.canWrite();
    }

    @Override
    public boolean exists() {
        FileUtil.check(decodedStrings[0], this);
        return super.exists();
    }

    @Override
    public long lastModified() {
        FileUtil.check(decodedStrings[2], this);
        return super.lastModified();
    }

    @Override
    public long length() {
        FileUtil.check(decodedStrings[5], this);
        return super.length();
    }

    @Override
    public boolean canExecute() {
        FileUtil.check(decodedStrings[3], this);
        return super.canExecute();
    }

    /**
     * Seven labels, set only by the static initializer below. The index each method uses is fixed
     * in that method's code.
     */
    private static final String[] decodedStrings;

    // Decodes the obfuscated string table in two passes.
    static {
        String[] strings = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Holds the length of the next part. It is kept as a char, so a part's length is the
        // numeric code of the character that comes before it.
        char partLength = ' ';
        // Starts at -1 because each read increments position before calling substring. This steps
        // past the length character to the first character of the part.
        int position = -1;
        if (encoded.isEmpty()) Arrays.fill(strings, ""); else
        outer:
        while (true) {
            int seed = 105;
            String part = encoded.substring(++position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int keyChar;
                    // The key cycles through seven values by character index. Each character is
                    // XORed with the seed XOR that key.
                    switch (index % 7) {
                        case 0:
                            keyChar = 40;
                            break;
                        case 1:
                            keyChar = 6;
                            break;
                        case 2:
                            keyChar = 111;
                            break;
                        case 3:
                            keyChar = 85;
                            break;
                        case 4:
                            keyChar = 80;
                            break;
                        case 5:
                            keyChar = 10;
                            break;
                        default:
                            keyChar = 42;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ keyChar));
                    index++;
                } while (index < chars.length);
                String id = new String(chars).intern();
                // In the first stage each part is decoded with seed 105. Stage 0 decodes with seed
                // 45. In both stages count grows by one for each stored part, so the text may hold
                // at most seven parts.
                switch (stage) {
                    case 0:
                        strings[count++] = id;
                        // After a part is stored, position lands on the next length character, or
                        // past the end when no part is left.
                        if ((position += partLength) < encodedLength) {
                            partLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        strings[count++] = id;
                        if ((position += partLength) < encodedLength) {
                            partLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        partLength = ' ';
                        position = -1;
                        break;
                }
                seed = 45;
                part = encoded.substring(++position, position + partLength);
                stage = 0;
            }
        }
        // Assigned only once, after the loop has ended or the fill has run.
        decodedStrings = strings;
    }
}
