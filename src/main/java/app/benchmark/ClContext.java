package app.benchmark;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLException;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLPlatform;
import com.jogamp.opencl.CLProgram;

import geometry.Matrix4;
import geometry.Matrix4Double;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import unnamed.AbstractFeature;
import unnamed.Log;
import unnamed.Settings4;

/**
 * An OpenCL context on one device, with its command queue, the program built from the sources and
 * defines added to it, the kernels of that program and the buffers ({@link ClArray}) created on it.
 * <p>
 * One shared context serves the application ({@link #getInstance()} and its synonyms); the
 * benchmarks create their own ({@link #create()}). Kernel sources are the program's own code,
 * handed in as text or as files.
 */
public class ClContext {

    /** Flags of buffers the host fills and the device reads. */
    public static final CLMemory.Mem[] floatFlags = {CLMemory.Mem.READ_ONLY};
    /** Flags of buffers the device writes and the host reads back. */
    public static final CLMemory.Mem[] intFlags = {CLMemory.Mem.WRITE_ONLY};

    private static ClContext instance;
    private static volatile boolean resetRequired;
    private static Settings4[] settings;

    private CLContext context;
    private CLDevice device;
    private CLCommandQueue queue;
    private CLProgram program;
    private String programName;
    private final List<String> sources = new ArrayList<>();
    private final Map<String, String> defines = new LinkedHashMap<>();
    private final Map<String, ClKernel> kernels = new HashMap<>();
    private final List<ClArray<?>> buffers = new ArrayList<>();

    private final long createdAt = System.nanoTime();
    private volatile long lastRunNanos;
    private volatile long totalRunNanos;

    private ClContext(CLDevice preferred) {
        open(preferred);
    }

    /** Opens a context on the given device, or on the fastest device of the first platform found. */
    private boolean open(CLDevice preferred) {
        try {
            if (preferred != null) {
                context = CLContext.create(preferred);
                device = context.getDevices()[0];
            } else {
                CLPlatform[] platforms = CLPlatform.listCLPlatforms();
                if (platforms == null || platforms.length == 0) {
                    return false;
                }
                context = CLContext.create();
                device = context.getMaxFlopsDevice();
            }
            queue = device.createCommandQueue();
            return true;
        } catch (Throwable error) {
            // no OpenCL library, platform or device: the context stays unavailable
            Log.LOG.error(error.getMessage() == null ? error.toString() : error.getMessage());
            context = null;
            device = null;
            queue = null;
            return false;
        }
    }

    /** Creates a new context on the default device. */
    public static ClContext create() {
        return new ClContext(null);
    }

    /** The shared context of the application, created on first use. */
    public static synchronized ClContext getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    public static ClContext getDefault() {
        return getInstance();
    }

    public static ClContext getCurrent() {
        return getInstance();
    }

    public static ClContext get() {
        return getInstance();
    }

    /** Shared state the benchmarks test before running; not set unless assigned. */
    public static Settings4[] loadSettings() {
        return settings;
    }

    public static void storeSettings(Settings4[] value) {
        settings = value;
    }

    /** True once the device changed, until the shared context was reset. */
    public static boolean isResetRequired() {
        return resetRequired;
    }

    public static boolean needsReset() {
        return isResetRequired();
    }

    /** Rounds {@code size} up to a multiple of {@code groupSize}. */
    public static int padSize(int groupSize, int size) {
        if (groupSize <= 0) {
            return size;
        }
        int rest = size % groupSize;
        return rest == 0 ? size : size + groupSize - rest;
    }

    // ---------------------------------------------------------------- state

    /** Whether an OpenCL device was found and the context is open. */
    public boolean isAvailable() {
        return context != null && !context.isReleased() && device != null;
    }

    /** Whether the context can take buffers and run kernels. */
    public boolean isReady() {
        return isAvailable() && queue != null && !queue.isReleased();
    }

    public CLContext getContext() {
        return context;
    }

    public CLDevice getDevice() {
        return device;
    }

    public CLCommandQueue getQueue() {
        return queue;
    }

