package app.benchmark;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLKernel;

/**
 * One kernel of a program built by a {@link ClContext}, with its arguments and the queue of that
 * context. Arguments are either set by index ({@code setArg}) or appended one after the other
 * ({@code addArg}, {@code putBuffer}, {@code putInt}, {@code putFloat}) from the position that
 * {@link #rewind()} and its synonyms reset.
 */
public class ClKernel {

    private final ClContext owner;
    private final CLKernel kernel;

    ClKernel(ClContext owner, CLKernel kernel) {
        this.owner = owner;
        this.kernel = kernel;
    }

    /** Moves the position of the next appended argument back to the first one. */
    public ClKernel rewind() {
        kernel.rewind();
        return this;
    }

    public ClKernel clearArgs() {
        return rewind();
    }

    public ClKernel resetArgs() {
        return rewind();
    }

    public ClKernel reset() {
        return rewind();
    }

    public ClKernel setArg(int index, int value) {
        kernel.setArg(index, value);
        return this;
    }

    public ClKernel setArg(int index, float value) {
        kernel.setArg(index, value);
        return this;
    }

    public ClKernel setArg(int index, ClArray<?> array) {
        kernel.setArg(index, array.getCLBuffer());
        return this;
    }

    public ClKernel addArg(int value) {
        kernel.putArg(value);
        return this;
    }

    public ClKernel addArg(float value) {
        kernel.putArg(value);
        return this;
    }

    public ClKernel addArg(ClArray<?> array) {
        kernel.putArg(array.getCLBuffer());
        return this;
    }

    /** Appends a local memory argument of {@code count} 32-bit elements. */
    public ClKernel addLocalArg(int count) {
        kernel.putNullArg(count * Integer.BYTES);
        return this;
    }

    public ClKernel putBuffer(ClArray<?> array) {
        return addArg(array);
    }

    public ClKernel putInt(int value) {
        return addArg(value);
    }

    public ClKernel putFloat(float value) {
        return addArg(value);
    }

    /** The largest work group this kernel can run with on the context's device. */
    public int getMaxWorkGroupSize() {
        return (int) kernel.getWorkGroupSize(owner.getDevice());
    }

    /**
     * Queues the kernel over {@code globalSize} work items starting at {@code offset}; a local size
     * of 0 lets the implementation choose. With {@code blocking} set, waits until it has run.
     */
    public ClKernel enqueue(int offset, int globalSize, int localSize, boolean blocking) {
        CLCommandQueue queue = owner.getQueue();
        long start = System.nanoTime();
        queue.put1DRangeKernel(kernel, offset, globalSize, localSize);
        if (blocking) {
            queue.finish();
            owner.recordRun(System.nanoTime() - start);
        }
        return this;
    }

    public ClKernel enqueue(int offset, int globalSize, int localSize) {
        return enqueue(offset, globalSize, localSize, false);
    }

    /** Runs the kernel over the given range and waits for it. */
    public ClKernel execute(int offset, int globalSize, int localSize) {
        return enqueue(offset, globalSize, localSize, true);
    }

    /** Runs the kernel over the given range; the results are read back by the caller. */
    public ClKernel setRange(int offset, int globalSize, int localSize) {
        return execute(offset, globalSize, localSize);
    }

    /** Waits until every command queued before, this kernel's included, has completed. */
    public ClKernel finish() {
        owner.getQueue().finish();
        return this;
    }

    public void release() {
        if (!kernel.isReleased()) {
            kernel.release();
        }
    }

    @Override
    public String toString() {
        return kernel.toString();
    }
}
