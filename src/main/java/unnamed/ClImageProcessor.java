/*
 * Renders the owning document into an image through OpenCL, with process as the entry point and
 * prepare as its setup stage. process makes a blank image of the requested or default size, then
 * prepare sets the transform, fetches the program and kernel, readies the workspace geometry and
 * allocates device buffers, giving back a result code at the first failing step. On success a
 * kernel runs over the mask buffer, a PixelMapper is built from the matrix translation, and render
 * and postProcess fill the image while progress moves from 0 through 10 and 80 to 100. Messages
 * and the display name come from a string table built in the static initializer.
 */
package unnamed;

import com.jogamp.opencl.CLMemory.Mem;
import com.jogamp.opencl.CLProgram;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import geometry.CalibrationEntry;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

import app.benchmark.CLConstants;
import app.benchmark.ClContext;
import app.benchmark.ClKernel;
import app.benchmark.OpenClException;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Objects;

import static java.util.Objects.isNull;
import static unnamed.Payload.ABORT;
import static unnamed.Payload.COMPILE_FAILED;
import static unnamed.Payload.CREATE_BUFFERS;
import static unnamed.Payload.OCL_KERNEL_ERROR;
import static unnamed.Payload.SUCCESS;
import static unnamed.Payload.UNPREPARED;

/**
 * Renders a 3D object into a 2D image.
 *
 */