    /** The devices of this context's platform; the device in use is the very object {@link #getDevice()} gives. */
    public List<CLDevice> getDevices() {
        List<CLDevice> list = new ArrayList<>();
        if (!isAvailable()) {
            return list;
        }
        for (CLDevice d : context.getPlatform().listCLDevices()) {
            list.add(d.equals(device) ? device : d);
        }
        return list;
    }

    /**
     * Moves this context to another device: everything built or allocated on the old one is
     * released. Returns whether the new device could be opened.
     */
    public synchronized boolean setDevice(CLDevice newDevice) {
        if (newDevice == null) {
            return false;
        }
        if (newDevice.equals(device)) {
            return true;
        }
        reset();
        if (context != null && !context.isReleased()) {
            context.release();
        }
        boolean opened = open(newDevice);
        if (this == instance) {
            resetRequired = true;
        }
        return opened;
    }

    public int getMaxWorkGroupSize() {
        return device == null ? 1 : device.getMaxWorkGroupSize();
    }

    /** The work group size to use for {@code kernel} over {@code size} items. */
    public int suggestGroupSize(ClKernel kernel, int size) {
        int max = kernel == null ? getMaxWorkGroupSize() : Math.min(getMaxWorkGroupSize(), kernel.getMaxWorkGroupSize());
        int group = 1;
        while (group * 2 <= max && group * 2 <= Math.max(1, size)) {
            group *= 2;
        }
        return group;
    }

    /** The global work size for {@code size} items: a multiple of the kernel's work group size. */
    public int globalSize(ClKernel kernel, int size) {
        int group = kernel == null ? getMaxWorkGroupSize() : Math.min(getMaxWorkGroupSize(), kernel.getMaxWorkGroupSize());
        return padSize(Math.max(1, group), size);
    }

    public int globalWorkSize(ClKernel kernel, int size) {
        return globalSize(kernel, size);
    }

    public int workSize(ClKernel kernel, int size) {
        return globalSize(kernel, size);
    }

    public int paddedSize(int groupSize, int size) {
        return padSize(groupSize, size);
    }

    /** Waits until every queued command has completed. */
    public void finish() {
        if (isReady()) {
            queue.finish();
        }
    }

    /** Releases the program, its kernels, the sources and defines and every buffer of this context. */
    public synchronized void reset() {
        for (ClKernel kernel : kernels.values()) {
            kernel.release();
        }
        kernels.clear();
        if (program != null && !program.isReleased()) {
            program.release();
        }
        program = null;
        programName = null;
        sources.clear();
        defines.clear();
        releaseAll();
        if (this == instance) {
            resetRequired = false;
        }
    }

    /** Drops what was built or allocated, so that the next job builds it again. */
    public void refresh() {
        reset();
        if (!isAvailable()) {
            open(null);
        }
    }

    /** Releases everything, the context itself included. */
    public synchronized void close() {
        reset();
        if (queue != null && !queue.isReleased()) {
            queue.release();
        }
        if (context != null && !context.isReleased()) {
            context.release();
        }
        queue = null;
        context = null;
        if (this == instance) {
            instance = null;
        }
    }

    /** Logs the device, the program and the buffers held. */
    public void reportState() {
        Log.LOG.info(String.valueOf(device) + ' ' + programName + ' ' + program + ' ' + kernels.keySet() + ' '
                + buffers.size() + ' ' + getAllocatedSize());
    }

    // ---------------------------------------------------------------- statistics

    void recordRun(long nanos) {
        lastRunNanos = nanos;
        totalRunNanos += nanos;
    }

    /** Share of the time since this context was created that kernels ran, 0 to 1. */
    public float getRenderLoad() {
        long elapsed = System.nanoTime() - createdAt;
        return elapsed <= 0 ? 0f : Math.min(1f, (float) totalRunNanos / elapsed);
    }

    /** Milliseconds the last kernel run took. */
    public long getFrameTime() {
        return lastRunNanos / 1000000L;
    }

    /** Milliseconds all kernel runs took together. */
    public long getCpuTime() {
        return totalRunNanos / 1000000L;
    }

