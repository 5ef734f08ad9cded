/*
 * Describes a color ramp with up to MAX_STOPS color stops, each placed at a cumulative offset
 * along a total length. The stops are either given directly or built from per-segment lengths and
 * AWT colors. The canonical constructor checks the arrays every instance holds: a fixed size of
 * six, with unused slots padded. computeThresholds turns segment lengths into fractions of the
 * total, and segmentLengths and toColors turn the stored arrays back into the caller-facing form.
 * Exception and toString text comes from the MESSAGES table built in the static initializer.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.Color3Float;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jogamp.vecmath.Tuple3f;

public record ColorRamp(@TypeUseAnnotation Float[] offsets, @TypeUseAnnotation Color3Float[] stops, boolean blend,
                        int stopCount, float length,
                        float granularity) {
    private static final double EPSILON = 1.0e-4d;
    private static final Color3Float DEFAULT_COLOR = new Color3Float(Color.BLACK);

    public static final int MAX_STOPS = 6;
    public static final Float[] PLACEHOLDER_OFFSETS = IntStream.range(0, ColorRamp.MAX_STOPS).mapToObj(i -> -1f).toArray(Float[]::new);
    public static final Tuple3f[] PLACEHOLDER_POINTS = IntStream.range(0, ColorRamp.MAX_STOPS).mapToObj(i -> ColorRamp.DEFAULT_COLOR).toArray(Tuple3f[]::new);
    private static final float EPSILON_F = 1.0e-4f;
    private static final String[] MESSAGES;

    // Decodes the message table from two length-prefixed blocks
    static {
        // Thirteen slots, read by index 0 to 12 from the constructor, wrapColors,
        // computeThresholds and toString.
        String[] strs = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        int partLength = 18;
        int position = -1;
        int key = 7;
        boolean secondBlock = false;
        if (encoded.isEmpty()) java.util.Arrays.fill(strs, ""); else while (true) {
            String part = encoded.substring(++position, position + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strs[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            partLength = '>';
            position = -1;
            key = 18;
            secondBlock = true;
        }
        MESSAGES = strs;
    }

    /**
     * Offsets must be a running fraction. Slots before the last used stop lie strictly inside (0,
     * 1), the last used stop is within EPSILON of 1, and every slot from stopCount on is negative.
     * Example: with stopCount 3, {0.25, 0.5, 1.0, -MAX, -MAX, -MAX} passes, while 0.0 in slot 0 or
     * 0.99 in slot 2 throws.
     */
    public ColorRamp {
        int offsetCount = Objects.requireNonNull(offsets).length;
        int stopsLength = Objects.requireNonNull(stops).length;
        if (stopsLength != ColorRamp.MAX_STOPS) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        if (stopsLength != offsetCount) {
            throw new IllegalArgumentException(MESSAGES[12]);
        }
        // Builds a listing of all offsets once, and each failure message below has it appended.
        String offsetsMessage = CollectionUtil.format(MESSAGES[8],
                new Object[]{Stream.of(offsets).map(String::valueOf).collect(Collectors.joining(MESSAGES[3])), MESSAGES[5], MESSAGES[2]});
        for (int i = 0; i < stops.length; i++) {
            Objects.requireNonNull(stops[i]);
            Float offset = offsets[i];
            CollectionUtil.format(offsetsMessage, new Object[]{i, offset});
            if (i < stopCount - 1) {
                if (offset <= 0.0f) {
                    throw new IllegalArgumentException(MESSAGES[9] + offsetsMessage);
                }
                if (offset >= 1.0f) {
                    throw new IllegalArgumentException(MESSAGES[11] + offsetsMessage);
                }
            } else if (i == stopCount - 1) {
                if (!CollectionUtil.nearlyEqual(offset.floatValue(), 1.0d, EPSILON)) {
                    throw new IllegalArgumentException(MESSAGES[4] + offsetsMessage);
                }
            } else {
                if (offset >= 0.0f) throw new IllegalArgumentException(MESSAGES[6] + offsetsMessage);
            }
        }
    }

    /**
     * Example: lengths {1, 1, 2} with three colors give offsets {0.25, 0.5, 1.0, then three
     * -Float.MAX_VALUE}, stopCount 3 and length 4.
     */
    public ColorRamp(@TypeUseAnnotation float[] lengthsInMeters, @TypeUseAnnotation Color[] colors, boolean blend, float granularity) {
        this(ColorRamp.computeThresholds(lengthsInMeters), ColorRamp.wrapColors(colors), blend, colors.length, ColorRamp.sumLengths(lengthsInMeters), granularity);
    }

    /**
     * Copies every other component unchanged, so the new ramp goes through the same validation
     * with the same offsets.
     */
    public ColorRamp withGranularity(float granularity) {
        return new ColorRamp(this.offsets, this.stops, this.blend, this.stopCount, this.length, granularity);
    }

    /**
     * Wraps the colors and pads the remaining stops with the first color.
     */
    private static Color3Float[] wrapColors(Color[] in) {
        // Throws for more than six colors or for none, since slot 0 supplies the padding color.
        final Color3Float[] out;
        if (in.length > ColorRamp.MAX_STOPS) {
            throw new IllegalArgumentException(MESSAGES[7]);
        }
        if (in.length == 0) throw new IllegalArgumentException(MESSAGES[10]);
        out = new Color3Float[ColorRamp.MAX_STOPS];
        int i = 0;
        while (i < in.length) {
            out[i] = new Color3Float(in[i]);
            ++i;
        }
        // All padding slots share this single instance.
        Color3Float firstColor = new Color3Float(in[0]);
        i = in.length;
        while (i < ColorRamp.MAX_STOPS) {
            out[i] = firstColor;
            ++i;
        }
        return out;
    }

    @Override
    public int hashCode() {
        // Length and granularity stay out of the hash, which keeps it consistent with equals,
        // where they only need to match within EPSILON.
        return Objects.hash(Arrays.hashCode(this.offsets), Arrays.hashCode(this.stops), this.blend);
    }

    @Override
    public boolean equals(Object o) {
        boolean enabled;
        enabled = ObfuscationConfig.getStateValue() != 0;
        if (!(o instanceof ColorRamp colorRamp)) {
            return false;
        }
        if (!enabled) return false;
        if (this.blend != colorRamp.blend) {
            return false;
        }
        // Length and granularity are floats, so they are compared with a tolerance, while offsets
        // and stops must match element by element. stopCount is not compared.
        if (!CollectionUtil.nearlyEqual(colorRamp.length, this.length, EPSILON)) return false;
        if (!CollectionUtil.nearlyEqual(colorRamp.granularity, this.granularity, EPSILON)) return false;
        if (!Arrays.equals(colorRamp.offsets, this.offsets)) return false;
        if (!Arrays.equals(colorRamp.stops, this.stops)) return false;
        return true;
    }

    @Override
    public String toString() {
        // Returns the same fixed text whatever the ramp holds.
        return MESSAGES[0];
    }

    /**
     * Offsets are running sums divided by the total. Example: {1, 1, 2} gives 1/4, 2/4, 4/4. A
     * non-positive segment still adds EPSILON_F, so its stop moves past the previous one. With {0,
     * 1} the total is 1 and the offsets are 0.0001 and 1.0001, which is still within the
     * constructor's tolerance of 1.
     */
    public static Float[] computeThresholds(float[] segmentLengths) {
        if (segmentLengths.length > ColorRamp.MAX_STOPS) {
            throw new IllegalArgumentException(MESSAGES[7]);
        }
        final int count = segmentLengths.length;
        Float[] thresholds = new Float[ColorRamp.MAX_STOPS];
        float total = ColorRamp.sumLengths(segmentLengths);
        float runningSum = 0.0f;
        int i = 0;
        while (i < count) {
            float segment = segmentLengths[i];
            if (segment <= 0.0f) {
                segment = EPSILON_F;
            }
            runningSum += segment;
            thresholds[i] = runningSum / total;
            ++i;
        }
        // unused stops get -Float.MAX_VALUE
        i = count;
        while (i < ColorRamp.MAX_STOPS) {
            thresholds[i] = -Float.MAX_VALUE;
            ++i;
        }
        return thresholds;
    }

    /**
     * Summed in double. If the sum is zero or negative, it falls back to EPSILON_F per segment,
     * which matches what computeThresholds adds for non-positive segments. Example: {0, 0} gives a
     * total of 0.0002, so the offsets come out as 0.5 and 1.0 instead of dividing by zero.
     */
    private static float sumLengths(float[] segmentLengths) {
        int count = segmentLengths.length;
        double sum = IntStream.range(0, count).mapToDouble(i -> segmentLengths[i]).sum();
        if (sum <= 0.0d) return EPSILON_F * count;
        return (float) sum;
    }

    /**
     * Reverses computeThresholds by taking the difference between consecutive offsets and scaling
     * it by length. Example: offsets 0.25, 0.5, 1.0 with length 4 give back {1, 1, 2}. Only the
     * first stopCount slots are read, so the padding is dropped.
     */
    public float[] segmentLengths() {
        int flag = ObfuscationConfig.resolveFlag();
        float[] lengths = new float[this.stopCount()];
        float previous = 0.0f;
        int i = 0;
        // with a non-zero flag the first entry is written before the bounds check
        boolean checked = flag == 0;
        while (!checked || i < lengths.length) {
            Float offset = this.offsets[i];
            lengths[i] = (offset.floatValue() - previous) * this.length();
            previous = offset.floatValue();
            ++i;
            checked = true;
        }
        return lengths;
    }

    /**
     * Only the first stopCount stops are turned into colors, so the padded slots from wrapColors
     * are left out.
     */
    public Color[] toColors() {
        // with a zero state value the first entry is written before the bounds check
        boolean checked = ObfuscationConfig.getStateValue() != 0;
        Color[] colors = new Color[this.stopCount];
        int i = 0;
        while (!checked || i < colors.length) {
            colors[i] = this.stops[i].toColor();
            ++i;
            checked = true;
        }
        return colors;
    }

    public @TypeUseAnnotation Float[] offsets() {
        // Returns the stored array itself, the same one the constructor validated.
        return this.offsets;
    }

    public @TypeUseAnnotation Color3Float[] stops() {
        return this.stops;
    }
}
