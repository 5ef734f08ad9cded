/*
 * Holds a mutable inclusive float interval with membership, containment, overlap, ordering, centre
 * and intersection helpers. The two-argument constructor, setMin, setMax, reset and intersect all
 * set bounds through setBounds. A static initializer fills the two-entry string table that
 * toString uses and then creates EMPTY.
 */
package unnamed;

import java.util.Arrays;

import java.util.Objects;

public class FloatRange {

    /**
     * Created after the string table is filled; it starts as the full range, and its setters are
     * public, so changes reach every holder.
     */
    public static final FloatRange EMPTY;

    /* min inclusive */
    private float min;
    /* max inclusive */
    private float max;

    private static final String[] STRINGS9;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 12;
        int offset = -1;
        // With an empty source, both table entries are filled directly and the chunk loop never
        // runs.
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 33;
                        break;
                    case 4:
                        key = 35;
                        break;
                    case 5:
                        key = 71;
                        break;
                    default:
                        key = 100;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (127 ^ key));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        STRINGS9 = decoded;
        EMPTY = new FloatRange();
    }

    public FloatRange() {
        // The lower end is -Float.MAX_VALUE, the most negative finite float; Float.MIN_VALUE would
        // be the smallest positive value.
        min = -Float.MAX_VALUE;
        max = Float.MAX_VALUE;
    }

    public FloatRange(float min, float max) {
        setBounds(min, max);
    }

    public FloatRange(FloatRange r) {
        min = r.min;
        max = r.max;
    }

    /**
     * If min exceeds max, the bounds are first stored swapped, and the method returns early when
     * CollectionUtil.getStrings() is non-null. Otherwise the arguments are then stored as given.
     */
    public void setBounds(float min, float max) {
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

    public void copyFrom(FloatRange range) {
        this.min = range.getMin();
        this.max = range.getMax();
    }

    @Override
    public String toString() {
        // The full range returns table entry 0; any other range prints min, max, entry 1 and the
        // length.
        if (min == -Float.MAX_VALUE && max == Float.MAX_VALUE) {
            return STRINGS9[0];
        }
        float minValue = min;
        float maxValue = max;
        float length = getLength();
        return "" + minValue + "" + maxValue + STRINGS9[1] + length + "";
    }

    public static boolean contains(float value, float min, float max) {
        // Both ends are inclusive; a NaN value fails both comparisons, so it is never contained.
        return value >= min && value <= max;
    }

    public boolean contains(float value) {
        return contains(value, min, max);
    }

    public boolean containsRange(FloatRange range) {
        return min <= range.min && max >= range.max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public boolean overlaps(FloatRange other) {
        // Touching ends count, so [1,2] and [2,4] overlap.
        return min <= other.max && other.min <= max;
    }

    public void setMin(float min) {
        // With [1,3], setMin(5) calls setBounds(5, 5) and gives [5,5].
        setBounds(min, Math.max(min, max));
    }

    public void setMax(float max) {
        // With [3,8], setMax(2) calls setBounds(2, 2) and gives [2,2].
        setBounds(Math.min(min, max), max);
    }

    public float getCenter() {
        // The bounds are summed before halving: [2,6] gives 4, and the full range gives 0. Two
        // huge values of the same sign can sum to infinity first.
        return ((getMin() + getMax()) * 0.5f);
    }

    public float getLength() {
        // For the full range, Float.MAX_VALUE - (-Float.MAX_VALUE) overflows to positive infinity.
        return getMax() - getMin();
    }

    public int compareRange(FloatRange range) {
        if (overlaps(range)) {
            return 0;
        }
        // Reached only without overlap, so this lies wholly below range (-1) or wholly above it
        // (1).
        if (getMax() < range.getMin()) {
            return -1;
        }
        return 1;
    }

    public FloatRange intersect(float min, float max) {
        // Starts from the full range so that setMin can raise the lower end freely before setMax
        // lowers the upper one. For this [0,10], intersect(20, 30) sets [20, MAX_VALUE] and then
        // setBounds(10, 10), giving [10,10] rather than an empty result.
        FloatRange result = new FloatRange();
        result.setMin(Math.max(min, getMin()));
        result.setMax(Math.min(max, getMax()));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null; both bounds are compared with ==.
        if (!(obj instanceof FloatRange)) {
            return false;
        }
        FloatRange other = (FloatRange) obj;
        return min == other.min && max == other.max;
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }

    public void reset() {
        // Collapses the range to the single point 0.0, not to the full range.
        setBounds(0.0f, 0.0f);
    }

}
