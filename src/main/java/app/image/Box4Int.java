/*
 * Holds four int components inherited from Point4Int and requires the first two to be
 * non-negative. It offers constructors from tuples, and a create factory that picks a constructor
 * from the number and runtime types of its arguments. A static block fills a small text table used
 * for the error messages and the toString format. The third and fourth components are read back as
 * depth and extent.
 */
package app.image;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import org.jogamp.vecmath.Tuple2i;
import org.jogamp.vecmath.Tuple4i;

import geometry.Point4Int;

public final class Box4Int extends Point4Int {

    /**
     * Built once at class load: entry 0 is the toString format, 1 the negative-coordinate message
     * and 2 the prefix for an unsupported create argument.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int length = 25;
        int start = 0;
        // Entries are cut from one packed string. The first entry has a fixed length, and each
        // later entry has its length in a leading character. Each character is XORed with 1
        // combined with a mask that cycles through seven values by position, so the eighth
        // character reuses the first mask.
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            char[] chars = data.substring(start, start + length).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 89; break;
                    case 1: mask = 9; break;
                    case 2: mask = 89; break;
                    case 3: mask = 102; break;
                    case 4: mask = 118; break;
                    case 5: mask = 41; break;
                    default: mask = 74; break;
                }
                chars[index] ^= 1 ^ mask;
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            start += length;
            if (start >= data.length()) {
                break;
            }
            // each following entry is prefixed by its length
            length = data.charAt(start);
            start++;
        }
        strings = decoded;
    }

    public Box4Int(int x, int y, int z, int w) {
        super(x, y, z, w);
        // Only x and y are checked, so z and w may be negative. The super constructor has already
        // stored the values when this throws.
        if (x < 0 || y < 0) throw new IllegalArgumentException(strings[1]);
    }

    public Box4Int(int x, int y) {
        this(x, y, 0, 0);
    }

    public Box4Int(Tuple2i tuple) {
        this(tuple.x, tuple.y);
    }

    public Box4Int(Tuple4i tuple) {
        this(tuple.x, tuple.y, tuple.z, tuple.w);
    }

    public Box4Int(Tuple2i tuple, int start, int end) {
        this(tuple.x, tuple.y, start, end);
    }

    /**
     * The second tuple's x and y become z and w, so (1,2) and (5,7) give 1,2,5,7.
     */
    public Box4Int(Tuple2i first, Tuple2i second) {
        this(first, second.x, second.y);
    }

    /**
     * Zero arguments give null. Two arguments are either two tuples or two Integers. Three are a
     * tuple and two Integers. Four or more use only the first four, as Integers. A value of the
     * wrong type fails its cast with ClassCastException.
     */
    static Box4Int create(Object... args) {
        switch (args.length) {
            case 0: return null;
            case 1: {
                if (args[0] instanceof Tuple4i) return new Box4Int((Tuple4i) args[0]);
                if (args[0] instanceof Tuple2i) return new Box4Int((Tuple2i) args[0]);
                // The min corner becomes x,y and the max corner z,w, truncated toward zero by the
                // casts. For example, min (1.7,2.2) and max (4.9,6.0) give 1,2,4,6.
                if (args[0] instanceof Rectangle2D) {
                    final Rectangle2D rect = (Rectangle2D) args[0];
                    return new Box4Int((int) rect.getMinX(), (int) rect.getMinY(), (int) rect.getMaxX(), (int) rect.getMaxY());
                }
                else if (args[0] instanceof Rectangle) {
                    final Rectangle rect = (Rectangle) args[0];
                    return new Box4Int(rect.x, rect.y, rect.width, rect.height);
                }
                throw new ExceptionInInitializerError(strings[2] + Arrays.toString(args));
            }
            case 2: {
                if (args[0] instanceof Tuple2i && args[1] instanceof Tuple2i) {
                    return new Box4Int((Tuple2i) args[0], (Tuple2i) args[1]);
                }
                return new Box4Int(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue());
            }
            case 3: return new Box4Int((Tuple2i) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue());
            default: return new Box4Int(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), ((Integer) args[3]).intValue());
        }
    }

    public int depth() {
        return getZ();
    }

    public int extent() {
        return getW();
    }

    @Override
    public String toString() {
        return String.format(strings[0], x, y, z, w);
    }
}
