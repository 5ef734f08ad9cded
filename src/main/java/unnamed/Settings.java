/*
 * Keeps process-wide settings in static fields. A static initializer fills the key table and the
 * defaults, then load copies values from a PropertyStore over those defaults and builds config
 * from it. Every key is looked up through the decoded strings table. The config getters return
 * null or a fallback until load has built config.
 */
package unnamed;

import geometry.Color3Float;

import java.awt.Color;
import java.util.ArrayList;

public class Settings {

    private static double scale;

    public static double getScale() {
        return scale;
    }

    private static double threshold;

    public static double getThreshold() {
        return threshold;
    }

    private static double offset;

    public static double getOffset() {
        return offset;
    }

    public static int size;

    public static double ratio;

    public static int mode;

    public static Color color;

    public static PropertyStore config;

    public static PropertyStore store;

    public static String[] names;

    public static String title;

    public static PropertyStore extra;

    /** The components of the main frame's panel, by name. */
    public static PropertyStore components;

    private static Settings4[] flags;

    public static Settings4[] getFlags() {
        return flags;
    }

    public static void setFlags(Settings4[] flags) {
        Settings.flags = flags;
    }

    public final static int defaultCount = 20;

    public final static float defaultRatio = 0.15f;

    /**
     * getDouble and getInt receive the current field as their fallback, so an absent key keeps the
     * default from the static initializer or from an earlier load. The hasKey-guarded fields
     * likewise stay unchanged, and their casts throw ClassCastException on a value of another
     * type.
     */
    public static void load(PropertyStore source) {
        store = source;
        if (store.hasKey(strings[2])) {
            scale = ((Double) store.getValue(strings[14]));
        }
        threshold = store.getDouble(strings[19], threshold);
        offset = store.getDouble(strings[0], offset);

        size = store.getInt(strings[7], size);
        ratio = store.getDouble(strings[5], ratio);

        if (store.hasKey(strings[6])) mode = (int) store.getValue(strings[16]);
        if (store.hasKey(strings[22])) {
            Color3Float c = store.getTypedOr(strings[12], Color3Float.class, new Color3Float(0, 0.5882353f, 0));
            color = new Color(c.getX(), c.getY(), c.getZ());
        }

        if (store.hasKey(strings[20])) {
            title = (String) store.getValue(strings[17]);
        }
        if (store.hasKey(strings[15])) {
            String namesStr = (String) store.getValue(strings[21]);
            String[] input = namesStr.split("");
            names = new String[input.length];
            for (int i = 0; i < names.length; i++) {
                // Each part is trimmed, and a part containing the marker string keeps only the
                // trimmed text before its first separator match. The array is also published to
                // EntryNode, whose firstEntry takes element 0.
                String entry = input[i].trim();
                names[i] = entry;
                if (entry.contains(strings[18])) {
                    String[] m = entry.split(strings[25]);
                    names[i] = m[0].trim();
                }
            }
            EntryNode.entryNames = names;
            EntryNode.firstEntry = names[0];
        }
        config = StringTables.buildFromNode(store);
    }

    public static String[] getNames() {
        if (config == null) return null;
        else return (String[]) config.getValue(strings[10]);
    }

    public static int getCount() {
        // Falls back to defaultCount when there is no config or no key; otherwise the stored text
        // is parsed, and non-numeric text throws NumberFormatException.
        if (config == null) return defaultCount;
        else if (!config.hasKey(strings[23])) {
            return defaultCount;
        } else {
            String val = (String) config.getValue(strings[11]);
            return Integer.parseInt(val);
        }
    }

    public static boolean isEnabled() {
        // Returns false only when config exists, holds the key, and its value equals the marker
        // string ignoring case.
        if (config == null) return true;
        else
            return !config.hasKey(strings[13]) || !((String) config.getValue(strings[4])).equalsIgnoreCase(strings[24]);
    }

    public static String getTitle() {
        if (config == null) return null;
        else return (String) config.getValue(strings[26]);
    }

    public static ArrayList<PropertyStore> getHistory() {
        if (config == null) return null;
        else return (ArrayList<PropertyStore>) config.getValue(strings[1]);
    }

    public static PropertyStore getExtra() {
        if (config == null) return null;
        else return (PropertyStore) config.getValue(strings[9]);
    }

    public static String getSourceName() {
        // Reads store rather than config, so it works before load, because the static initializer
        // sets store to an empty PropertyStore.
        return (String) store.getValue(strings[3]);
    }

    private static int[] buffer;

    public static void setBuffer(int[] buffer) {
        Settings.buffer = buffer;
    }

    public static int[] getBuffer() {
        return buffer;
    }

    // Decodes the packed string table in two passes, then sets the defaults.
    static {
        String[] decoded = new String[27];
        int count = 0;
        setBuffer(new int[2]);
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 18;
        int key = 94;
        boolean secondPass = false;
        int pos = -1;
        // Each chunk's characters are XORed with key combined with a mask picked by position
        // modulo 7, and the result is stored in the next slot; the character after a chunk gives
        // the next chunk's length. With the first length of 18 and pos starting at -1, the first
        // chunk covers positions 0 to 17, pos becomes 18, the character there sets the next
        // length, and the increment moves past it to 19. Empty packed text fills the table with
        // empty strings instead.
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (!secondPass) {
                // The second pass restarts with its own text, key and first length, but count
                // keeps running, so its entries follow the first pass's in the same table.
                packed = "";
                packedLength = "".length();
                chunkLength = 2;
                key = 89;
                pos = -1;
                secondPass = true;
            } else {
                break;
            }
        }
        // strings must be set before title reads it, and title uses Settings.strings because a
        // simple-name read of a static field declared later in the class is an illegal forward
        // reference.
        strings = decoded;
        scale = 3.0;
        mode = 3;
        // The float literals widen to the doubles 0.30000001192092896 and 0.44999998807907104, so
        // threshold and offset are not exactly 0.3 and 0.45.
        threshold = 0.3f;
        offset = 0.45f;
        size = 15;
        ratio = 0.5;
        color = new Color(0.0F, 0.5F, 0.0F);
        config = null;
        store = new PropertyStore();
        names = null;
        title = Settings.strings[8];
        extra = null;
    }

    private static final String[] strings;
}
