/*
 * Builds a text description from the itineraries held by source. It starts with two entries of a
 * string table and then appends each itinerary's own describe() output, followed by a separator
 * entry, in list order. A static initializer fills the table once, when the class loads.
 */
package unnamed;

import java.util.Arrays;

class DescriptionBuilder implements Renderable {
    /**
     * Supplies the itinerary list that describe() reads on every call, so the output always
     * reflects the current list.
     */
    final DateMath source;

    DescriptionBuilder(DateMath m) {
        source = m;
    }

    @Override
    public String describe() {
        // Header is entry 2 followed by entry 1, and it is written even when the list has no
        // items.
        String s = strings[2] + strings[1];
        for(Itinerary i : source.itineraryList.items) {
            // The separator follows every item, including the last, so the text ends with it
            // unless the list is empty.
            s+= i.describe() + strings[0];
        }

        return s;
    }
    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 7;
        int position = -1;
        // Each chunk of the packed text is XORed with a key that cycles through seven values,
        // mixed with a fixed mask, and is stored in the next slot. The character just after a
        // chunk gives the length of the following chunk.
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 85;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 108;
                        break;
                    case 4:
                        key = 42;
                        break;
                    case 5:
                        key = 42;
                        break;
                    default:
                        key = 69;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (74 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }

        strings = decoded;
    }

}
