/*
 * Counts how many random 3D points fall inside a sphere, once with a plain Java loop and once with
 * an OpenCL kernel on the device reporting the most FLOPS, and prints the timings. main fills one
 * float buffer with four floats per point, tests it on the host, and writes the 0/1 flags into a
 * shared int buffer. It then hands the same buffers to the kernel and reads the device flags back
 * into that int buffer. Printing the first 1000 flags after each pass lets the two results be
 * compared by eye.
 */
package app.benchmark;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLProgram;

import geometry.MutablePoint3f;
import geometry.Vector3Float;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Random;

public class SphereBenchmark {
	/**
	 * Sphere under test; main reads these fields directly for both the host check and the kernel
	 * arguments.
	 */
	private MutablePoint3f center;
	private float radius;
	
	/**
	 * Twelve strings built once by the static initializer; main picks them by index as prefixes
	 * and suffixes for its printed lines.
	 */
	private static final String[] labels;
	static {
		// two packed blocks of length-prefixed segments, each character xor-masked
		String[] s = new String[12];
		int k = 0;
		String qqq = "";
		int length = qqq.length();
		int segmentLength = 14;
		int i = -1;
		int mask = 80;
		boolean lastBlock = false;
		if (qqq.isEmpty()) Arrays.fill(s, ""); else while (true) {
			i++;
			char[] chars = qqq.substring(i, i + segmentLength).toCharArray();
			int j = 0;
			do {
				int salt;
				switch (j % 7) {
					case 0:
						salt = 55;
						break;
					case 1:
						salt = 40;
						break;
					case 2:
						salt = 57;
						break;
					case 3:
						salt = 9;
						break;
					case 4:
						salt = 110;
						break;
					case 5:
						salt = 94;
						break;
					default:
						salt = 114;
						break;
				}
				chars[j] = (char) (chars[j] ^ (mask ^ salt));
				j++;
			}
			while (j < chars.length);
			s[k++] = new String(chars).intern();
			if ((i += segmentLength) < length) {
				segmentLength = qqq.charAt(i);
				continue;
			}
			if (lastBlock)
				break;
			qqq = "";
			length = qqq.length();
			segmentLength = 15;
			i = -1;
			mask = 3;
			lastBlock = true;
		}

		labels = s;
	}

	public SphereBenchmark(MutablePoint3f center, float radius) {
		this.center = center;
		this.radius = radius;
	}

