/*
 * Wraps a JOCL CLBuffer with the element count, channel count, OpenCL data type and NIO buffer
 * class it was created with, so callers can size, fill, print and release device memory through
 * one object. The constructor compares the buffer's element size times count with the component
 * count times channels and logs an error when they differ. The put methods set the host-side NIO
 * buffer to position zero, copy a Java array into it and set position zero again. dump and
 * toString render the host buffer as text, stopping after printLimit entries when
 * Settings.getFlags() returns null, and put the buffer's position back afterwards.
 */
package app.benchmark;

import com.jogamp.opencl.CLBuffer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import unnamed.Log;
import unnamed.Settings;
import unnamed.Settings4;

/**
 * Container class for an OpenCL buffer together with its data type, element
 * count and channel count.
 *
 * @param <T> the NIO buffer type held by the OpenCL buffer
 */
public class ClArray<T extends Buffer> implements AutoCloseable {

    /**
     * Static and mutable, so changing it changes the dump length of every ClArray at once.
     */
    public static int printLimit = 200;
    /**
     * Kept as a Class object because the generic T is erased at runtime; dump picks its formatting
     * from this, not from dataType.
     */
    private final Class<T> elementType;
    private final CLBuffer<T> clBuffer;
    private final int channels;
    /**
     * Number of elements of T, used by getSizeInBytes, and used as the component count for
     * CL_STRUCT.
     */
    private final int count;
    private final CLConstants dataType;

    public int getChannels() {
        return channels;
    }

    public int getCount() {
        return count;
    }

    /**
     * Checks if the dataType is CL_STRUCT. If so, the count is returned.
     * Else the size is obtained via the CLConstants enum.
     */
    public int getComponentCount() {
        return dataType == CLConstants.CL_STRUCT ? count : dataType.getSize();
    }

    /**
     * Returns the size in bytes of the whole buffer (element size * count).
     */
    public int getSizeInBytes() {
        // Built from count rather than from the NIO buffer's capacity, so it only agrees with
        // getCapacity() times the element size when count equals that capacity.
        return clBuffer.getElementSize() * count;
    }

    public CLBuffer<T> getCLBuffer() {
        return clBuffer;
    }

    public T getBuffer() {
        return clBuffer.getBuffer();
    }

    public CLConstants getDataType() {
        return dataType;
    }

    public int getCapacity() {
        // Measured in elements of T, not in bytes.
        return getBuffer().capacity();
    }

    /**
     * Bytes the buffer takes on the device.
     */
    public long size() {
        return getClSize();
    }

    /**
     * Same as CLBuffer.getCLSize()
     */
    public long getClSize() {
        return getCLBuffer().getCLSize();
    }

    /**
     * Releases the memory allocated in the OpenCL device.
     */
    public void release() {
        // Unlike close(), this does not check clBuffer for null.
        clBuffer.release();
    }

    /**
     * True when OpenCL memory is no longer available.
     */
    public boolean isReleased() {
        return clBuffer.isReleased();
    }

    @Override
    public String toString() {
        // CL_CHAR only affects ByteBuffer-backed arrays, where each byte is printed; int, float
        // and double buffers ignore the type argument.
        return dump(CLConstants.CL_CHAR);
    }

    protected ClArray(CLBuffer<T> clBuffer, int count, CLConstants dataType, int channels, Class<T> elementType) {
        this.elementType = elementType;
        this.dataType = dataType;
        this.clBuffer = clBuffer;
        this.channels = channels;
        this.count = count;
        // Example: a ByteBuffer (element size 1) with count 16, for a type whose getSize() is 4
        // and 4 channels, gives 1 * 16 == 4 * 4 and passes.
        if (clBuffer.getElementSize() * count != getComponentCount() * channels) {
            // A mismatch is only logged, so the object is still built and usable.
            Log.logger.error(String.format(messages[0], clBuffer.getElementSize(), count, dataType.getName(), channels * dataType.getSize()));
        }
    }

    /**
     * Byte buffers are reinterpreted by the requested type; int, float and double buffers print
     * their own elements; any other buffer class, such as short or long, yields an error string
     * that is also logged.
     */
    public String dump(CLConstants type) {
        if (elementType == ByteBuffer.class) {
            return dumpBytes((ByteBuffer) getBuffer(), type);
        } else if (elementType == IntBuffer.class || elementType == FloatBuffer.class || elementType == DoubleBuffer.class) {
            return formatBuffer();
        }
        String out = messages[10] + elementType;
        Log.logger.error(out);
        return out;
    }