public class ClImageProcessor
        extends AbstractRenderer
{
    /**
     * Set only in the constructor, where it is checked for null; currentDocument hands it back.
     */
    private @TypeUseAnnotation Document3 owner;
    /**
     * Assigned entry 14 of the string table at the end of the static initializer, so it is
     * readable only once that block has run.
     */
    public static final String displayName;
    public static final ImageFormat imageFormat = ImageFormat.PNG;

    protected @Override @TypeUseAnnotation Document3 currentDocument () { return this.owner; }

    protected @Override int defaultIndex () { return 0; }

    /**
     * Together with defaultIndex returning 0, this marks the renderer as having a single implicit
     * index.
     */
    @Override public boolean isIndexless () { return true; }


    /**
     * Creates an image processor for the given document.
     *
     * @param matrix The initial transformation matrix.
     * @param owner The document being processed.
     */
    public ClImageProcessor (final @TypeUseMarker Matrix4 matrix, final @TypeUseAnnotation Document3 owner)
    {
        super();
        // A null owner throws NullPointerException, using message entry 23 of the string table.
        this.owner = Objects.requireNonNull(owner, strings[23]);
        // The incoming matrix is wrapped in a new Matrix4Double before it becomes the initial
        // transform.
        setTransform(new Matrix4Double(matrix));
    }

    /**
     * Runs the setup steps in a fixed order and returns the given result with a code:
     * COMPILE_FAILED if the program or kernel is missing, CREATE_BUFFERS if workspace or buffer
     * setup fails, UNPREPARED if there is no depth image or its area is not positive, ABORT if the
     * workspace was aborted, and SUCCESS otherwise. It stores the kernel field that process reads
     * afterwards, so process depends on it having run.
     */
    @TypeUseAnnotation @Override
    protected ImageResult prepare (final @TypeUseMarker Matrix4Double matrix, final @TypeUseAnnotation ImageResult result)
    {
        setTransform(matrix);
        // The context is reset before any program, kernel or buffer is fetched, so everything
        // below comes from the refreshed context.
        if (ClContext.needsReset()) context().reset();

        Log.LOG.error(strings[24] + CollectionUtil.join(context().getBuffers()));

        final CLProgram program = context().getProgram(strings[7]);
        if (isNull(program)) { Log.LOG.error(strings[8]); return result.withCode(COMPILE_FAILED); }

        kernel = context().getKernel(strings[15]);
        if (isNull(kernel)) { Log.LOG.error(strings[19]); return result.withCode(COMPILE_FAILED); }

        // The workspace has to be initialized before the active geometry is prepared on it.
        if (!workspace().initialize()) return result.withCode(CREATE_BUFFERS);

        if (!workspace().prepareGeometry(workspace().getActiveGeometry())) return result.withCode(CREATE_BUFFERS);

        final BufferedImage background = result.depth();
        if (isNull(background)) { Log.LOG.error(strings[20]); return result.withCode(UNPREPARED); }

        // The scale follows the width of the depth image, which getScale later feeds to
        // PixelMapper and the check interval.
        updateScale(background.getWidth());
        final int size = background.getWidth() * background.getHeight();
        // A zero width or height gives 0 and stops here. A product that wraps negative is rejected
        // as well.
        if (size <= 0) { Log.LOG.error(strings[17]); return result.withCode(UNPREPARED); }

        // A quarter of the device's largest allocation, capped at the float constant. For example,
        // a 536870912-byte limit gives 134217728, which is below the cap. A twentieth of that,
        // 6710886, is the chunk that globalWorkSize turns into a count of work groups.
        final int memory = (int) Math.min(context().getDevice().getMaxMemAllocSize() / 4.0f, 2.6786182E08f);
        final int chunk = memory / 20;
        final int pixels = context().globalWorkSize(kernel, chunk / workGroupSize);
        final int buf = pixels * workGroupSize;
        try {
            // imageBuffer holds buf elements of 5 floats (20 bytes) that the kernel only reads.
            // maskBuffer holds one 7-float element (28 bytes) per pixel, so a 640×480 image needs
            // 307200 × 28 = 8601600 bytes.
            this.imageBuffer = context().createBuffer(buf, Float.BYTES * 5, new Mem[] { Mem.READ_ONLY });
            maskBuffer = context().createBuffer(size, Float.BYTES * 7, new Mem[] { Mem.READ_WRITE });
            Log.LOG.debug(strings[16] + CollectionUtil.join(context().getBuffers()));
        } catch (Exception e) {
            // The log line records the pixel count, the memory budget, the buffer length and the
            // work size, so a failed allocation can be traced to the numbers that caused it.
            Log.LOG.error(strings[5] + e.getMessage() + strings[3] + size + strings[9] + memory + strings[6] + buf + strings[1] + pixels);
            Log.LOG.error(Log.stackTrace(e));
            return result.withCode(CREATE_BUFFERS);
        }

        try {
            // Both matrix buffers are created from a null matrix, and an OpenClException from
            // either one ends setup with CREATE_BUFFERS.
            depthBuffer = context().createMatrixBuffer((Matrix4Double) null);
            colorBuffer = context().createMatrixBuffer((Matrix4Double) null);
        } catch (OpenClException e) {
            Log.LOG.error(strings[13] + e.getMessage() + strings[21]);
            Log.LOG.error(Log.stackTrace(e));
            return result.withCode(CREATE_BUFFERS);
        }

        // The abort flag is read only after every allocation has finished.
        if (workspace().isAborted()) return result.withCode(ABORT);
        return result.withCode(SUCCESS);
    }

    /**
     * Projects the document stored in {@link #owner} into an image.
     *
     * @param matrix The transformation to apply to document coordinates to obtain
     *               a camera position. If {@code null}, the identity is used.
     * @param dims The image dimensions to use. If {@code null} uses defaults.
     * @param listener Listener to receive progress callbacks.
     * @return The result holding the rendered image
     */
    public synchronized @TypeUseAnnotation ImageResult process (Matrix4 matrix,
                                                                final CalibrationEntry dims,
                                                                final @TypeUseAnnotation Log2 listener)
    {
        // The start time is used only for the elapsed-seconds debug line at the end.
        final long startTime = System.currentTimeMillis();
        if (isNull(matrix)) {
            matrix = new Matrix4();
            matrix.setIdentity();
        }

        // A null dims falls back to CalibrationEntry.defaultDim inside createBlankImage.
        ImageResult result = createBlankImage(dims);
        listener.accept(0.0f, Messages.get(strings[2]));

        result = prepare(new Matrix4Double(matrix), result);
        final Dimension imageSize = result.getSize();
        final int size = imageSize.width * imageSize.height;
        // This uses the kernel field that prepare assigned.
        final int pixels = context().globalWorkSize(kernel, size);

        // A failed preparation yields a fresh result that carries only the code, with no image.
        if (!result.isSuccess()) return ImageResult.ofCode(result.code());

        try {
            //Run the kernel
            pointBuffer = context().createTypedBuffer(1, CLConstants.CL_FLOAT, 1, Mem.READ_WRITE);
            // This local kernel, fetched by name from table entry 0, hides the field. resetArgs
            // clears any earlier arguments, so only the mask buffer and pixel count are passed.
            final ClKernel kernel = context().getKernel(strings[0]);
            kernel.resetArgs();
            kernel.putBuffer(maskBuffer).putInt(size);
            kernel.enqueue(0, pixels, 0);
            // If no point buffer exists, the context is reset and ABORT is returned before any
            // rendering.
            if (isNull(pointBuffer)) { reset(); return ImageResult.ofCode(ABORT); }

            // The start point is the translation column of the matrix, which for the identity
            // default is the origin.
            final MutablePoint3d initPt = new MutablePoint3d(matrix.m03, matrix.m13, matrix.m23);
            final PixelMapper pointsList = new PixelMapper(initPt, null, getScale());
            listener.accept(10.0f, Messages.get(strings[18]));

            final MutablePoint2d dim = pointsList.getExtent();
            final double deltaAlpha = Math.atan(getScale());
            // With scale 1, deltaAlpha = atan(1) ≈ 0.785. For a 10×10 extent the value is 10/0.785
            // × 10/0.785 ≈ 162.1, which truncates to 162.
            final long checkInterval = (long) (dim.x / deltaAlpha * dim.y / deltaAlpha);
            // Progress from render is mapped to 10 + 0.7·p, so 50 becomes 45 and 100 becomes 80,
            // which meets the 80 reported after rendering. A null progress passes through
            // unchanged.
            result = render(new RenderItem(pointsList, collectStates(false), -1),
                         listener.wrap((progress, message) -> listener.accept(isNull(progress) ? null : 10 + 0.7f * progress, message)),
                         checkInterval, result);
        } catch (Exception e) {
            // Any exception while building the buffers, running the kernel or rendering replaces
            // the result with OCL_KERNEL_ERROR.
            Log.LOG.error(strings[11] + e.getMessage() + '\n' + Log.stackTrace(e));
            result = ImageResult.ofCode(OCL_KERNEL_ERROR);
        }

        listener.accept(80.0f, Messages.get(strings[12]));
        // Post-processing runs only on success and swaps in a new irgb image built from the depth
        // and irgb images.
        if (result.isSuccess()) result = result.withIrgb(postProcess(result.depth(), result.irgb(), listener));
        // The reset runs whether rendering succeeded or failed, once preparation has passed.
        reset();

        if (result.isSuccess()) {
            final long stopTime = System.currentTimeMillis();
            // The elapsed milliseconds are divided by 1000, so 2500 ms is logged as 2.5.
            Log.LOG.debug(String.format(strings[22], (stopTime - startTime) / 1000.0f));
            listener.accept(100.0f, Messages.get(strings[10]));
        }
        else listener.logError(strings[4]);
        return result;
    }
    /**
     * Builds an ARGB image at the given or default size, along with a converted copy from
     * ImageUtil.convert, and returns both in a result marked SUCCESS whose third part is null.
     */
    @TypeUseAnnotation public ImageResult createBlankImage (CalibrationEntry dims)
    {
        if (isNull(dims)) dims = CalibrationEntry.defaultDim;

        //Initialize the image
        final BufferedImage
                image = new BufferedImage(dims.getWidth(), dims.getHeight(), BufferedImage.TYPE_INT_ARGB),
                converted = ImageUtil.convert(image, true, image.getType());
        return new ImageResult(image, converted, null, SUCCESS);
    }

    /**
     * A table of 25 messages that is filled only by the static initializer below. Every strings[n]
     * in this class is an index into it.
     */
    private static final String[] strings;
    static
    {
        // Decodes the packed, xor-masked message table in chunks
        String[] decoded = new String[25];
        int count = 0;
        // The packed source is a series of chunks, each preceded by one character that gives its
        // length. When it is empty, every entry is filled directly and the loop is skipped.
        String packed = "";
        int packedLength = "".length();
        // The first chunk is 16 characters long and starts just after offset -1, which the
        // increment below moves to 0.
        char chunkLength = '\u0010';
        int offset = -1;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else outer:
        while (true) {
            // Chunks in the first stage (mode -1) are unmasked with key 71.
            int key = 71;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                final int mode = stage;
                final char[] chars = chunk.toCharArray();
                final int limit = chars.length;
                int pos = 0;
                final int salt = key;
                // Each pass through the loop unmasks one character and then checks whether the
                // chunk is finished, so chunks of any length are handled a character at a time.
                boolean checkEnd = limit > 1;
                while (true) {
                    if (checkEnd) {
                        if (limit <= pos) {
                            // A finished chunk is interned and stored in the next free slot. The
                            // character after it gives the length of the following chunk.
                            final String value = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    // Once the first-stage source runs out, decoding switches to a
                                    // second source with chunk length 40 and key 47 (mode 0). When
                                    // that source runs out as well, the outer loop ends.
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '(';
                                    offset = -1;
                                    break;
                            }
                            key = 47;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int xorKey = salt;
                    int index = pos;
                    while (true) {
                        final char c = chars[index];
                        final int mask;
                        // The mask repeats every 7 positions, so characters 0 and 7 share mask 7.
                        switch (pos % 7) {
                            case 0:
                                mask = 7;
                                break;
                            case 1:
                                mask = 75;
                                break;
                            case 2:
                                mask = 43;
                                break;
                            case 3:
                                mask = 113;
                                break;
                            case 4:
                                mask = 101;
                                break;
                            case 5:
                                mask = 71;
                                break;
                            default:
                                mask = 3;
                                break;
                        }
                        // Each character is XORed with the stage key XORed with its position's
                        // mask.
                        chars[index] = (char) (c ^ (xorKey ^ mask));
                        pos++;
                        // A key that is not zero leaves the inner loop after one character.
                        if (salt != 0) {
                            checkEnd = true;
                            break;
                        }
                        xorKey = salt;
                        index = salt;
                    }
                }
            }
        }
        strings = decoded;

        displayName = strings[14];
    }
}
