package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides a named color palette
 */
public class ColorPalette {
    // Default fallback color
    public static Color defaultColor;

    // Default color entry
    private static NamedColor defaultEntry;
    private static NamedColor[] defaultEntries;

    // The wrapped entries
    private NamedColor[] entries;

    // Names of the colors
    @TypeUseAnnotation
    private final List<String> names;

    private int scale;

    // Number of primary and secondary colors
    private int primaryCount,
                secondaryCount;

    // Encoded string table
    private static final String[] STRINGS;


    static {
        String[] decoded = new String[10];
        int count = decodeStrings(decoded, 0, "", '\u000b', 42);
        decodeStrings(decoded, count, "", '\t', 90);
        STRINGS = decoded;

        defaultColor = Palette.AMBER;
        defaultEntry = new NamedColor(STRINGS[9], defaultColor);
        defaultEntries = new NamedColor[]{
                defaultEntry
        };
    }

    /**
     * Decodes a block of length-prefixed, masked strings
     * @param out         the table to store into
     * @param count       the number of strings already stored
     * @param data        the encoded block
     * @param chunkLength the length of the first string in the block
     * @param key         the block's key
     * @return the number of strings stored after this block
     */
    private static int decodeStrings(String[] out, int count, String data, int chunkLength, int key) {
        int[] masks = {66, 112, 106, 100, 23, 88, 29};
        int pos = 0;
        if (data.isEmpty()) {
            java.util.Arrays.fill(out, count, out.length, "");
            return count;
        }
        while (true) {
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= key ^ masks[index % 7];
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();

            // Each following string is preceded by its length
            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Default constructor
     */
    public ColorPalette() {
        // Default color palette
        primaryCount = secondaryCount = 1;
        entries      = defaultEntries;

        // Add a single entry
        names = new ArrayList<>();
        names.add(defaultEntry.getName());
    }

    /**
     * Load from a filepath
     * @param filepath the filepath to create a colormap from
     */
    public ColorPalette(String filepath) {
        // Load the color palette from the filepath
        names = new ArrayList<>();

        try {
            Map<String,String> map;
            int            status;

            // Load the configuration file
            map = TokenizerFactory.load(filepath);

            // Get the status
            status = Integer.parseInt(map.get(STRINGS[8]));

            // Remove status
            map.remove(STRINGS[2]);

            // Retrieve the multiplier key
            scale = 1;
            if (map.containsKey(STRINGS[5])) {
                scale = (int) Float.parseFloat(map.get(STRINGS[1]));
                map.remove(STRINGS[1]);
            }

            // Get the color count (adding an extra count)
            int colorCount = 1;
            colorCount += map.size();

            // Compute primary and secondary counts
            primaryCount   = colorCount  - status;
            secondaryCount = colorCount  - primaryCount;

            // Check integrity of secondary count
            if (secondaryCount < 0 || primaryCount < 0) {
                Log.LOG.error(STRINGS[3]);
                return;
            }

            assert(primaryCount + secondaryCount == colorCount);

            // Create the entries
            entries = new NamedColor[primaryCount];

            // Clear names
            names.clear();

            // Set each wrapped entry equal to each map element
            int index = 0;
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();

                // Check if this entry is a label (a number!)
                if (ColorFormat.isInteger((String)pair.getKey())) {
                    int ind = Integer.parseInt((String) pair.getKey());

                    // Add names properly
                    if (ind >= names.size()) {
                        int size = names.size();

                        while (size <= ind) {
                            names.add(null);
                            size++;
                        }
                    }

                    // Set label name at its index
                    names.set(Integer.parseInt((String) pair.getKey()), (String) pair.getValue());

                    // Skip the rest of this iteration
                    continue;
                }

                String name = pair.getKey().toString();
                Color c     = TokenizerFactory.parseColor(pair.getValue().toString());
                entries[(++index) % primaryCount]
                            = new NamedColor(name, c);
            }
        } catch (FileNotFoundException e) {
            if (Log.LOG != null)
                Log.LOG.error(e.toString());
            return;
        }
    }

    public int getScale() {
        return scale;
    }

    /**
     * Retrieves the name with a given index
     * @param index the index to retrieve from, assumes a nonnegative index
     * @return the name at said index, or a fallback name if there is none
     */
    public String getName(int index) {
        // Label
        return names != null && names.get(index) != null ?
                names.get(index) : STRINGS[4];
    }


    public Color getColor(int index) {
        // If no entries then return default
        if (names.isEmpty())
            return defaultColor;

        // Modulate
        index = index % names.size();

        // Get the name of the label entry, take its index and obtain the corresponding color
        String search = names.get(index) == null ? STRINGS[7]
                : names.get(index).toUpperCase();

        for (int i = 0; i < entries.length; ++i) {
            if (search.equals(entries[i].getName().toUpperCase())) {
                return entries[i].getColor();
            }
        }

        return defaultColor;
    }

    /**
     * Finds a color based on its name
     * @param name the color name to search from
     * @return     the color if there is one matching the name, otherwise the default color
     */
    public Color findColor(String name) {
        // Null check
        if (entries == null) {
            return null;
        }

        // Perform a search
        for (int i = 0; i < entries.length; ++i) {
            if (entries[i].getName().toUpperCase().equals(name.toUpperCase()))
                return entries[i].getValue();
        }

        // Otherwise return the default color
        Log.LOG.error(STRINGS[0] +
                name +
                STRINGS[6]);
        return defaultColor;
    }


    public static boolean isDefaultColor(int R, int G, int B, int A) {
        if (R == defaultColor.getRed() &&
                G == defaultColor.getGreen() &&
                B == defaultColor.getBlue() &&
                A == defaultColor.getAlpha()) {
            return true;
        } else
            return false;
    }

    public static boolean isDefault(Color color) {
        return (color == null ? true : isDefaultColor
                (
                        color.getRed(),
                        color.getGreen(),
                        color.getBlue(),
                        color.getAlpha()
                ));
    }


    public int getPrimaryCount() {
        return primaryCount;
    }

    public int getSecondaryCount() {
        return secondaryCount;
    }
}