    private String formatBuffer() {
        Settings4[] flags = Settings.getFlags();
        Buffer buf = getBuffer();
        StringBuilder msg = new StringBuilder();
        // The caller's position is saved and restored at the end so a dump does not disturb an
        // ongoing read or write.
        int pos = buf.position();
        buf.rewind();
        msg.append(messages[9]).append(elementType).append(messages[7]).append(buf.capacity()).append(messages[3]);
        // Without flags the capacity is checked before every element and the output stops at the print limit.
        boolean checkEnd = flags == null;
        while (!checkEnd || buf.position() < buf.capacity()) {
            // The first get has not happened yet at position zero, so newlines go only between
            // entries.
            if (buf.position() > 0) {
                msg.append("\n");
            }
            if (elementType == IntBuffer.class) {
                msg.append(((IntBuffer) buf).get());
            } else if (elementType == FloatBuffer.class) {
                msg.append(((FloatBuffer) buf).get());
            } else if (elementType == DoubleBuffer.class) {
                msg.append(((DoubleBuffer) buf).get());
            }
            checkEnd = true;
            // Example: with printLimit 200, after the 200th get the position is 200, the marker is
            // appended and, with flags null, the loop ends with 200 values printed.
            if (buf.position() < printLimit) {
                continue;
            }
            msg.append(messages[13]);
            if (flags == null) {
                break;
            }
        }
        buf.position(pos);
        msg.append("");
        return msg.toString();
    }

    /**
     * Static because it works only on the passed ByteBuffer and the requested type, not on this
     * array's fields.
     */
    private static String dumpBytes(ByteBuffer buf, CLConstants type) {
        StringBuilder sb = new StringBuilder();
        int pos = buf.position();
        Settings4[] flags = Settings.getFlags();
        buf.rewind();
        sb.append(messages[6]).append(type).append(messages[11]).append(buf.capacity()).append(messages[4]);
        // Only these four types have a read case below; for any other type the method returns
        // after the rewind above, leaving the buffer at position zero.
        if (type == CLConstants.CL_CHAR || type == CLConstants.CL_INT || type == CLConstants.CL_FLOAT || type == CLConstants.CL_DOUBLE) {
            // A value is read only while a full value fits. Example: capacity 10 read as ints with
            // getInt starts at 0 and 4; at 8 only two bytes remain, so the trailing bytes are not
            // printed.
            while (buf.position() <= buf.capacity() - type.getSize()) {
                if (buf.position() > 0) {
                    sb.append(messages[15]);
                }
                // With flags set the reads fall through to the following cases.
                switch (typeCodeMap()[type.ordinal()]) {
                    case 4:
                        sb.append(buf.get());
                        if (flags == null) {
                            break;
                        }
                    case 8:
                        sb.append(buf.getInt());
                        if (flags == null) {
                            break;
                        }
                    case 11:
                        sb.append(buf.getFloat());
                        if (flags == null) {
                            break;
                        }
                    case 12:
                        sb.append(buf.getDouble());
                        break;
                    default:
                        break;
                }
                // Position is divided by the type size, so printLimit counts values rather than
                // bytes.
                if (buf.position() / type.getSize() < printLimit) {
                    continue;
                }
                sb.append(messages[8]);
                if (flags == null) {
                    break;
                }
            }
        } else {
            String msg = messages[17] + type;
            Log.logger.error(msg);
            return msg;
        }
        buf.position(pos);
        sb.append("");
        return sb.toString();
    }

    @Override
    public void close() throws IOException {
        // Guards against a null buffer so close() can be used from try-with-resources without a
        // null check at the call site.
        if (clBuffer != null) {
            clBuffer.release();
        }
    }

    /**
     * The whole array is written from index zero; a standard ByteBuffer.put throws
     * BufferOverflowException when the array is longer than the capacity. The exception below is
     * reached when buf is null or the wrapped buffer is not a ByteBuffer.
     */
    public ClArray<T> putBytes(byte[] buf) throws Exception {
        Settings4[] flags = Settings.getFlags();
        if (buf != null && getBuffer() instanceof ByteBuffer) {
            ByteBuffer bb = (ByteBuffer) getBuffer();
            bb.position(0);
            bb.put(buf);
            bb.position(0);
            if (flags == null) {
                return this;
            }
        }
        throw new Exception(messages[2]);
    }

    /**
     * Each char is narrowed to its low 8 bits by the byte cast, so 'é' (0xE9) is stored as byte
     * -23 and 'Ā' (0x100) as 0; at most min(buf.length, capacity) chars are copied and the rest
     * are dropped without error.
     */
    public ClArray<T> putChars(char[] buf) throws Exception {
        Settings4[] flags = Settings.getFlags();
        if (buf != null && getBuffer() instanceof ByteBuffer) {
            ByteBuffer bb = (ByteBuffer) getBuffer();
            bb.position(0);
            int i = 0;
            // Without flags the bounds are checked before the first write too.
            boolean checkBounds = flags == null;
            while (!checkBounds || (i < buf.length && i < bb.capacity())) {
                bb.put((byte) buf[i]);
                i++;
                checkBounds = true;
            }
            bb.position(0);
            if (flags == null) {
                return this;
            }
        }
        throw new Exception(messages[16]);
    }

