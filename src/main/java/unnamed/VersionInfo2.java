/*
 * Wraps a PropertyStore and reads two Integer values from it, under two decoded keys, as major and
 * minor version numbers, both 0 when the store is null. getVersion and isVersionTwoThree call
 * those getters, so every call reads the store again and nothing is cached.
 */
package unnamed;

public class VersionInfo2
{
    private PropertyStore source = null;
    /**
     * Slot 0 is the key for the major number, slot 1 the key for the minor number.
     */
    private static final String[] keys;

    static {
        // the strings are stored XOR-encoded in one length-prefixed block
        String[] decoded = new String[2];
        String packed = "";
        int length = '\n';
        int pos = 0;
        int count = 0;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            decoded[count++] = decode(packed.substring(pos, pos + length));
            pos += length;
            if (pos >= packed.length()) {
                break;
            }
            length = packed.charAt(pos);
            pos++;
        }
        keys = decoded;
    }

    private static String decode(String encoded) {
        int[] mask = {23, 57, 67, 66, 101, 6, 84};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (115 ^ mask[i % 7]));
        }
        return new String(chars).intern();
    }

    public VersionInfo2(PropertyStore source) {
        super();
        this.source = source;
    }
    public PropertyStore getSource() {
        return this.source;
    }
    public int getMajor() {
        if(this.source == null) {
            return 0;
        }

        // A non-Integer value throws ClassCastException; a missing value is cast to null and
        // throws NullPointerException on intValue.
        return Integer.class.cast(this.source.getValue(VersionInfo2.keys[0])).intValue();
    }
    public int getMinor() {
        if(this.source == null) {
            return 0;
        }

        return Integer.class.cast(this.source.getValue(VersionInfo2.keys[1])).intValue();
    }
    public String getVersion() {
        // Calls both getters, so each lookup can throw as described above.
        return String.valueOf(this.getMajor()) + "" + String.valueOf(this.getMinor());
    }
    public Boolean isVersionTwoThree() {
        // A null source gives 0 and 0, so the result is false; for major 2 and minor 3 it is true.
        if(this.getMajor() != 2 || this.getMinor() != 3) {
            return false;
        }

        return true;
    }
}
