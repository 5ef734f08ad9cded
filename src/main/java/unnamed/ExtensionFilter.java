package unnamed;

import java.util.Arrays;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
    private final boolean useFirstSuffix;
    private static final String[] SUFFIXES;

    static {
        // XOR-scrambled texts; every chunk after the first is preceded by its length.
        String[] texts = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0004';
        int pos = -1;
        if (packed.isEmpty()) Arrays.fill(texts, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (100 ^ mask));
                k++;
            } while (k < chars.length);
            texts[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        SUFFIXES = texts;
    }

    ExtensionFilter(boolean useFirstSuffix) {
        this.useFirstSuffix = useFirstSuffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(useFirstSuffix ? SUFFIXES[0] : SUFFIXES[1]);
    }
}
