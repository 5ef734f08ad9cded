/*
 * Runs one group of OpenCL kernel benchmarks, chosen in main by comparing one table entry against
 * four others, and prints a table of per-run times, per-kernel averages and each average as a
 * percentage of the first. main picks a timer method and a list of kernel names, then calls the
 * timer once per repeat for each name. Every timer builds a program into the shared static context
 * only when none exists, looks up its kernel, fills device buffers, times execution in
 * milliseconds and returns a negative code on failure. The static initializer fills the string
 * table before main runs, and main must create context before any timer is called.
 */
package app.benchmark;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Function;

import unnamed.FileUtil;
import unnamed.ImageUtil;
import unnamed.Log;
import unnamed.ImageFormat;
import unnamed.Settings4;

/**
 * Benchmarks for OpenCL kernels.
 */
public class ClBenchmark {

    /**
     * Shared by every timer method. Timers check getProgram() before building, so a later call in
     * the same run reuses the program an earlier call built.
     */
    private static ClContext context;

    public static void main(String[] args) {
        // Whether settings is null changes every loop in this class: when null, each loop is an
        // ordinary bounded loop and the switch cases stop at their own break; when non-null, the
        // first bound check is skipped.
        Settings4[] settings = ClContext.loadSettings();
        Log.info(strings[3]);
        context = ClContext.create();

        // Without a usable context no timer can run, so main logs and returns before any buffer or
        // kernel work.
        if (!context.isAvailable()) {
            Log.LOG.error(strings[65]);
            return;
        }

        String headers[] = new String[0];
        String names[] = new String[0];
        int repeats = 1;
        // Kept when start is -1. With settings null, names stays empty, so no timer is called and
        // the tables print empty.
        Function<String, Long> timer = ClBenchmark::skipKernel;

        String KERNEL = strings[62];

        // Maps the selected kernel entry to a switch case from 0 to 3, or -1 when none of the four
        // matches.
        int start = KERNEL.equals(strings[24]) ? 0
                : KERNEL.equals(strings[72]) ? 1
                : KERNEL.equals(strings[7]) ? 2
                : KERNEL.equals(strings[6]) ? 3 : -1;

        // without settings only the selected benchmark is configured,
        // otherwise the following ones replace it
        switch (start) {
            case 0:
                names = new String[]{strings[19], strings[0], strings[50]};
                headers = new String[]{strings[74], strings[78], strings[69]};
                repeats = 10;
                timer = ClBenchmark::timeIntKernel;
                if (settings == null) break;
            case 1:
                repeats = 1;
                names = new String[]{strings[53], strings[4]};
                headers = new String[]{strings[10], strings[2]};
                timer = ClBenchmark::renderImageKernel;
                if (settings == null) break;
            case 2:
                repeats = 5;
                names = new String[]{strings[40]};
                headers = new String[]{strings[31]};
                timer = ClBenchmark::timeCopyKernel;
                if (settings == null) break;
            case 3:
                repeats = 1;
                names = new String[]{strings[55], strings[63]};
                headers = new String[]{strings[59], strings[47]};
                timer = ClBenchmark::timeReduceKernel;
                break;
        }

        // One row per name and one column per repeat. Entries left when a run stops early stay 0.
        long[][] readings = new long[names.length][repeats];
        float[] averages = new float[names.length];

        // with settings present, the first bound check of each loop is skipped
        int i = names.length - 1;
        // Names run from the last index down to 0, and repeats for each name run from 0 upward.
        while (true) {
            if ((settings == null || i != names.length - 1) && i < 0) break;
            int rept = 0;

            while (true) {
                if ((settings == null || rept != 0) && rept >= repeats) break;

                readings[i][rept] = timer.apply(names[i]);

                // A zero or negative reading is skipKernel's 0 or a timer failure code from -1 to
                // -4, so the remaining repeats for that name are skipped and their entries stay 0.
                if (readings[i][rept] <= 0 && settings == null) {
                    break;
                }

                rept++;
            }

            i--;
        }

        System.out.println("");
        int z = 0;
        while (true) {
            if ((settings == null || z != 0) && z >= names.length) break;
            System.out.print(headers[z]);

            z++;
        }

        System.out.println("");
        int y = 0;
        // Prints readings transposed, as readings[x][y]: one line per repeat and one column per
        // name.
        while (true) {
            if ((settings == null || y != 0) && y >= repeats) break;
            int x = 0;
            while (true) {
                if ((settings == null || x != 0) && x >= names.length) break;
                System.out.printf(strings[13], readings[x][y]);

                x++;
            }

            System.out.println("");
            y++;
        }

        int col = 0;
        while (true) {
            if ((settings == null || col != 0) && col >= names.length) break;
            System.out.print(strings[43]);

            col++;
        }

        System.out.println("");
        int ii = 0;
        while (true) {
            if ((settings == null || ii != 0) && ii >= names.length) break;
            // The average divides by repeats, so entries left at 0 count toward it. For example,
            // 10 repeats with a single reading of 40 average to 4.0.
            averages[ii] = average(readings[ii]);
            System.out.printf(strings[44], averages[ii]);

            ii++;
        }

        System.out.println("");
        int iii = 0;
        while (true) {
            if ((settings == null || iii != 0) && iii >= averages.length) break;
            // Each average as a percentage of the first. Averages 40 and 20 print 100 and 50. When
            // averages[0] is 0, float division yields infinity or NaN instead of throwing.
            System.out.printf(strings[12], 100f * averages[iii] / averages[0]);

            iii++;
        }

        System.out.println("");
        context.reset();
        System.out.println(strings[18]);
    }