	public static void main(String[] args) throws IOException {
		CLContext context = CLContext.create();
		System.out.println(SphereBenchmark.labels[11] + context);
		SphereBenchmark benchmark = new SphereBenchmark(new MutablePoint3f(0.0F, 0.0F, 0.0F), 25.0F);

		try {
			CLDevice fastestDevice = context.getMaxFlopsDevice();
			
			// With 10,000,000 points and four floats each, elementCount below is 40,000,000.
			int count = 10000000;
			
			for (CLDevice device : context.getDevices()) {
				System.out.println(SphereBenchmark.labels[1] + device);
			}
			System.out.println("");
			
			System.out.println(SphereBenchmark.labels[6] + fastestDevice);

			CLCommandQueue queue = fastestDevice.createCommandQueue();

			int elementCount = count * 4; // Length of arrays to process
			int localWorkSize = 64; // Local work size dimensions
			int globalWorkSize = ClContext.padSize(localWorkSize, elementCount);
			int globalWorkSize2 = ClContext.padSize(localWorkSize, count);

			// load sources, create and build program
			CLProgram program = context.createProgram(SphereBenchmark.class.getResourceAsStream(SphereBenchmark.labels[9])).build();

			// Both buffers are sized from the work-size values, so the host loop below walks the
			// float buffer's whole capacity rather than just elementCount.
			CLBuffer<FloatBuffer> rawPointsBuffer = context.createFloatBuffer(globalWorkSize, ClContext.floatFlags);
			CLBuffer<IntBuffer> result = context.createIntBuffer(globalWorkSize2, ClContext.intFlags);

			long startTime = System.nanoTime();
			// A fixed seed gives the same points on every run, so timings and flags are
			// repeatable.
			SphereBenchmark.fillRandom(rawPointsBuffer.getBuffer(), 12345);	// loads floatBuffer
			long duration = System.nanoTime() - startTime;
			// Dividing nanoseconds by 1,000,000 gives whole milliseconds, truncated.
			System.out.println(SphereBenchmark.labels[2] + (duration / 1000000) + SphereBenchmark.labels[4]);

			CLKernel kernel = program.createCLKernel(SphereBenchmark.labels[7]);

			FloatBuffer points = rawPointsBuffer.getBuffer();
			IntBuffer resultsBuffer = result.getBuffer();
			MutablePoint3f translation = benchmark.center;
			// Comparing squared lengths avoids a square root: radius 25 gives 625.
			float radiusSquared = benchmark.radius * benchmark.radius;

			Vector3Float relativePos = new Vector3Float();
			int results = 0;
			startTime = System.nanoTime();
			// Example: a point (10,10,10) gives 100+100+100=300, which is at most 625, so its flag
			// is 1; (20,20,0) gives 800, so its flag is 0.
			for (int i = 0; i < points.capacity(); i += 4) {
				relativePos.set(points.get(i + 0), points.get(i + 1), points.get(i + 2)); // x,y,z (take only first 3 values; the 4th value is a dummy float)
				relativePos.sub(translation);

				boolean isInside = relativePos.lengthSquared() <= radiusSquared;

				// Absolute puts leave the buffer position at zero, which the later write and read
				// rely on.
				resultsBuffer.put(results++, isInside ? 1 : 0);
			}

			duration = System.nanoTime() - startTime;
			System.out.println(SphereBenchmark.labels[3] + (duration / 1000000) + SphereBenchmark.labels[5]);

			for (int i = 0; i < 1000; i++)
				System.out.print(resultsBuffer.get(i) + " ");
			System.out.println();

			startTime = System.nanoTime();
			// Argument order must match the kernel's parameter list: points, flags, centre x, y,
			// z, radius, then the point count.
			kernel.putArgs(rawPointsBuffer, result).putArg(benchmark.center.x).putArg(benchmark.center.y).putArg(benchmark.center.z).putArg(benchmark.radius).
			putArg(count);
			duration = System.nanoTime() - startTime;
			System.out.println(SphereBenchmark.labels[8] + (duration / 1000000) + SphereBenchmark.labels[5]);

			// kernelStart spans the upload, the kernel run and the read-back together.
			long kernelStart = System.nanoTime();
			startTime = System.nanoTime();
			// The true flag blocks until the copy finishes, so the timing covers the whole
			// transfer.
			queue.putWriteBuffer(rawPointsBuffer, true);
			duration = System.nanoTime() - startTime;
			System.out.println(SphereBenchmark.labels[0] + (duration / 1000000) + SphereBenchmark.labels[5]);

			// One work item per point; the blocking read overwrites the host-side flags, so the
			// print below shows device results.
			queue.put1DRangeKernel(kernel, 0, globalWorkSize2, localWorkSize).
			putReadBuffer(result, true);

			duration = System.nanoTime() - kernelStart;
			System.out.println(SphereBenchmark.labels[10] + (duration / 1000000) + SphereBenchmark.labels[5]);

			result.getBuffer().rewind();
			for (int i = 0; i < 1000; i++)
				System.out.print(result.getBuffer().get(i) + " ");
			System.out.println();
		}
		catch (Throwable t) {
			System.err.println(t);
		}
		finally {
			// Runs even after a failure, releasing the context together with the queue, program
			// and buffers created from it.
			context.release();
		}
	}

	private static void fillOnes(FloatBuffer buffer, MutablePoint3f translation) {
		while (buffer.remaining() != 0)
			buffer.put(1.0F);
		buffer.rewind();
	}

	/**
	 * nextFloat lies in [0,1), so each coordinate lies in [0,50); the final rewind resets the
	 * position to zero for later readers.
	 */
	private static void fillRandom(FloatBuffer buffer, int seed) {
		Random random = new Random(seed);
		while (buffer.remaining() != 0)
			buffer.put(random.nextFloat() * 50.0F);
		buffer.rewind();
	}
}