    // ---------------------------------------------------------------- program

    public CLProgram getProgram() {
        return program;
    }

    /** The program built under {@code name}, built from the current sources if it is not yet. */
    public CLProgram getProgram(String name) {
        return loadProgram(name);
    }

    public CLProgram loadProgram(String name) {
        if (program != null && !program.isReleased() && (name == null || name.equals(programName))) {
            return program;
        }
        return buildProgram(name);
    }

    /** Adds source text to the program. */
    public void addSource(String source) {
        if (source == null || source.isEmpty()) {
            Log.LOG.error(String.valueOf(source));
            return;
        }
        sources.add(source);
    }

    /** Adds the text of a source file to the program. */
    public void addSource(Path file) {
        try {
            sources.add(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException error) {
            Log.LOG.error(String.valueOf(file) + ' ' + error);
        }
    }

    /** Adds a source read from the class path resource, or else the file, of that name. */
    public void addSourceFile(String name) {
        if (name == null || name.isEmpty()) {
            Log.LOG.error(String.valueOf(name));
            return;
        }
        try (InputStream in = ClContext.class.getResourceAsStream(name)) {
            if (in != null) {
                sources.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return;
            }
        } catch (IOException error) {
            Log.LOG.error(name + ' ' + error);
            return;
        }
        addSource(Path.of(name));
    }

    public void clearSources() {
        sources.clear();
    }

    /** Adds a preprocessor definition, passed to the compiler as {@code -D name=value}. */
    public void addDefine(String name, String value) {
        defines.put(name, value);
    }

    public void define(String name, String value) {
        addDefine(name, value);
    }

    /**
     * Builds the program from the sources and defines added so far, under {@code name}.
     * Returns null (and logs the build log) when there is no source or it does not build.
     */
    public synchronized CLProgram buildProgram(String name) {
        if (!isReady()) {
            Log.LOG.error(String.valueOf(name));
            return null;
        }
        if (sources.isEmpty()) {
            Log.LOG.error(String.valueOf(name));
            return null;
        }
        for (ClKernel kernel : kernels.values()) {
            kernel.release();
        }
        kernels.clear();
        if (program != null && !program.isReleased()) {
            program.release();
        }
        program = null;
        StringBuilder options = new StringBuilder();
        for (Map.Entry<String, String> define : defines.entrySet()) {
            if (define.getKey() == null || define.getKey().isEmpty()) {
                continue;
            }
            options.append(define.getValue() == null || define.getValue().isEmpty()
                    ? CLProgram.define(define.getKey())
                    : CLProgram.define(define.getKey(), define.getValue())).append(' ');
        }
        CLProgram built = null;
        try {
            built = context.createProgram(String.join("\n", sources));
            built.build(options.toString().trim(), device);
            if (!built.isExecutable()) {
                Log.LOG.error(built.getBuildLog());
                built.release();
                return null;
            }
        } catch (CLException error) {
            Log.LOG.error(error.getMessage() + (built != null ? "\n" + built.getBuildLog() : ""));
            if (built != null && !built.isReleased()) {
                built.release();
            }
            return null;
        }
        program = built;
        programName = name;
        return program;
    }

    public CLProgram build(String name) {
        return buildProgram(name);
    }

    /** The kernel of that name in the built program, created once; null without program or kernel. */
    public synchronized ClKernel getKernel(String name) {
        ClKernel kernel = kernels.get(name);
        if (kernel != null) {
            return kernel;
        }
        kernel = createKernel(name);
        if (kernel != null) {
            kernels.put(name, kernel);
        }
        return kernel;
    }

    /** A new instance of the kernel of that name in the built program; null without program or kernel. */
    public ClKernel createKernel(String name) {
        if (program == null || program.isReleased() || name == null || name.isEmpty()) {
            return null;
        }
        try {
            CLKernel kernel = program.createCLKernel(name);
            return new ClKernel(this, kernel);
        } catch (CLException error) {
            Log.LOG.error(name + ' ' + error.getMessage());
            return null;
        }
    }

    // ---------------------------------------------------------------- buffers

    private static Class<? extends Buffer> bufferClass(CLConstants type) {
        switch (type) {
            case CL_INT:
            case CL_UINT:
                return IntBuffer.class;
            case CL_FLOAT:
                return FloatBuffer.class;
            case CL_DOUBLE:
                return DoubleBuffer.class;
            case CL_LONG:
            case CL_ULONG:
                return LongBuffer.class;
            case CL_SHORT:
            case CL_USHORT:
                return ShortBuffer.class;
            default:
                return ByteBuffer.class;
        }
    }

    /**
     * Creates a buffer of {@code count} elements of {@code channels} components of {@code type} each,
     * with a direct host buffer of the matching kind, and keeps it until released.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Buffer> ClArray<T> createBuffer(int count, CLConstants type, int channels, CLMemory.Mem... flags)
            throws OpenClException {
        if (!isReady()) {
            throw new OpenClException(this, String.valueOf(type));
        }
        int components = Math.max(1, count) * Math.max(1, channels);
        try {
            CLBuffer buffer;
            Class<? extends Buffer> kind = bufferClass(type);
            if (kind == IntBuffer.class) {
                buffer = context.createIntBuffer(components, flags);
            } else if (kind == FloatBuffer.class) {
                buffer = context.createFloatBuffer(components, flags);
            } else if (kind == DoubleBuffer.class) {
                buffer = context.createDoubleBuffer(components, flags);
            } else if (kind == LongBuffer.class) {
                buffer = context.createLongBuffer(components, flags);
            } else if (kind == ShortBuffer.class) {
                buffer = context.createShortBuffer(components, flags);
            } else {
                buffer = context.createByteBuffer(components * Math.max(1, type.getSize()), flags);
            }
            ClArray array = new ClArray(buffer, buffer.getBuffer().capacity(), type, channels, kind);
            track(array);
            return array;
        } catch (CLException error) {
            throw new OpenClException(this, error);
        }
    }

    public <T extends Buffer> ClArray<T> createArray(int count, CLConstants type, int channels, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, type, channels, flags);
    }

    public <T extends Buffer> ClArray<T> allocateArray(int count, CLConstants type, int channels, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, type, channels, flags);
    }

    public <T extends Buffer> ClArray<T> allocate(int count, CLConstants type, int channels, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, type, channels, flags);
    }

    public <T extends Buffer> ClArray<T> createConstantArray(int count, CLConstants type, int channels, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, type, channels, flags);
    }

    public <T extends Buffer> ClArray<T> createDeviceBuffer(int count, CLConstants type, int channels, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, type, channels, flags);
    }

    public <T extends Buffer> ClArray<T> createVectorBuffer(int count, CLConstants type, int channels, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, type, channels, flags);
    }

    public <T extends Buffer> ClArray<T> createHostBuffer(int count, CLConstants type, int channels, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, type, channels, flags);
    }

    public <T extends Buffer> ClArray<T> createTypedBuffer(int count, CLConstants type, int channels, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, type, channels, flags);
    }

    /** A buffer of {@code count} structs of {@code structSize} bytes each. */
    public <T extends Buffer> ClArray<T> createBuffer(int count, int structSize, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, CLConstants.CL_STRUCT, structSize, flags);
    }