    /**
     * Same steps as putBytes, for ShortBuffer-backed arrays; each put method throws with its own
     * entry from messages.
     */
    public ClArray<T> putShorts(short[] buf) throws Exception {
        Settings4[] flags = Settings.getFlags();
        if (buf != null && getBuffer() instanceof ShortBuffer) {
            ShortBuffer bb = (ShortBuffer) getBuffer();
            bb.position(0);
            bb.put(buf);
            bb.position(0);
            if (flags == null) {
                return this;
            }
        }
        throw new Exception(messages[14]);
    }

    public ClArray<T> putInts(int[] buf) throws Exception {
        Settings4[] flags = Settings.getFlags();
        if (buf != null && getBuffer() instanceof IntBuffer) {
            IntBuffer bb = (IntBuffer) getBuffer();
            bb.position(0);
            bb.put(buf);
            bb.position(0);
            if (flags == null) {
                return this;
            }
        }
        throw new Exception(messages[12]);
    }

    /**
     * Same steps as putBytes, for LongBuffer-backed arrays, which dump cannot print.
     */
    public ClArray<T> putLongs(long[] buf) throws Exception {
        Settings4[] flags = Settings.getFlags();
        if (buf != null && getBuffer() instanceof LongBuffer) {
            LongBuffer bb = (LongBuffer) getBuffer();
            bb.position(0);
            bb.put(buf);
            bb.position(0);
            if (flags == null) {
                return this;
            }
        }
        throw new Exception(messages[5]);
    }

    public ClArray<T> putFloats(float[] buf) throws Exception {
        Settings4[] flags = Settings.getFlags();
        if (buf != null && getBuffer() instanceof FloatBuffer) {
            FloatBuffer bb = (FloatBuffer) getBuffer();
            bb.position(0);
            bb.put(buf);
            bb.position(0);
            if (flags == null) {
                return this;
            }
        }
        throw new Exception(messages[1]);
    }

    public ClArray<T> putDoubles(double[] buf) throws Exception {
        Settings4[] flags = Settings.getFlags();
        if (buf != null && getBuffer() instanceof DoubleBuffer) {
            DoubleBuffer bb = (DoubleBuffer) getBuffer();
            bb.position(0);
            bb.put(buf);
            bb.position(0);
            if (flags == null) {
                return this;
            }
        }
        throw new Exception(messages[18]);
    }

    /**
     * Filled once by the static initializer and read by index for log format strings, dump headers
     * and markers, and exception texts.
     */
    private static final String[] messages;

    // Decodes the message table from two encoded blobs of length-prefixed chunks.
    static {
        String[] decoded = new String[19];
        int index = 0;
        String blob = "";
        int blobLength = ""
                .length();
        char chunkLength = '@';
        int offset = -1;
        int key = 87;
        boolean secondBlob = false;
        // Filling every slot keeps lookups by index from returning null when there is nothing to
        // decode.
        if (blob.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[index++] = new String(chars).intern();
            // Each chunk after the first is preceded by one char holding its length; offset skips
            // the chunk and reads that char as the next length.
            if ((offset += chunkLength) < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            // After the first blob is used up, the same loop is rerun on the second blob with its
            // own first length and key, then stops.
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = ""
                    .length();
            chunkLength = ')';
            offset = -1;
            key = 4;
            secondBlob = true;
        }
        messages = decoded;
    }

    /**
     * Built lazily; two threads may both build the map, but they produce equal arrays, and the
     * volatile write publishes a fully filled one.
     */
    private static volatile int[] typeCodeCache;

    // Maps each data type to the case code used by dumpBytes.
    static int[] typeCodeMap() {

        if (typeCodeCache != null) {

            return typeCodeCache;
        }

        // Constants not listed below keep code 0, which falls to the default branch in dumpBytes.
        int[] typeCodeMap = new int[CLConstants.values().length];
        // Each assignment is wrapped separately so a constant that cannot be resolved at runtime
        // only leaves its slot at 0 instead of aborting the whole map.
        try {
            typeCodeMap[CLConstants.CL_BOOL.ordinal()] = 2;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_CHAR.ordinal()] = 4;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_DOUBLE.ordinal()] = 12;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_FLOAT.ordinal()] = 11;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_INT.ordinal()] = 8;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_LONG.ordinal()] = 10;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_SHORT.ordinal()] = 6;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_STRUCT.ordinal()] = 13;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_UCHAR.ordinal()] = 3;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_UINT.ordinal()] = 7;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_ULONG.ordinal()] = 9;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_USHORT.ordinal()] = 5;

        } catch (NoSuchFieldError e) {

        }
        try {
            typeCodeMap[CLConstants.CL_VOID.ordinal()] = 1;

        } catch (NoSuchFieldError e) {

        }

        // Cached so later calls from the dumpBytes loop return the same array without rebuilding
        // it.
        typeCodeCache = typeCodeMap;

        return typeCodeMap;
    }
}
