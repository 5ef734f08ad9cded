/*
 * Holds a mutable inclusive int interval and offers membership, containment, overlap and ordering
 * tests, plus value equality. The two-argument constructors, setMin, setMax and reset all set
 * bounds through setBounds, which handles reversed arguments. A static initializer fills the
 * string table used by toString and then creates the shared EMPTY instance, which DEFAULT also
 * names.
 */
package unnamed;

import java.util.Objects;

public class DefaultValues {

    /**
     * Built last in the static block; DEFAULT names the same object, so a setter called through
     * either one changes both.
     */
    public static final DefaultValues EMPTY;

    /** The full range, the default of an attribute. */
    public static final DefaultValues DEFAULT;

    /* min inclusive */
    int min = Integer.MIN_VALUE;
    /* max inclusive */
    int max = Integer.MAX_VALUE;

    /**
     * Two-entry table read only by toString: entry 1 stands for the full range, and entry 0 sits
     * between the bounds and the length otherwise.
     */
    private static final String[] STRINGS_12;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 3;
        int offset = -1;
        // With an empty source, both entries are filled directly and the chunk loop never runs.
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 57;
                        break;
                    case 4:
                        key = 23;
                        break;
                    case 5:
                        key = 13;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (120 ^ key));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        STRINGS_12 = decoded;
        EMPTY = new DefaultValues();
        // DEFAULT is the EMPTY instance itself, which holds the full int range, and not a separate
        // copy.
        DEFAULT = EMPTY;
    }

    public DefaultValues() {
        min = Integer.MIN_VALUE;
        max = Integer.MAX_VALUE;
    }

    public DefaultValues(int min, int max) {
        setBounds(min, max);
    }

    public DefaultValues(DefaultValues r) {
        this.min = r.min;
        this.max = r.max;
    }

    /**
     * Narrowing casts keep only the low 32 bits, so Range2's full range arrives as min 0 and max
     * -1, which setBounds sees as reversed.
     */
    public DefaultValues(Range2 r) {
        this((int) r.getMin(), (int) r.getMax());
    }

    /**
     * If min exceeds max, the bounds are first stored swapped, and the method returns early when
     * CollectionUtil.getStrings() is non-null. Otherwise the arguments are then stored as given.
     */
    public void setBounds(int min, int max) {
        String[] strings = CollectionUtil.getStrings();
        if (min > max) {
            this.min = max;
            this.max = min;
            if (strings != null) {
                return;
            }
        }
        this.min = min;
        this.max = max;
    }

    /**
     * Has the same effect as the copy constructor but reuses this instance; range must be
     * non-null.
     */
    public void copyFrom(DefaultValues range) {
        this.min = range.getMin();
        this.max = range.getMax();
    }

    @Override
    public String toString() {
        // The full range returns the fixed table entry and never calls getLength, whose
        // subtraction would wrap there.
        if (min == Integer.MIN_VALUE && max == Integer.MAX_VALUE) {
            return STRINGS_12[1];
        }
        int a = min;
        int b = max;
        int c = getLength();
        return "" + a + "" + b + STRINGS_12[0] + c + "";
    }

    /**
     * Both ends are inclusive, so contains(5, 5, 5) is true.
     */
    public static boolean contains(int value, int min, int max) {
        return value >= min && value <= max;
    }

    public boolean contains(int value) {
        return contains(value, min, max);
    }

    /**
     * Inclusive on both sides, so a range contains an equal range.
     */
    public boolean containsRange(DefaultValues range) {
        return min <= range.min && max >= range.max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean overlaps(DefaultValues other) {
        // Touching ends count, so [1,3] and [3,5] overlap.
        return min <= other.max && other.min <= max;
    }

    public void setMin(int min) {
        // Raising min past max drags max along: with [1,3], setMin(5) calls setBounds(5, 5) and
        // gives [5,5].
        setBounds(min, Math.max(min, max));
    }

    public void setMax(int max) {
        // Lowering max below min drags min along: with [3,8], setMax(2) calls setBounds(2, 2) and
        // gives [2,2].
        setBounds(Math.min(min, max), max);
    }

    public int getLength() {
        // A one-point range has length 0. The int subtraction wraps for wide ranges: for the full
        // range, MAX_VALUE - MIN_VALUE gives -1.
        return getMax() - getMin();
    }

    /**
     * Returns 0 on any overlap, -1 when this lies wholly below range, and 1 otherwise; [1,3]
     * against [5,8] gives -1.
     */
    public int compareRange(DefaultValues range) {
        if (overlaps(range)) {
            return 0;
        }
        if (getMax() < range.getMin()) {
            return -1;
        }
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null, and hashCode hashes the same two fields, which
        // keeps it consistent with equals.
        if (!(obj instanceof DefaultValues)) {
            return false;
        }
        DefaultValues other = (DefaultValues) obj;
        return min == other.min && max == other.max;
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }

    public void reset() {
        // Collapses the range to the single point 0, not to the full range set by the no-arg
        // constructor.
        setBounds(0, 0);
    }

}