    public <T extends Buffer> ClArray<T> createRawArray(int count, int structSize, CLMemory.Mem... flags)
            throws OpenClException {
        return createBuffer(count, structSize, flags);
    }

    /** A buffer of 16 floats holding the matrix row by row; the identity when it is null. */
    public ClArray<FloatBuffer> createMatrixBuffer(Matrix4 matrix) throws OpenClException {
        ClArray<FloatBuffer> array = createBuffer(16, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
        Matrix4 m = matrix;
        if (m == null) {
            m = new Matrix4();
            m.setIdentity();
        }
        writeMatrix(array, m);
        return array;
    }

    public ClArray<FloatBuffer> createMatrixBuffer(Matrix4Double matrix) throws OpenClException {
        return createMatrixBuffer(matrix == null ? (Matrix4) null : new Matrix4(matrix));
    }

    /** A buffer of the image's pixels, four unsigned bytes (red, green, blue, alpha) each, written to the device. */
    public ClArray<ByteBuffer> createImageBuffer(BufferedImage image, CLMemory.Mem... flags) throws OpenClException {
        int w = image.getWidth();
        int h = image.getHeight();
        ClArray<ByteBuffer> array = createBuffer(w * h, CLConstants.CL_UCHAR, 4, flags);
        ByteBuffer bytes = array.getBuffer();
        bytes.rewind();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = image.getRGB(x, y);
                bytes.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        bytes.rewind();
        write(array, true);
        return array;
    }

    /** A buffer of the image's pixels as ARGB ints, written to the device. */
    public ClArray<IntBuffer> createPixelBuffer(BufferedImage image, CLMemory.Mem... flags) throws OpenClException {
        int w = image.getWidth();
        int h = image.getHeight();
        ClArray<IntBuffer> array = createBuffer(w * h, CLConstants.CL_INT, 1, flags);
        IntBuffer ints = array.getBuffer();
        ints.rewind();
        ints.put(image.getRGB(0, 0, w, h, null, 0, w));
        ints.rewind();
        write(array, true);
        return array;
    }

    /**
     * One byte per feature, 1 for a visible one, in a buffer of the shared context, together with
     * the visibility of each feature. Null when the buffer cannot be created.
     */
    public static Pair<ClArray<ByteBuffer>, boolean[]> createItemBuffer(List<AbstractFeature> items) {
        int count = items == null ? 0 : items.size();
        boolean[] selected = new boolean[count];
        ClArray<ByteBuffer> array;
        try {
            array = getInstance().createBuffer(Math.max(1, count), CLConstants.CL_UCHAR, 1, CLMemory.Mem.READ_ONLY);
        } catch (OpenClException error) {
            Log.LOG.error(error.getMessage());
            return null;
        }
        ByteBuffer bytes = array.getBuffer();
        bytes.rewind();
        for (int i = 0; i < count; i++) {
            AbstractFeature item = items.get(i);
            selected[i] = item != null && item.isVisible();
            bytes.put((byte) (selected[i] ? 1 : 0));
        }
        bytes.rewind();
        return new Pair<>(array, selected);
    }

    /** Keeps the buffer with this context, so that {@link #releaseAll()} releases it. */
    public <T extends Buffer> ClArray<T> track(ClArray<T> array) {
        if (array != null && !buffers.contains(array)) {
            buffers.add(array);
        }
        return array;
    }

    /** The buffers held, in creation order. */
    public List<ClArray<?>> getBuffers() {
        return new ArrayList<>(buffers);
    }

    /** Bytes held on the device by the buffers of this context. */
    public long getAllocatedSize() {
        long total = 0;
        for (ClArray<?> array : buffers) {
            if (!array.isReleased()) {
                total += array.getClSize();
            }
        }
        return total;
    }

    /** Releases the buffer on the device; returns null, for the caller to clear its reference. */
    public <T extends Buffer> ClArray<T> release(ClArray<T> array) {
        if (array != null) {
            buffers.remove(array);
            if (!array.isReleased()) {
                array.release();
            }
        }
        return null;
    }

    public <T extends Buffer> ClArray<T> free(ClArray<T> array) {
        return release(array);
    }

    /** Releases every buffer of this context. */
    public synchronized void releaseAll() {
        for (ClArray<?> array : new ArrayList<>(buffers)) {
            if (!array.isReleased()) {
                array.release();
            }
        }
        buffers.clear();
    }

    // ---------------------------------------------------------------- transfers

    /** Copies the host buffer to the device; returns false when the context or buffer is gone. */
    public boolean write(ClArray<?> array, boolean blocking) throws OpenClException {
        if (array == null || array.isReleased() || !isReady()) {
            return false;
        }
        try {
            array.getBuffer().rewind();
            queue.putWriteBuffer(array.getCLBuffer(), blocking);
            return true;
        } catch (CLException error) {
            throw new OpenClException(this, error);
        }
    }

    /** Copies the device buffer back to the host; returns false when the context or buffer is gone. */
    public boolean read(ClArray<?> array, boolean blocking) {
        if (array == null || array.isReleased() || !isReady()) {
            return false;
        }
        try {
            array.getBuffer().rewind();
            queue.putReadBuffer(array.getCLBuffer(), blocking);
            return true;
        } catch (CLException error) {
            Log.LOG.error(error.getMessage());
            return false;
        }
    }

    public boolean upload(ClArray<?> array, boolean blocking) {
        try {
            return write(array, blocking);
        } catch (OpenClException error) {
            Log.LOG.error(error.getMessage());
            return false;
        }
    }

    public boolean upload(ClArray<?> array) {
        return upload(array, true);
    }

    public void enqueueWrite(ClArray<?> array, boolean blocking) {
        upload(array, blocking);
    }

    public void enqueueRead(ClArray<?> array, boolean blocking) {
        read(array, blocking);
    }

    public boolean readBack(ClArray<?> array, boolean blocking) {
        return read(array, blocking);
    }

    /**
     * Reads the buffer back and copies it into the image: ARGB ints, or four unsigned bytes
     * (red, green, blue, alpha) per pixel.
     */
    public void readImage(BufferedImage image, ClArray<?> array) throws OpenClException {
        if (!read(array, true)) {
            throw new OpenClException(this, String.valueOf(array));
        }
        int w = image.getWidth();
        int h = image.getHeight();
        Buffer buffer = array.getBuffer();
        buffer.rewind();
        if (buffer instanceof IntBuffer) {
            IntBuffer ints = (IntBuffer) buffer;
            int[] pixels = new int[Math.min(w * h, ints.remaining())];
            ints.get(pixels);
            image.setRGB(0, 0, w, pixels.length / w, pixels, 0, w);
        } else if (buffer instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) buffer;
            for (int p = 0; p < w * h && bytes.remaining() >= 4; p++) {
                int r = bytes.get() & 0xff;
                int g = bytes.get() & 0xff;
                int b = bytes.get() & 0xff;
                int a = bytes.get() & 0xff;
                image.setRGB(p % w, p / w, (a << 24) | (r << 16) | (g << 8) | b);
            }
        } else {
            throw new OpenClException(this, String.valueOf(array));
        }
        buffer.rewind();
    }