    /**
     * Sums the values into a float and divides by the length, so [10, 20, 30] gives 20.0. With
     * settings null, an empty array skips the loop and returns 0f/0, which is NaN.
     */
    public static float average(long[] input) {
        Settings4[] settings = ClContext.loadSettings();
        float avg = 0;

        int a = 0;
        while (true) {
            if ((settings == null || a != 0) && a >= input.length) break;
            avg += input[a];

            a++;
        }

        return avg / input.length;
    }

    /**
     * Logs an error; used when no benchmark is selected.
     */
    public static long skipKernel(String name) {
        // Returns 0 so main treats the call as a failed run and skips the remaining repeats for
        // that name.
        Log.LOG.error(strings[67]);
        return 0;
    }

    /**
     * Times 20 runs of the given kernel over a 7000 x 2000 grid of ones.
     *
     * @return time in ms
     */
    public static long timeIntKernel(String name) {
        // The grid is 7000 × 2000 = 14,000,000 cells. The host array is sized by globalSize, so
        // any padding past the grid keeps Java's default of 0.
        final int w = 7000;
        Settings4[] settings = ClContext.loadSettings();
        final int h = 2000;
        final int size = w * h;
        CLProgram program = context.getProgram();

        // Buffers and the kernel launch use globalSize, the padded value from paddedSize with 32,
        // not the raw cell count.
        int globalSize = context.paddedSize(32, size);

        // A program is built only when the context has none. A failed build resets the context and
        // returns -2.
        if (program == null) {
            context.addSource(strings[21]);
            context.addDefine(strings[25], "");

            program = context.buildProgram(strings[37]);

            if (program == null) {
                context.reset();
                return -2;
            }
        }

        ClKernel scan_int = context.getKernel(name);

        // The kernel is looked up by the name main passed in. A missing kernel resets the context
        // and returns -3.
        if (scan_int == null) {
            context.reset();
            return -3;
        }

        ClArray dataA = null, dataB = null;

        int[] data = new int[globalSize];
        int o = 0;
        while (true) {
            // Writes ones in row-major order at index i + o * w. For example, o = 1 and i = 5
            // lands at 7005.
            if ((settings == null || o != 0) && o >= h) break;
            int i = 0;
            while (true) {
                if ((settings == null || i != 0) && i >= w) break;
                data[i + o * w] = 1;

                i++;
            }

            o++;
        }

        try {
            dataA = context.createArray(globalSize, CLConstants.CL_INT, 1, CLMemory.Mem.READ_WRITE);
            dataB = context.createArray(globalSize, CLConstants.CL_INT, 1, CLMemory.Mem.WRITE_ONLY);
            dataA.putInts(data);

            scan_int.clearArgs();
            scan_int
                .addArg(w)
                .addArg(h)
                .addArg(dataA)
                .addArg(dataB)
                ;
        } catch (Exception e) {
            Log.LOG.error(strings[22]
                + e.getMessage() + "\n" + Log.stackTraceOf(e));
            // Either array may still be null here if its creation threw.
            context.release(dataA);
            context.release(dataB);
            return -1;
        }

        // A blocking write, so the input data is on the device before the clock starts.
        context.enqueueWrite(dataA, true);

        // The launch requires globalSize to be a whole multiple of the maximum work-group size.
        // Otherwise the method resets the context and returns -4 before any execution.
        if (globalSize % context.getMaxWorkGroupSize() != 0) {
            Log.LOG.error(strings[57]);
            context.reset();
            return -4;
        }

        long t = System.currentTimeMillis();
        try {
            // Twenty executions are launched. context.finish() below waits for all of them before
            // the clock stops, so queued work is included in t.
            for (int k = 0; (settings != null && k == 0) || k < 20; k++) {
                scan_int.execute(0, globalSize, 0);
            }
        } catch (Exception e) {
            Log.LOG.error(strings[17]
                + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -1;
        }
        context.finish();
        t = System.currentTimeMillis() - t;

        // The result is read back after t is taken, so the readback is not part of the timing.
        context.enqueueRead(dataB, true);

        System.out.println(strings[56] + t + strings[32]);

        final int[] accumulated = new int[size];
        context.releaseAll();

        return t;
    }

    /**
     * Renders a single image and saves it as PNG.
     *
     * @return time in ms
     */
    public static long renderImageKernel(String name) {
        Settings4[] settings = ClContext.loadSettings();
        CLProgram program = context.getProgram();

        if (program == null) {
            context.addDefine(strings[30], "");
            context.addSource(strings[51]);
            context.addSource(strings[66]);
            context.addSource(strings[26]);
            context.addSource(strings[77]);
            context.addSource(strings[49]);

            program = context.buildProgram(strings[72]);

            if (program == null) {
                context.reset();
                return -2;
            }
        }

        ClKernel kernel = context.getKernel(name);

        if (kernel == null) {
            context.reset();
            return -3;
        }

        // Converting to an int image makes the raster's buffer a DataBufferInt, which the cast
        // when filling dataOut requires.
        final BufferedImage src = ImageUtil.toIntImage(ImageUtil.read(strings[76]));

        final int w = src.getWidth(), h = src.getHeight();
        // length comes from workSize for this kernel, and every per-pixel buffer is sized by
        // length, not by w * h.
        final int size = w * h, length = context.workSize(kernel, size);
        final float[] invMatrix = new float[16];
        // Thirteen 4-byte slots: one leading count followed by two records of six values, matching
        // the thirteen puts below.
        final int constantsSize = 1 + 2 * 6;
        // Each element of transforms takes 28 bytes, the size of seven floats.
        final int transformsSize = Float.BYTES * 7;

        //Identity Matrix
        invMatrix[0] = invMatrix[5] = invMatrix[10] = invMatrix[15] = 1;

        ClArray dataIn = null;
        ClArray dataOut = null;
        ClArray constants = null;
        ClArray matrix = null;
        ClArray transforms = null;

        try {
            // dataIn receives the kernel's per-pixel float output. It is read back after the
            // launch and decoded into colours.
            dataIn = context.allocateArray(length, CLConstants.CL_FLOAT, 1, CLMemory.Mem.WRITE_ONLY);
            // dataOut carries the source pixels, one ARGB int per pixel stored as four uchar
            // components.
            dataOut = context.createArray(length, CLConstants.CL_UCHAR, 4, CLMemory.Mem.READ_ONLY);
            constants = context.createConstantArray(constantsSize, CLConstants.CL_UCHAR, 4, CLMemory.Mem.READ_ONLY);
            matrix = context.allocateArray(invMatrix.length, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
            transforms = context.createRawArray(length, transformsSize, CLMemory.Mem.READ_WRITE);

            dataOut.putInts(((DataBufferInt) src.getRaster().getDataBuffer()).getData());
        } catch (Exception e) {
            Log.LOG.error(strings[45] + e.getMessage() + "\n" + Log.stackTraceOf(e));
            // On an allocation failure, releaseAll frees whatever was already created, and the
            // method returns -4.
            context.releaseAll();
            return -4;
        }

        try {
            // fill the constant block
            ByteBuffer buf = (ByteBuffer) constants.getBuffer();
            // Rewinding makes the writes start at offset 0. The second rewind leaves the buffer
            // positioned at its start for the later enqueue.
            buf.rewind();
            // The leading count is 2, matching the two six-value records that follow. Each record
            // holds two ints and four floats.
            buf.putInt(2);

            buf.putInt(0xD50);
            buf.putInt(0x4);
            buf.putFloat(2.0f);
            buf.putFloat(0.0f);
            buf.putFloat(0.0f);
            buf.putFloat(1.5f);

            buf.putInt(0xD50);
            buf.putInt(0x4);
            buf.putFloat(0.0f);
            buf.putFloat(0.0f);
            buf.putFloat(0.5f);
            buf.putFloat(0.4999f);

            buf.rewind();
        } catch (Exception e) {
            Log.LOG.error(strings[70] +
                e.getMessage() +
                "\n" +
                Log.stackTraceOf(e)

            );
            return -1;
        }

        try {
            matrix.putFloats(invMatrix);
            kernel.clearArgs();
            kernel.addArg(dataIn)
            .addArg(dataOut)
            .addArg(constants)
            .addArg(transforms)
            .addArg(matrix)
            .addArg(w)
            .addArg(h);
        } catch (Exception e) {
            Log.LOG.error(strings[14]
                + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -1;
        }

        // These writes do not block. They are queued on the context before the kernel is launched.
        context.enqueueWrite(dataOut, false);
        context.enqueueWrite(matrix, false);
        context.enqueueWrite(constants, false);

        // mode is either 2 or 1 and only selects the output file name.
        int mode = name.equals(strings[23]) ? 2 : 1;
        long t = System.currentTimeMillis();
        try {
            kernel.execute(0, length, 0);
        } catch (Exception e) {
            Log.LOG.error(strings[75]
                + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -1;
        }

        t = System.currentTimeMillis() - t;
        System.out.println(strings[27] + t + strings[11]);
        // A blocking read, so fb holds the kernel's output before the pixel loop reads it.
        context.enqueueRead(dataIn, true);

        final BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        final FloatBuffer fb = (FloatBuffer) dataIn.getBuffer();

        int a = 0;
        while (true) {
            if ((settings == null || a != 0) && a >= size) break;
            final float r = fb.get(a);
            // x is the row and y is the column. For example, with w = 100, a = 250 gives row 2 and
            // column 50, and setRGB takes the column first.
            final int x = a / w;
            final int y = a % w;

            // -0.0f also compares equal to 0, so it is drawn black too.
            if (r == 0) {
                result.setRGB(y, x, Color.BLACK.getRGB());
                if (settings == null) {
                    a++;
                    continue;
                }
            }

            // Infinities are tested before the sign tests because +∞ > 0 and -∞ < 0 would
            // otherwise match green or yellow.
            if (r == Float.POSITIVE_INFINITY) {
                result.setRGB(y, x, Color.CYAN.getRGB());

                if (settings == null) {
                    a++;
                    continue;
                }
            }

            if (r == Float.NEGATIVE_INFINITY) {
                result.setRGB(y, x, Color.RED.getRGB());

                if (settings == null) {
                    a++;
                    continue;
                }
            }

            if (r > 0) {
                result.setRGB(y, x, Color.GREEN.getRGB());

                if (settings == null) {
                    a++;
                    continue;
                }
            }

            if (r < 0) {
                result.setRGB(y, x, Color.YELLOW.getRGB());

                if (settings == null) {
                    a++;
                    continue;
                }
            }

            // NaN fails every comparison above, so a NaN value reaches this test.
            if (Float.isNaN(r)) {
                result.setRGB(y, x, Color.GRAY.getRGB());

                if (settings == null) {
                    a++;
                    continue;
                }
            }

            // The six tests above match every float value. So with settings null, each pixel
            // continues before this line, and white is written here only when settings is
            // non-null.
            result.setRGB(y, x, Color.WHITE.getRGB());

            a++;
        }

        // The device buffers are freed before the file is written, because the image is already
        // held in Java memory.
        context.release(dataIn);
        context.release(dataOut);
        context.release(constants);
        context.release(matrix);
        context.release(transforms);

        Path dir = FileUtil.path(strings[34], new String[0]);
        // The file name joins a table entry, mode and the PNG extension, so the two modes write to
        // different files.
        String name0 = strings[41] + mode + ImageFormat.PNG.extension();
        ImageUtil.write(result, dir.resolve(name0), ImageFormat.PNG);

        return t;
    }

    /**
     * Runs the copy kernels four times on the same buffers.
     *
     * @return time in ms
     */
    public static long timeCopyKernel(String name) {
        // N is 2 << 22 = 8,388,608 ints before workSize adjusts it.
        final int N = 2 << 22;
        Settings4[] settings = ClContext.loadSettings();
        final int limit = 4;

        if (context.getProgram() == null) {
            context.clearSources();
            context.addSourceFile(strings[60]);

            context.addSource(strings[36]);
            context.addDefine(strings[64], "");

            final CLProgram program = context.buildProgram(strings[33]);
            if (program == null) {
                Log.LOG.error(strings[71]);
                return -1;
            }
        }

        final ClKernel copy = context.getKernel(strings[42]);
        final ClKernel copy_eof = context.getKernel(strings[8]);
        context.getKernel(strings[15]);
        final int size = context.workSize(copy, N);

        ClArray dataA, dataB;
        // The clock starts before allocation, so t covers allocation, all four passes and their
        // readbacks.
        long t = System.currentTimeMillis();

        try {
            dataA = context.createArray(size, CLConstants.CL_INT, 1, CLMemory.Mem.READ_WRITE);
            dataB = context.createArray(size, CLConstants.CL_INT, 1, CLMemory.Mem.READ_WRITE);
        } catch (Exception e) {
            Log.LOG.error(strings[58]
                + e.getMessage() + "\n" + Log.stackTraceOf(e));
            context.releaseAll();
            return -4;
        }

        int xx = 0;
        while (true) {
            if ((settings == null || xx != 0) && xx >= limit) break;

            System.out.printf(strings[39], xx);

            final IntBuffer content = (IntBuffer) dataA.getBuffer();
            content.rewind();

            int yy = 0;
            while (true) {
                if ((settings == null || yy != 0) && yy >= size) break;

                // This writes 0 at index xx of dataA's host buffer, repeating once for each
                // element of size.
                content.put(xx, 0);

                yy++;
            }

            //set args
            try {
                // The arguments are reset on every pass because the previous pass rebound copy's
                // argument 1 to dataB.
                copy.clearArgs();
                copy.setArg(0, 1);
                copy.setArg(1, dataA);

                copy_eof.clearArgs();
                copy_eof.setArg(0, 2);
                copy_eof.setArg(1, dataA);
            } catch (Exception e) {
                Log.LOG.error(strings[29]
                    + e.getMessage() + "\n" + Log.stackTraceOf(e));
                return -3;
            }

            context.enqueueWrite(dataA, false);

            //validate limits
            if (size % context.getMaxWorkGroupSize() != 0) {
                Log.LOG.error(strings[9]);
                context.reset();
                return -4;
            }

            try {
                // Within each pass, copy and then copy_eof run on dataA, copy runs again on dataB,
                // and a blocking read of dataA ends the pass.
                copy.execute(0, size, 0);
                copy_eof.execute(0, size, 0);
                copy.clearArgs();
                copy.setArg(0, 1);
                copy.setArg(1, dataB);
                copy.execute(0, size, 0);
                context.enqueueRead(dataA, true);
            } catch (Exception e) {
                Log.LOG.error(strings[28]
                    + e.getMessage() + "\n" + Log.stackTraceOf(e));
                return -3;
            }

            xx++;
        }

        // The two arrays are released explicitly before releaseAll frees the rest of the context's
        // memory.
        context.release(dataB);
        context.release(dataA);
        context.releaseAll();
        t = System.currentTimeMillis() - t;
        return t;
    }

    /**
     * Times the reduce and sum kernels and prints the partial sums.
     *
     * @return time in ms
     */
    public static long timeReduceKernel(String name) {
        // N is 2 << 10 = 2048 before workSize adjusts it.
        final int N = 2 << 10;
        Settings4[] settings = ClContext.loadSettings();
        // The local size is a quarter of the maximum work-group size, for example 64 when the
        // maximum is 256. Both launches and the local argument use it.
        final int wgs = context.getMaxWorkGroupSize() / 4;
        final CLCommandQueue queue = context.getQueue();

        if (context.getProgram() == null) {
            context.clearSources();
            context.addSourceFile(strings[1]);

            context.addSource(strings[46]);
            context.addDefine(strings[35], "");
            final CLProgram program = context.buildProgram(strings[52]);

            if (program == null) {
                Log.LOG.error(strings[61]);
                return -2;
            }
        }

        final ClKernel reduce = context.getKernel(strings[5]);
        final ClKernel sum_int = context.getKernel(strings[73]);
        final int size = context.workSize(reduce, N);
        // gds is the number of work groups, each producing one partial sum. For example, size 2048
        // and wgs 64 give 32 entries in dataB.
        final int gds = size / wgs;

        ClArray dataA, dataB;

        final int value = 1;

        try {
            dataA = context.createArray(size, CLConstants.CL_INT, 1, CLMemory.Mem.READ_WRITE);
            dataB = context.createArray(gds, CLConstants.CL_INT, 1, CLMemory.Mem.WRITE_ONLY);
        } catch (Exception e) {
            Log.LOG.error(strings[54]
                + e.getMessage() + "\n" + Log.stackTraceOf(e));
            context.releaseAll();
            return -4;
        }

        //set args
        try {
            reduce.clearArgs();
            // reduce receives the constant 1 and dataA.
            reduce
                .addArg(value)
                .addArg(dataA);

            // sum_int reads dataA, writes one result per group into dataB, and gets a local buffer
            // of wgs elements.
            sum_int.clearArgs();
            sum_int
                .addArg(dataA)
                .addArg(dataB)
                .addLocalArg(wgs)
                ;
        } catch (Exception e) {
            Log.LOG.error(strings[20]
                + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -3;
        }

        long t = System.currentTimeMillis();
        try {
            // This blocking upload is inside the timed region, so t includes it.
            context.enqueueWrite(dataA, true);
            reduce.execute(0, size, wgs);
            sum_int.execute(0, size, wgs);
        } catch (Exception e) {
            Log.LOG.error(strings[38]
                + e.getMessage() + "\n" + Log.stackTraceOf(e));
            return -4;
        }

        // The queue is finished before the clock stops, so t covers both kernels. The readback
        // after it is excluded.
        queue.finish();
        t = System.currentTimeMillis() - t;
        context.enqueueRead(dataB, true);
        IntBuffer content = (IntBuffer) dataB.getBuffer();
        content.rewind();
        int sum = 0, r = 0;
        // Adds up the gds partial sums on the host, printing each one, and then prints the total.
        while (true) {
            if ((settings == null || r != 0) && r >= gds) break;
            final int num = content.get(r);

            sum += num;

            System.out.printf(strings[16], num);
            r++;
        }

        System.out.printf(strings[68], sum);

        context.releaseAll();
        System.out.println(strings[48] + t + strings[32]);

        return t;
    }

    /**
     * Converts a float to the big-endian bytes of its IEEE 754 bits.
     */
    public static byte[] toBytes(float data) {
        // For example, 1.0f has bits 0x3F800000 and yields {0x3F, 0x80, 0x00, 0x00}. Each cast
        // keeps the low 8 bits of its shifted value.
        int bits = Float.floatToIntBits(data);
        return new byte[]{
            (byte) (bits >> 24),
            (byte) (bits >> 16),
            (byte) (bits >> 8),
            (byte) bits
        };
    }

    /**
     * Filled by the static initializer with 79 entries. Every index used in this class is 78 or
     * lower.
     */
    private static final String[] strings;

    static {
        String data = "";
        int dataLength = data.length();
        // This is the first segment's length. Each later segment's length is read from the
        // character just before that segment.
        char segmentLength = 14;
        String[] decoded = new String[79];
        int xorKey = 5;
        boolean second = false;
        int position = -1;
        int count = 0;

        // When data is empty, every entry is filled with the empty string, so lookups never return
        // null.
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            // position starts at -1. This increment moves past the length character, so each
            // substring begins at the first character of its segment.
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();

            int index = 0;
            do {
                // Each character is XORed with xorKey combined with one of seven fixed values
                // chosen by index % 7, so the same offset in every segment uses the same mask.
                chars[index] = (char) (chars[index] ^ (xorKey ^ ((index % 7) == 0 ? 100 : (index % 7) == 1 ? 98 : (index % 7) == 2 ? 14 : (index % 7) == 3 ? 47 : (index % 7) == 4 ? 7 : (index % 7) == 5 ? 39 : 120)));
                index++;
            } while (index < chars.length);

            // count advances once per decoded segment, filling decoded from index 0. Interning
            // makes equal strings share one instance.
            decoded[count++] = new String(chars).intern();

            position += segmentLength;
            if (position < dataLength) {
                // the length of the next segment precedes it
                segmentLength = data.charAt(position);
                continue;
            }

            // The loop ends once the second encoded string is used up.
            if (second) {
                break;
            }

            // Switches to the second encoded string with its own key and first segment length, and
            // resets position to -1 for the same skip as before.
            data = "";
            dataLength = data.length();
            segmentLength = 17;
            position = -1;
            xorKey = 42;
            second = true;
        }

        strings = decoded;
    }
}
