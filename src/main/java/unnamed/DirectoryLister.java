/*
 * Lists the entries of one directory, filtered by ListingFilter, printing each entry's canonical
 * path after optional prefix strings. The static int array works only as a switch: when it is
 * non-null at the start of main, Settings4.setFlags is called and directories get both prefixes
 * instead of one.
 */
package unnamed;

import java.util.Arrays;

import java.io.File;
import java.io.IOException;

public class DirectoryLister
{
    private static int[] cache;
    private static final String[] strings;

    static {
        // Starts cleared, so main sees null unless setCache is called before main reads it.
        setCache(null);
        // the strings are stored XOR-encoded in one length-prefixed block
        String[] decoded = new String[3];
        String packed = "";
        // The first chunk is 10 chars long; each later chunk's length is the char just before it.
        int length = '\n';
        int pos = 0;
        int count = 0;
        // An empty block fills all three slots directly, since substring would otherwise throw.
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            decoded[count++] = decode(packed.substring(pos, pos + length));
            pos += length;
            if (pos >= packed.length()) {
                break;
            }
            length = packed.charAt(pos);
            pos++;
        }
        strings = decoded;
    }

    private static String decode(String encoded) {
        int[] mask = {83, 6, 7, 21, 18, 47, 47};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with 98 ^ mask[i % 7], e.g. 98 ^ 83 = 49 at i = 0, so applying it
            // twice restores the input.
            chars[i] = (char) (chars[i] ^ (98 ^ mask[i % 7]));
        }
        return new String(chars).intern();
    }

    public static void main(String[] args) throws IOException {
        // Read once, so a setCache call during the loop has no effect on this listing.
        int[] flags = getCache();
        File dir = new File(strings[1]);
        ListingFilter filter = new ListingFilter();
        File[] files = dir.listFiles(filter);
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return;
        }
        if (flags != null) {
            Settings4.setFlags(new Settings4[1]);
        }

        for (int i = 0; i < files.length; i++) {
            File entry = files[i];
            boolean directory = entry.isDirectory();
            if (directory) {
                System.out.print(strings[2]);
            }
            // Files always get strings[0]; directories get it only when flags is non-null.
            if (!directory || flags != null) {
                System.out.print(strings[0]);
            }
            // getCanonicalPath may throw IOException, which main passes on.
            System.out.println(entry.getCanonicalPath());
        }
    }

    public static void setCache(int[] cache) {
        DirectoryLister.cache = cache;
    }

    public static int[] getCache() {
        return DirectoryLister.cache;
    }
}