    // ---------------------------------------------------------------- host side writers

    /** Puts the 16 floats of the matrix, row by row. */
    public static void writeMatrix(FloatBuffer buffer, Matrix4 m) {
        buffer.put(m.m00).put(m.m01).put(m.m02).put(m.m03)
                .put(m.m10).put(m.m11).put(m.m12).put(m.m13)
                .put(m.m20).put(m.m21).put(m.m22).put(m.m23)
                .put(m.m30).put(m.m31).put(m.m32).put(m.m33);
    }

    public static void fillMatrix(FloatBuffer buffer, Matrix4 m) {
        writeMatrix(buffer, m);
    }

    /** Writes the matrix into the host side of a 16-float buffer, from its start. */
    public void writeMatrix(ClArray<FloatBuffer> array, Matrix4 m) {
        FloatBuffer buffer = array.getBuffer();
        buffer.rewind();
        writeMatrix(buffer, m);
        buffer.rewind();
    }

    /** Puts x, y and z as floats. */
    public static void write(ByteBuffer buffer, Tuple3f t) {
        buffer.putFloat(t.x).putFloat(t.y).putFloat(t.z);
    }

    public static void write(ByteBuffer buffer, Tuple3d t) {
        buffer.putFloat((float) t.x).putFloat((float) t.y).putFloat((float) t.z);
    }

    public static void writeVector(ByteBuffer buffer, Tuple3f t) {
        write(buffer, t);
    }

    public static void writeVector(ByteBuffer buffer, Tuple3d t) {
        write(buffer, t);
    }

    @Override
    public String toString() {
        return String.valueOf(device);
    }
}
