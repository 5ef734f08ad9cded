/*
 * Keeps nine optional configuration sections and a small image cache as static state, filled from
 * one PropertyStore by load and read back through per-section getters. Each section store is
 * created only when load finds one of its presence keys, so a getter that sees a null section
 * falls back to null, DEFAULT_SIZE or true. Every key used by load and the getters is an index
 * into the private string table that the static initializer builds before any method can run. load
 * must be called before the getters or loadImage return configured data. Sections are never reset
 * to null after class initialization, so repeated load calls write into the same stores.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class AppConfig2 {
    /**
     * Lookup table of 89 key and text strings, filled once by the static block; load and every
     * getter address keys only by index into it.
     */
    private static final String[] strings;
    public static final String FIRST_TEXT;
    public static final String THIRD_TEXT;
    public static final String SECOND_TEXT;
    public static final String FOURTH_TEXT;
    /**
     * Holds the store most recently passed to load; starts as an empty store created by the static
     * block.
     */
    public static PropertyStore config;
    /**
     * Returned by every size getter when its section is null or has no size entry.
     */
    public static final int DEFAULT_SIZE = 18;
    public static final String FIFTH_TEXT;
    /**
     * Maps names to decoded images; created empty in the static block and filled only by load.
     */
    private static PropertyStore images;

    /**
     * Null means load never saw a presence key for this section; the static block sets it to null
     * again after this initializer runs.
     */
    public static PropertyStore primary = null;

    /**
     * Same lazy-creation rule as primary; the remaining section fields below follow it too.
     */
    public static PropertyStore secondary;

    public static PropertyStore tertiary;

    public static PropertyStore quaternary;

    public static PropertyStore quinary;

    public static PropertyStore senary;

    public static PropertyStore septenary;

    public static PropertyStore octonary;

    public static PropertyStore nonary;

    /**
     * Returns whatever load stored under the name, cast to BufferedImage; a value of another type
     * throws ClassCastException.
     */
    public static BufferedImage loadImage(String name) {
        return (BufferedImage) images.getValue(name);
    }
    /**
     * Each section has up to four independent steps: a presence key, checked with hasKey, chooses
     * whether to read a separate value key and store the parsed result. The section store is
     * created by whichever step fires first, so one present key is enough to make the section
     * non-null. Images are read last, after all sections are updated.
     */
    public static void load(PropertyStore config) {
        // Assigned before any parsing, so the field refers to the new store even if a later step
        // throws.
        AppConfig2.config = config;
        if (config.hasKey(strings[29])) {
            if (primary == null) primary = new PropertyStore();
            // split("") yields one string per character, so "abc" becomes ["a", "b", "c"]; if the
            // value is null, the cast succeeds but split throws NullPointerException.
            primary.put(strings[9], ((String) config.getValue(strings[79])).split(""));
        }
        if (config.hasKey(strings[58])) {
            if (primary == null) primary = new PropertyStore();
            // Lets the section parse the raw text into its own entries.
            primary.parse2((String) config.getValue(strings[36]));
        }
        if (config.hasKey(strings[20])) {
            if (primary == null) primary = new PropertyStore();
            String val = (String) config.getValue(strings[49]);
            // A present flag with a null value still leaves the section created, but with no entry
            // list.
            if (val != null) {
                // Parsed list is stored under strings[13], the key most entry getters read back.
                ArrayList<PropertyStore> entries = StringTables.parseNodes(val);
                primary.put(strings[13], entries);
            }
        }
        if (config.hasKey(strings[63])) {
            if (primary == null) primary = new PropertyStore();
            // Parsed tree is stored under strings[12], the key most Config getters read back.
            PropertyStore store = StringTables.parseTree((String) config.getValue(strings[50]));
            primary.put(strings[12], store);
        }
        // Secondary uses the same four-step pattern as primary, with its own presence and value
        // keys.
        if (config.hasKey(strings[35])) {
            if (secondary == null) secondary = new PropertyStore();
            secondary.put(strings[9], ((String) config.getValue(strings[42])).split(""));
        }
        if (config.hasKey(strings[25])) {
            if (secondary == null) secondary = new PropertyStore();
            secondary.parse2((String) config.getValue(strings[16]));
        }
        if (config.hasKey(strings[53])) {
            if (secondary == null) secondary = new PropertyStore();
            String val = (String) config.getValue(strings[38]);
            if (val != null) {
                ArrayList<PropertyStore> entries = StringTables.parseNodes(val);
                secondary.put(strings[13], entries);
            }
        }
        if (config.hasKey(strings[55])) {
            if (secondary == null) secondary = new PropertyStore();
            PropertyStore store = StringTables.parseTree((String) config.getValue(strings[68]));
            secondary.put(strings[12], store);
        }
        // Tertiary repeats the same four steps.
        if (config.hasKey(strings[72])) {
            if (tertiary == null) tertiary = new PropertyStore();
            tertiary.put(strings[9], ((String) config.getValue(strings[7])).split(""));
        }
        if (config.hasKey(strings[84])) {
            if (tertiary == null) tertiary = new PropertyStore();
            tertiary.parse2((String) config.getValue(strings[14]));
        }
        if (config.hasKey(strings[51])) {
            if (tertiary == null) tertiary = new PropertyStore();
            String val = (String) config.getValue(strings[5]);
            if (val != null) {
                ArrayList<PropertyStore> entries = StringTables.parseNodes(val);
                tertiary.put(strings[13], entries);
            }
        }
        if (config.hasKey(strings[47])) {
            if (tertiary == null) tertiary = new PropertyStore();
            PropertyStore store = StringTables.parseTree((String) config.getValue(strings[6]));
            tertiary.put(strings[12], store);
        }
        // From quaternary through septenary, a section gets only the character-array, parse2 and
        // entry-list steps; no tree is stored for them.
        if (config.hasKey(strings[59])) {
            if (quaternary == null) quaternary = new PropertyStore();
            quaternary.put(strings[9], ((String) config.getValue(strings[57])).split(""));
            ((String) config.getValue(strings[57])).split("");
        }
        if (config.hasKey(strings[1])) {
            if (quaternary == null) quaternary = new PropertyStore();
            quaternary.parse2((String) config.getValue(strings[74]));
        }
        if (config.hasKey(strings[3])) {
            if (quaternary == null) quaternary = new PropertyStore();
            String val = (String) config.getValue(strings[18]);
            if (val != null) {
                ArrayList<PropertyStore> entries = StringTables.parseNodes(val);
                quaternary.put(strings[13], entries);
            }
        }
        // Quinary follows the three-step pattern.
        if (config.hasKey(strings[43])) {
            if (quinary == null) quinary = new PropertyStore();
            quinary.put(strings[9], ((String) config.getValue(strings[67])).split(""));
            ((String) config.getValue(strings[67])).split("");
        }
        if (config.hasKey(strings[15])) {
            if (quinary == null) quinary = new PropertyStore();
            quinary.parse2((String) config.getValue(strings[88]));
        }
        if (config.hasKey(strings[69])) {
            if (quinary == null) quinary = new PropertyStore();
            String val = (String) config.getValue(strings[66]);
            if (val != null) {
                ArrayList<PropertyStore> entries = StringTables.parseNodes(val);
                quinary.put(strings[13], entries);
            }
        }
        // Senary follows the three-step pattern.
        if (config.hasKey(strings[83])) {
            if (senary == null) senary = new PropertyStore();
            senary.put(strings[9], ((String) config.getValue(strings[76])).split(""));
            ((String) config.getValue(strings[76])).split("");
        }
        if (config.hasKey(strings[22])) {
            if (senary == null) senary = new PropertyStore();
            senary.parse2((String) config.getValue(strings[85]));
        }
        if (config.hasKey(strings[62])) {
            if (senary == null) senary = new PropertyStore();
            String val = (String) config.getValue(strings[37]);
            if (val != null) {
                ArrayList<PropertyStore> entries = StringTables.parseNodes(val);
                senary.put(strings[13], entries);
            }
        }
        // Septenary follows the three-step pattern.
        if (config.hasKey(strings[39])) {
            if (septenary == null) septenary = new PropertyStore();
            septenary.put(strings[9], ((String) config.getValue(strings[4])).split(""));
            ((String) config.getValue(strings[4])).split("");
        }
        if (config.hasKey(strings[41])) {
            if (septenary == null) septenary = new PropertyStore();
            septenary.parse2((String) config.getValue(strings[70]));
        }
        if (config.hasKey(strings[54])) {
            if (septenary == null) septenary = new PropertyStore();
            String val = (String) config.getValue(strings[52]);
            if (val != null) {
                ArrayList<PropertyStore> entries = StringTables.parseNodes(val);
                septenary.put(strings[13], entries);
            }
        }
        // Octonary follows the three-step pattern.
        if (config.hasKey(strings[10])) {
            if (octonary == null) octonary = new PropertyStore();
            octonary.put(strings[9], ((String) config.getValue(strings[65])).split(""));
            ((String) config.getValue(strings[65])).split("");
        }
        if (config.hasKey(strings[64])) {
            if (octonary == null) octonary = new PropertyStore();
            octonary.parse2((String) config.getValue(strings[60]));
        }
        if (config.hasKey(strings[73])) {
            if (octonary == null) octonary = new PropertyStore();
            String val = (String) config.getValue(strings[40]);
            if (val != null) {
                ArrayList<PropertyStore> entries = StringTables.parseNodes(val);
                octonary.put(strings[13], entries);
            }
        }
        // Nonary follows the three-step pattern.
        if (config.hasKey(strings[2])) {
            if (nonary == null) nonary = new PropertyStore();
            nonary.put(strings[9], ((String) config.getValue(strings[19])).split(""));
            ((String) config.getValue(strings[19])).split("");
        }
        if (config.hasKey(strings[71])) {
            if (nonary == null) nonary = new PropertyStore();
            nonary.parse2((String) config.getValue(strings[32]));
        }
        if (config.hasKey(strings[33])) {
            if (nonary == null) nonary = new PropertyStore();
            String val = (String) config.getValue(strings[28]);
            if (val != null) {
                ArrayList<PropertyStore> entries = StringTables.parseNodes(val);
                nonary.put(strings[13], entries);
            }
        }
        // Each configured path is turned into a URL by ResourceLocator and decoded by ImageUtil;
        // these five puts run on every call, whether or not any section keys were present.
        images.put(strings[8], ImageUtil.readImage(ResourceLocator.toUrl((String) config.getValue(strings[44]))));
        images.put(strings[80], ImageUtil.readImage(ResourceLocator.toUrl((String) config.getValue(strings[81]))));
        images.put(strings[75], ImageUtil.readImage(ResourceLocator.toUrl((String) config.getValue(strings[87]))));
        images.put(strings[78], ImageUtil.readImage(ResourceLocator.toUrl((String) config.getValue(strings[45]))));
        images.put(strings[82], ImageUtil.readImage(ResourceLocator.toUrl((String) config.getValue(strings[56]))));
    }
    /**
     * Null before load or when no primary key was seen.
     */
    public static String[] getPrimaryArray() {
        if (primary == null) return null;
        return (String[]) primary.getValue(strings[27]);
    }
    /**
     * The stored size is text parsed with Integer.parseInt, so "24" gives 24, while a non-numeric
     * value throws NumberFormatException instead of falling back to the default.
     */
    public static int getPrimarySize() {
        if (primary == null) return DEFAULT_SIZE;
        if (primary.hasKey(strings[26])) return Integer.parseInt((String) primary.getValue(strings[26]));
        return DEFAULT_SIZE;
    }
    /**
     * Returns false only when the flag key is present and its value matches the fixed word,
     * ignoring case; a missing section or missing flag counts as active.
     */
    public static boolean isPrimaryActive() {
        if (primary == null) return true;
        if ((primary.hasKey(strings[30])) && (((String) primary.getValue(strings[30])).equalsIgnoreCase(strings[46]))) return false;
        return true;
    }
    /**
     * Null before load or when no primary key was seen.
     */
    public static String getPrimaryLabel() {
        if (primary == null) return null;
        return (String) primary.getValue(strings[0]);
    }
    /**
     * Unchecked cast of the list that load stored from parseNodes; null if no list was stored.
     */
    public static ArrayList<PropertyStore> getPrimaryEntries() {
        if (primary == null) return null;
        return (ArrayList<PropertyStore>) primary.getValue(strings[13]);
    }
    /**
     * Returns the tree from parseTree, or null when the section is missing.
     */
    public static PropertyStore getPrimaryConfig() {
    	if (primary==null) return null;
    	return (PropertyStore) primary.getValue(strings[12]);
    }
    /**
     * Character array that load built with split(""), or null.
     */
    public static String[] getSecondaryArray() {
        if (secondary == null) return null;
        return (String[]) secondary.getValue(strings[9]);
    }
    /**
     * Same parse-or-default rule as getPrimarySize.
     */
    public static int getSecondarySize() {
        if (secondary == null) return DEFAULT_SIZE;
        if (secondary.hasKey(strings[26])) return Integer.parseInt((String) secondary.getValue(strings[26]));
        return DEFAULT_SIZE;
    }
    /**
     * Returns false only when both the presence check and the case-insensitive comparison succeed.
     */
    public static boolean isSecondaryActive() {
        if (secondary == null) return true;
        if ((secondary.hasKey(strings[77])) && (((String) secondary.getValue(strings[30])).equalsIgnoreCase(strings[31]))) return false;
        return true;
    }
    public static String getSecondaryLabel() {
        if (secondary == null) return null;
        return (String) secondary.getValue(strings[11]);
    }
    public static ArrayList<PropertyStore> getSecondaryEntries() {
        if (secondary == null) return null;
        return (ArrayList<PropertyStore>) secondary.getValue(strings[13]);
    }
    /**
     * Tree stored by the secondary parseTree step, or null.
     */
    public static PropertyStore getSecondaryConfig() {
    	if (secondary==null) return null;
    	return (PropertyStore) secondary.getValue(strings[12]);
    }
    public static String[] getTertiaryArray() {
        if (tertiary == null) return null;
        return (String[]) tertiary.getValue(strings[9]);
    }
    /**
     * Same parse-or-default rule as getPrimarySize.
     */
    public static int getTertiarySize() {
        if (tertiary == null) return DEFAULT_SIZE;
        if (tertiary.hasKey(strings[26])) return Integer.parseInt((String) tertiary.getValue(strings[26]));
        return DEFAULT_SIZE;
    }
    /**
     * Same rule as isPrimaryActive.
     */
    public static boolean isTertiaryActive() {
        if (tertiary == null) return true;
        if ((tertiary.hasKey(strings[30])) && (((String) tertiary.getValue(strings[30])).equalsIgnoreCase(strings[46]))) return false;
        return true;
    }
    public static String getTertiaryLabel() {
        if (tertiary == null) return null;
        return (String) tertiary.getValue(strings[11]);
    }
    public static ArrayList<PropertyStore> getTertiaryEntries() {
        if (tertiary == null) return null;
        return (ArrayList<PropertyStore>) tertiary.getValue(strings[13]);
    }
    /**
     * Tree stored by the tertiary parseTree step, or null.
     */
    public static PropertyStore getTertiaryConfig() {
    	if (tertiary==null) return null;
    	return (PropertyStore) tertiary.getValue(strings[12]);
    }
    public static String[] getQuaternaryArray() {
        if (quaternary == null) return null;
        return (String[]) quaternary.getValue(strings[9]);
    }
    /**
     * Same parse-or-default rule as getPrimarySize.
     */
    public static int getQuaternarySize() {
        if (quaternary == null) return DEFAULT_SIZE;
        if (quaternary.hasKey(strings[26])) return Integer.parseInt((String) quaternary.getValue(strings[26]));
        return DEFAULT_SIZE;
    }
    /**
     * Same rule as isPrimaryActive.
     */
    public static boolean isQuaternaryActive() {
        if (quaternary == null) return true;
        if ((quaternary.hasKey(strings[30])) && (((String) quaternary.getValue(strings[30])).equalsIgnoreCase(strings[46]))) return false;
        return true;
    }
    public static String getQuaternaryLabel() {
        if (quaternary == null) return null;
        return (String) quaternary.getValue(strings[11]);
    }
    /**
     * List stored by the quaternary entry step, or null.
     */
    public static ArrayList<PropertyStore> getQuaternaryEntries() {
        if (quaternary == null) return null;
        return (ArrayList<PropertyStore>) quaternary.getValue(strings[13]);
    }
    public static String[] getQuinaryArray() {
        if (quinary == null) return null;
        return (String[]) quinary.getValue(strings[9]);
    }
    /**
     * Parses the stored size only after the hasKey check passes; otherwise returns DEFAULT_SIZE.
     */
    public static int getQuinarySize() {
        if (quinary == null) return DEFAULT_SIZE;
        if (quinary.hasKey(strings[17])) return Integer.parseInt((String) quinary.getValue(strings[26]));
        return DEFAULT_SIZE;
    }
    /**
     * Same rule as isPrimaryActive.
     */
    public static boolean isQuinaryActive() {
        if (quinary == null) return true;
        if ((quinary.hasKey(strings[30])) && (((String) quinary.getValue(strings[30])).equalsIgnoreCase(strings[46]))) return false;
        return true;
    }
    public static String getQuinaryLabel() {
        if (quinary == null) return null;
        return (String) quinary.getValue(strings[11]);
    }
    public static ArrayList<PropertyStore> getQuinaryEntries() {
        if (quinary == null) return null;
        return (ArrayList<PropertyStore>) quinary.getValue(strings[13]);
    }
    public static PropertyStore getQuinaryConfig() {
    	if (quinary==null) return null;
    	return (PropertyStore) quinary.getValue(strings[12]);
    }
    public static String[] getSenaryArray() {
        if (senary == null) return null;
        return (String[]) senary.getValue(strings[9]);
    }
    /**
     * Same parse-or-default rule as getPrimarySize.
     */
    public static int getSenarySize() {
        if (senary == null) return DEFAULT_SIZE;
        if (senary.hasKey(strings[26])) return Integer.parseInt((String) senary.getValue(strings[26]));
        return DEFAULT_SIZE;
    }
    /**
     * Same rule as isPrimaryActive.
     */
    public static boolean isSenaryActive() {
        if (senary == null) return true;
        if ((senary.hasKey(strings[30])) && (((String) senary.getValue(strings[30])).equalsIgnoreCase(strings[46]))) return false;
        return true;
    }
    public static String getSenaryLabel() {
        if (senary == null) return null;
        return (String) senary.getValue(strings[11]);
    }
    public static ArrayList<PropertyStore> getSenaryEntries() {
        if (senary == null) return null;
        return (ArrayList<PropertyStore>) senary.getValue(strings[13]);
    }
    public static String[] getSeptenaryArray() {
        if (septenary == null) return null;
        return (String[]) septenary.getValue(strings[9]);
    }
    /**
     * Same parse-or-default rule as getPrimarySize.
     */
    public static int getSeptenarySize() {
        if (septenary == null) return DEFAULT_SIZE;
        if (septenary.hasKey(strings[26])) return Integer.parseInt((String) septenary.getValue(strings[26]));
        return DEFAULT_SIZE;
    }
    /**
     * Same rule as isPrimaryActive.
     */
    public static boolean isSeptenaryActive() {
        if (septenary == null) return true;
        if ((septenary.hasKey(strings[30])) && (((String) septenary.getValue(strings[30])).equalsIgnoreCase(strings[46]))) return false;
        return true;
    }
    public static String getSeptenaryLabel() {
        if (septenary == null) return null;
        return (String) septenary.getValue(strings[11]);
    }
    public static ArrayList<PropertyStore> getSeptenaryEntries() {
        if (septenary == null) return null;
        return (ArrayList<PropertyStore>) septenary.getValue(strings[13]);
    }
    public static String[] getOctonaryArray() {
        if (octonary == null) return null;
        return (String[]) octonary.getValue(strings[9]);
    }
    /**
     * Same parse-or-default rule as getPrimarySize.
     */
    public static int getOctonarySize() {
        if (octonary == null) return DEFAULT_SIZE;
        if (octonary.hasKey(strings[26])) return Integer.parseInt((String) octonary.getValue(strings[26]));
        return DEFAULT_SIZE;
    }
    /**
     * Same rule as isPrimaryActive.
     */
    public static boolean isOctonaryActive() {
        if (octonary == null) return true;
        if ((octonary.hasKey(strings[30])) && (((String) octonary.getValue(strings[30])).equalsIgnoreCase(strings[46]))) return false;
        return true;
    }
    public static String getOctonaryLabel() {
        if (octonary == null) return null;
        return (String) octonary.getValue(strings[11]);
    }
    public static ArrayList<PropertyStore> getOctonaryEntries() {
        if (octonary == null) return null;
        return (ArrayList<PropertyStore>) octonary.getValue(strings[86]);
    }
    public static PropertyStore getOctonaryConfig() {
    	if (octonary==null) return null;
    	return (PropertyStore) octonary.getValue(strings[12]);
    }
    public static String[] getNonaryArray() {
        if (nonary == null) return null;
        return (String[]) nonary.getValue(strings[9]);
    }
    /**
     * Same parse-or-default rule as getPrimarySize.
     */
    public static int getNonarySize() {
        if (nonary == null) return DEFAULT_SIZE;
        if (nonary.hasKey(strings[26])) return Integer.parseInt((String) nonary.getValue(strings[26]));
        return DEFAULT_SIZE;
    }
    /**
     * Same rule as isPrimaryActive.
     */
    public static boolean isNonaryActive() {
        if (nonary == null) return true;
        if ((nonary.hasKey(strings[30])) && (((String) nonary.getValue(strings[30])).equalsIgnoreCase(strings[46]))) return false;
        return true;
    }
    public static String getNonaryLabel() {
        if (nonary == null) return null;
        return (String) nonary.getValue(strings[11]);
    }
    public static ArrayList<PropertyStore> getNonaryEntries() {
        if (nonary == null) return null;
        return (ArrayList<PropertyStore>) nonary.getValue(strings[13]);
    }
    public static PropertyStore getNonaryConfig() {
    	if (nonary==null) return null;
    	return (PropertyStore) nonary.getValue(strings[21]);
    }
    static {
        // Decodes two blobs of length-prefixed, XOR-masked chunks into the string table
        String[] decoded = new String[89];
        // Next free slot in the decoded table; it increases by one per chunk.
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk; each later chunk's length is read from the character just
        // before it.
        char chunkLength = '\r';
        // Starts at -1 because the loop increments before cutting, so the first chunk begins at 0.
        int pos = -1;
        // Per-blob key combined with the seven-step mask below.
        int keyBase = 47;
        boolean secondBlob = false;
        // With no encoded text, every slot is filled so no table entry stays null; otherwise the
        // chunk loop runs.
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            // Cuts chunkLength characters starting at pos; with a first length of 13, this is
            // characters 0 to 12.
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Chooses one of seven mask values by position, so the mask pattern repeats every
                // seven characters of a chunk.
                switch (index % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                // XOR with the blob key and the position mask; since XOR undoes itself, the same
                // operation turns encoded characters back into text.
                chars[index] = (char) (chars[index] ^ (keyBase ^ mask));
                index++;
            } while (index < chars.length);
            // Interned, so equal decoded keys share one String instance.
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk; in the 13-character example pos becomes 13, the index of the
            // next length character.
            pos += chunkLength;
            // A further character means another chunk follows; reading its length here and
            // incrementing pos at the loop top makes the next chunk start at 14.
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // End of the second blob ends decoding; end of the first switches to the second.
            if (secondBlob) {
                break;
            }
            // The second blob restarts at position -1 with its own first length and key base.
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0016';
            pos = -1;
            keyBase = 57;
            secondBlob = true;
        }
        // Published only after both blobs are decoded, so the text constants below read finished
        // entries.
        strings = decoded;
        // Public text constants are copied from fixed table slots and must be assigned in this
        // block, after the table exists.
        FOURTH_TEXT = strings[48];
        SECOND_TEXT = strings[34];
        THIRD_TEXT = strings[23];
        FIRST_TEXT = strings[61];
        FIFTH_TEXT = strings[24];
        // A fresh store so config is non-null before the first load.
        config = new PropertyStore();
        // Section fields are nulled again here, after their initializers, so getters start in the
        // unconfigured state.
        primary = null;
        secondary = null;
        tertiary = null;
        quaternary = null;
        quinary = null;
        senary = null;
        septenary = null;
        octonary = null;
        nonary = null;
        // Created last; load relies on this store being non-null when it puts images.
        images = new PropertyStore();
    }

}
