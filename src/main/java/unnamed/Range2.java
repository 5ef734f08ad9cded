/*
 * Holds a mutable inclusive long interval with the same membership, containment, overlap and
 * ordering operations as the int and float variants. The two-argument constructor, setMin, setMax
 * and reset set bounds through setBounds. A static initializer builds the label that toString
 * returns for the full range and then creates EMPTY.
 */
package unnamed;

import java.util.Objects;

public class Range2 {

    private long min = Long.MIN_VALUE;
    private long max = Long.MAX_VALUE;

    /**
     * Created at the end of the static block, after label is set; it starts as the full long
     * range.
     */
    public static final Range2 EMPTY;

    private static final String label;

    // decodes the obfuscated label
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // With an empty source array, the do-while loop is skipped entirely.
        if (chars.length > 0) do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 90;
                    break;
                case 4:
                    key = 46;
                    break;
                case 5:
                    key = 4;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (119 ^ key));
        } while (++index < chars.length);
        label = new String(chars).intern();
        EMPTY = new Range2();
    }

    public Range2() {
        min = Long.MIN_VALUE;
        max = Long.MAX_VALUE;
    }

    public Range2(long min, long max) {
        setBounds(min, max);
    }

    public Range2(Range2 r) {
        this.min = r.min;
        this.max = r.max;
    }

    /**
     * If min exceeds max, the bounds are first stored swapped, and the method returns early when
     * CollectionUtil.getStrings() is non-null. Otherwise the arguments are then stored as given.
     */
    public void setBounds(long min, long max) {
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

    public void copyFrom(Range2 range) {
        this.min = range.getMin();
        this.max = range.getMax();
    }

    @Override
    public String toString() {
        if (min == Long.MIN_VALUE && max == Long.MAX_VALUE) {
            return label;
        }
        // Concatenates min, max and the length in that order; the full range never reaches here.
        return "" + min + "" + max + "" + getLength() + "";
    }

    public boolean contains(long value) {
        return contains(value, min, max);
    }

    public boolean containsRange(Range2 range) {
        return min <= range.min && max >= range.max;
    }

    public static boolean contains(long value, long min, long max) {
        return value >= min && value <= max;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public boolean overlaps(Range2 other) {
        // Touching ends count, so [1,3] and [3,5] overlap.
        return min <= other.max && other.min <= max;
    }

    public void setMin(long min) {
        // With [1,3], setMin(5) calls setBounds(5, 5) and gives [5,5].
        setBounds(min, Math.max(min, max));
    }

    public void setMax(long max) {
        // With [3,8], setMax(2) calls setBounds(2, 2) and gives [2,2].
        setBounds(Math.min(min, max), max);
    }

    public long getLength() {
        // The long subtraction wraps for the full range: Long.MAX_VALUE - Long.MIN_VALUE gives -1.
        return getMax() - getMin();
    }

    /**
     * Returns 0 on overlap, -1 when this lies wholly below range, and 1 when it lies wholly above.
     */
    public int compareRange(Range2 range) {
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
        // The instanceof test also rejects null, and hashCode uses the same two fields.
        if (!(obj instanceof Range2)) {
            return false;
        }
        Range2 other = (Range2) obj;
        return min == other.min && max == other.max;
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }

    public void reset() {
        // Collapses the range to the single point 0.
        setBounds(0L, 0L);
    }

}
