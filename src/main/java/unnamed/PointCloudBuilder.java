/*
 * Turns a stream of points into a Java 3D PointArray with per-point colours and four one-float
 * vertex attributes, and lets loadFrom later overwrite attribute slot 1 with per-point distances.
 * The constructor drains the stream into arrays borrowed from two static pools shared by every
 * instance. It builds geometry only when the point count exceeds a threshold, and in that case
 * hands the coordinate and colour arrays back to the pools. loadFrom relies on pointCount and on
 * that four-attribute layout, so it only does useful work after a constructor that built geometry.
 * Labels come from a string table decoded once in the static initializer.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import geometry.Color3Float;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.PointArray;

public class PointCloudBuilder {

    /**
     * Filled by the static initializer; getDefaultLabel, getName and the error logs in loadFrom
     * index into it.
     */
    private static final String[] STRINGS;

    // Decodes the string table from two encoded blobs, each a chain of length-prefixed segments.
    static {
        String[] decoded = new String[4];
        // The first blob fills slots from 0 and returns the next free slot, where the second blob
        // continues, so both write consecutive entries of one four-entry array.
        int index = decodeBlob("", '\u0014', 69, decoded, 0);
        decodeBlob("", '\u001d', 65, decoded, index);
        STRINGS = decoded;
    }

    /**
     * Declared after the static block, so the table is already filled when this initializer runs;
     * static initializers execute in source order.
     */
    private static final String DEFAULT_NAME = STRINGS[3];

    private static final int MAX_POINTS = 3000;

    private static final int NO_FLAGS = 0;

    // --- Fields ---

    public boolean ready = true;

    /**
     * Stays null unless the constructor saw more points than its threshold; loadFrom writes into
     * it only when it is a PointArray.
     */
    public Geometry geometry = null;

    public Color3Float[] colors = null;

    /**
     * Set from whether a light array was passed at all, even if buildArray skipped it for a length
     * mismatch.
     */
    public Boolean hasExtra = false;

    public Integer pendingCount = -1;

    /**
     * Stays 0 when the threshold is not exceeded, which makes loadFrom log and return false at
     * once.
     */
    public int pointCount = 0;

    /**
     * Widened by every streamed point, including when no geometry is built.
     */
    public BoundingBox2 accumulator = new BoundingBox2();

    // --- Buffer pools ---
    static final Queue<float[]> floatPool = new ConcurrentLinkedQueue<>();

    /**
     * Both pools are static concurrent queues, so an array released by one builder can be reused
     * by any other, from any thread.
     */
    static final Queue<byte[]> bytePool = new ConcurrentLinkedQueue<>();

    private static boolean poolingEnabled = true;

    private static boolean retainOnReturn = true;

    /**
     * Upper bound on how many pooled arrays one obtain call inspects before it allocates a fresh
     * one.
     */
    private static int poolLimit = 20;

    // --- State ---
    private String name;

    // --- Constructors ---
    public PointCloudBuilder(Stream<Point2> pointStream, int maxPoints, float[] light, boolean useWeights, boolean
            useFlag, int threshold) {

        // Counted through peek so the total is known after the single pass without reading buffer
        // positions.
        AtomicInteger counter = new AtomicInteger(0);
        // A pooled array may be longer than requested and hold stale values; only the first
        // 3*count entries are read later.
        float[] coords = obtainFloats(3 * maxPoints);
        byte[] encoded = obtainBytes(3 * maxPoints);
        float[] weights = obtainFloats(maxPoints);
        float[] flags = useWeights ? new float[maxPoints] : null;
        float[] params = useFlag ? new float[maxPoints] : null;

        FloatBuffer coordBuffer = FloatBuffer.wrap(coords);
        FloatBuffer flagBuffer = useWeights ? FloatBuffer.wrap(flags) : null;
        FloatBuffer paramBuffer = useFlag ? FloatBuffer.wrap(params) : null;
        ByteBuffer colorBuffer = ByteBuffer.wrap(encoded);
        FloatBuffer weightBuffer = FloatBuffer.wrap(weights);

        // sequential keeps every put in stream order, so entries for point i sit at matching
        // offsets in each array; more points than an array holds make put throw
        // BufferOverflowException.
        pointStream
                .sequential()
                .peek(pt -> counter.incrementAndGet())
                .forEach(pt -> {
                    accumulator.add(pt);
                    int value = pt.getStyle();
                    // Only the low 24 bits of the style are used, as red, green, blue; 0x00FF8040
                    // gives bytes -1, -128 and 64.
                    colorBuffer.put((byte) (value >> 16 & 255));
                    colorBuffer.put((byte) (value >> 8 & 255));
                    colorBuffer.put((byte) (value >> 0 & 255));
                    coordBuffer.put(pt.getFloatX());
                    coordBuffer.put(pt.getFloatY());
                    coordBuffer.put(pt.getFloatZ());
                    weightBuffer.put(pt.getAlpha());
                    if (useWeights) {
                        // The level's int bits are stored unchanged inside a float, so the exact
                        // integer survives where a numeric conversion could round it.
                        flagBuffer.put(Float.intBitsToFloat(pt.getLevel()));
                    }
                    if (useFlag) {
                        // The cast keeps only the low 32 bits of the long before the same bit
                        // reinterpretation.
                        paramBuffer.put(Float.intBitsToFloat((int) pt.getLong(0)));
                    }
                });

        int total = counter.get();
        if (total > threshold) {
            pointCount = total;

            geometry = buildArray(coords, encoded, weights, light, flags, params, total);
            // Returned only after buildArray, because a PointArray not in by-reference mode copies
            // the data in; the alpha, flag and param arrays are not put back.
            bytePool.offer(encoded);
            floatPool.offer(coords);
        } else {
            geometry = null;
        }
        pendingCount = -1;

        hasExtra = light != null;
    }

    private PointArray buildArray(float[] coords, byte[] colors, float[] weights, float[] light, float[] flags,
                                  float[] params, int count) {

        // Positions are stored in three-float groups and colours in three-byte groups.
        boolean hasWeights = weights != null;
        // Light is used only with exactly one value per point; otherwise slot 1 stays unset here
        // and loadFrom can fill it.
        boolean hasLight = light != null && light.length == count;
        boolean hasFlags = flags != null;
        boolean hasParams = params != null;

        PointArray pointArray = createPointArray(count, weights != null, light != null, false);

        // The count is in vertices, so this reads 3*count floats, and setColors reads 3*count
        // bytes.
        pointArray.setCoordinates(0, coords, 0, count);

        pointArray.setColors(0, colors, 0, count);

        // Slot 0 holds alpha, slot 2 the level bits, slot 3 the low long bits.
        if (hasWeights) {
            pointArray.setVertexAttrs(0, 0, weights, 0, count);
        }
        if (hasLight) {
            pointArray.setVertexAttrs(1, 0, light, 0, count);
        }
        if (hasFlags) {
            pointArray.setVertexAttrs(2, 0, flags, 0, count);
        }

        if (hasParams) {
            pointArray.setVertexAttrs(3, 0, params, 0, count);
        }
        return pointArray;
    }

    private static PointArray createPointArray(int count, boolean useAuxAttr1, boolean useAuxAttr2,
                                               boolean byReference) {
        // Coordinates plus three-component colours.
        int format = 5;
        if (byReference) {
            format |= 0x80;
        }

        int[] sizes = new int[4];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = 1;
        }
        // The 0x1000 bit with the four-entry size table declares four one-float vertex attributes,
        // matching slots 0 to 3 in buildArray; the write capability lets loadFrom change slot 1
        // after the array is live.
        PointArray pointArray = new PointArray(count, format | 0x1000, 0, null, 4, sizes);
        pointArray.setCapability(GeometryArray.ALLOW_VERTEX_ATTR_WRITE);
        return pointArray;
    }

    public boolean loadFrom(NodeStyle kn) {
        int count = pointCount;

        // Zabranit selhání při nulovém počtu bodů
        if (count <= 0) {
            AppLog.logger.error(STRINGS[2]);
            return false;
        }
        float[] distances;
        // Distances are copied only when their count equals pointCount; otherwise zeros are
        // written, so 998 distances for 1000 points gives 1000 zeros.
        int incoming = kn.distanceCount();
        if (incoming == pointCount) {
            distances = obtainFloats(count);
            float[] newDistances = kn.distances();
            for (int i = 0; i < incoming; i++) {
                distances[i] = newDistances[i];
            }
        } else {
            distances = obtainFloats(Math.max(1, count));
            Arrays.fill(distances, 0, count, 0.0f);
        }

        if (geometry != null && geometry instanceof PointArray) {
            PointArray pointArray = (PointArray) geometry;
            int attrCount = pointArray.getVertexAttrCount();
            int[] sizes = new int[attrCount];
            pointArray.getVertexAttrSizes(sizes);
            // Writes only into the four-attribute layout with a one-float slot 1; a failing write
            // is logged rather than thrown.
            if (attrCount == 4 && sizes[1] == 1) {
                try {
                    pointArray.setVertexAttrs(1, 0, distances, 0, count);
                } catch (Exception e) {
                    AppLog.logger.error(STRINGS[1]);
                }
            }
        }
        if (distances != null) {
            // Returned at once because setVertexAttrs has already copied the values into the
            // geometry.
            floatPool.offer(distances);
        }
        // False tells the caller that zeros, not real distances, were offered to slot 1.
        return kn.distanceCount() == pointCount;
    }

    public boolean hasGeometry() {
        return geometry != null;
    }

    // --- Buffer pool accessors ---
    static float[] obtainFloats(int size) {
        // Polls until an array of at least size elements appears, the pool empties or poolLimit
        // arrays were inspected; a too-small array goes back to the tail when retainOnReturn is
        // set, otherwise it is dropped.
        int attempts = 0;
        while (poolingEnabled && attempts < poolLimit) {
            float[] item = floatPool.poll();
            if (item == null) {
                break;
            }
            if (item.length >= size) {
                return item;
            }
            if (retainOnReturn) {
                floatPool.offer(item);
            }
            attempts++;
        }
        // Allocates the next power of two above size: 3000 gives 2048 << 1 = 4096, and 4096 gives
        // 8192.
        return new float[Integer.highestOneBit(size) << 1];
    }

    static byte[] obtainBytes(int size) {
        int attempts = 0;
        while (poolingEnabled && attempts < poolLimit) {
            byte[] item = bytePool.poll();
            if (item == null) {
                break;
            }
            if (item.length >= size) {
                return item;
            }
            if (retainOnReturn) {
                bytePool.offer(item);
            }
            attempts++;
        }
        return new byte[Integer.highestOneBit(size) << 1];
    }

    /**
     * Disabling also empties both pools; limit and retain take effect on the next obtain call.
     */
    public static void setPooling(boolean value, int limit, boolean retain, boolean ignored) {
        poolingEnabled = value;
        poolLimit = limit;
        retainOnReturn = retain;
        if (!poolingEnabled) {
            bytePool.clear();
            floatPool.clear();
        }
    }

    // --- Naming helpers ---
    public String getName() {
        // Falls back to table entry 3 until a name is set; setting null restores the fallback.
        return name == null ? DEFAULT_NAME : name;
    }

    public void setName(String value) {
        name = value;
    }

    public static String getDefaultLabel() {
        return STRINGS[0];
    }

    // --- String table ---
    private static int decodeBlob(String blob, int firstLength, int key, String[] target, int index) {
        if (blob.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
        // Each segment is preceded by one char holding its length, except the first, whose length
        // is passed in.
        int segmentLength = firstLength;
        int position = -1;
        while (true) {
            // Steps over the length char; starting at -1 makes the first segment begin at 0.
            position++;
            target[index++] = decode(blob.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position >= blob.length()) {
                return index;
            }
            // The char right after a segment is read as the next segment's length.
            segmentLength = blob.charAt(position);
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 68;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 2;
                    break;
            }
            // Each char is XORed with the key combined with a mask that cycles every seven
            // positions.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }

    private static final int SLOT_ZERO = 0;

    private static final int SLOT_ONE = 1;

    private static final int SLOT_TWO = 2;

    private static final int SLOT_THREE = 3;

    private static final int SLOT_FOUR = 4;
}
