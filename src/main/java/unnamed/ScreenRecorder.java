/*
 * Records the host window to a video file. Once startRecording succeeds, a scheduled executor
 * captures a screenshot every 16 ms into a concurrent queue, and a worker thread drains that queue
 * into an OpenCV VideoWriter. A render filter clears the cached frame after each render so that
 * only new renders are converted again. stopRecording stops capture and records the queue size;
 * the writer then finishes the backlog, reports progress and releases the file.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.stitch.MatConverter;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.videoio.VideoWriter;

public class ScreenRecorder {

	private static final Path defaultOutput;

	/**
	 * Playback rate written to the container; capture runs every 16 ms, which is 62.5 ticks per
	 * second.
	 */
	private static final int FRAME_RATE = 60;

	/**
	 * Shared by the capture executor thread and the writer thread, hence the concurrent queue.
	 */
	private Queue<Mat> frameQueue = new ConcurrentLinkedQueue<>();

	@TypeUseAnnotation
	private Viewport2 source;

	private boolean recording = false;
	private ScheduledFuture<?> captureTask;
	/**
	 * Cached converted frame, reused on every capture tick until the frame listener clears it.
	 */
	private Mat lastFrame;

	private ObjectFilter frameListener;
	private ProgressCallback progressListener;

	/**
	 * totalFrames is the queue size at stop and serves as the progress denominator; -1 means
	 * recording has not been stopped yet.
	 */
	private int totalFrames = -1;
	private int framesWritten = -1;
	private int lastWritten = -1;

	private File outputFile = null;
	/**
	 * Fixed by the first image passed to scaleToFrameSize; a 0x0 size means it is unset.
	 */
	private Dimension frameSize = new Dimension();

	private static final String[] strings;

	// decodes the string table, which is stored in two parts
	static {
		String[] decoded = new String[12];
		int index = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0013';
		int key = 87;
		int offset = -1;
		boolean secondPart = false;
		if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 51;
						break;
					case 1:
						mask = 33;
						break;
					case 2:
						mask = 85;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 32;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = ""
					.length();
			chunkLength = ')';
			key = 119;
			offset = -1;
			secondPart = true;
		}
		strings = decoded;
		defaultOutput = Paths.get(strings[4]);
	}

	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * A null listener is logged but still stored, so reportProgress then returns at once.
	 */
	public ScreenRecorder(Viewport2 source, ProgressCallback progressListener) {
		this(source);
		if (progressListener == null) {
			Logs.LOG.error(strings[8]);
		}
		this.progressListener = progressListener;
	}

	public ScreenRecorder(Viewport2 source) {
		FlowState.get();
		this.source = source;
		// Clearing lastFrame after each render makes the next capture tick take a fresh
		// screenshot; the filter always returns false.
		frameListener = phase -> {
			if (phase == RenderPhase.POST_RENDER) lastFrame = null;
			return false;
		};
		if (Settings4.getInstance() == null) {
			FlowState.set(new String[3]);
		}
	}

	@TypeUseAnnotation
	private VideoWriter createWriter(File file, Size frameSize) {

		Logs.LOG.info(strings[9]);
		ImageUtil.initialize();

		int fourcc = -1;

		// MP42 codec; written Mats should match the frame size given here.
		fourcc = VideoWriter.fourcc('M', 'P', '4', '2');

		VideoWriter out = new VideoWriter(file.getAbsolutePath(), fourcc, FRAME_RATE, frameSize);

		return out;
	}

	/**
	 * Runs on the worker thread and yields rather than blocking when the queue is empty. It exits
	 * only once recording is false and the queue is drained, then releases the writer.
	 */
	private void writeFrames(VideoWriter out) {
		String[] state = FlowState.get();
		framesWritten = 0;

		try {
			while (true) {
				Mat data = frameQueue.poll();
				if (data != null) {
					framesWritten++;
					// The count passed is the number of frames still queued after this poll.
					reportProgress(frameQueue.size());
					out.write(data);
					if (state != null) {
						Thread.yield();
					}
				} else {
					Thread.yield();
				}
				if (!recording && frameQueue.isEmpty()) {
					Logs.LOG.info(strings[11]);
					out.release();
					break;
				}
			}
		} catch (Error imEx) {
			if (recording) {
				Logs.LOG.error(strings[5], framesWritten);
				if (state != null) {
					Logs.LOG.error(strings[7]);
				}
			} else {
				Logs.LOG.error(strings[7]);
			}
		}
		// Reports completion as 1f once writing ends, whether it ended normally or through an
		// Error.
		if (progressListener != null) {
			progressListener.accept(1f, strings[3]);
		}

		Logs.LOG.info(strings[1]);
		frameQueue.clear();
	}

	public boolean startRecording(Path outputPath) {
		if (FeatureFlags.DebugMode.isEnabled() && "".equals(outputPath)) {
			return startRecording(defaultOutput.toFile());
		}
		return startRecording(outputPath.toFile());
	}

	/**
	 * In debug mode an empty string selects defaultOutput.
	 */
	public boolean startRecording(String outputPath) {
		if (FeatureFlags.DebugMode.isEnabled() && "".equals(outputPath)) {
			return startRecording(defaultOutput.toFile());
		}
		File f = new File(outputPath);
		return startRecording(new File(outputPath));
	}

	/**
	 * Starts capturing on a background thread and blocks until capturing
	 * has started or failed to start.
	 *
	 * @param outputPath the video file to write
	 */
	public boolean startRecording(File outputPath) {
		// outputFile is updated even when a recording is already running and false is returned.
		outputFile = outputPath;
		if (recording) return false;

		// Each call creates its own single-thread scheduler to drive the capture ticks.
		final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
		final long timePeriodMillis = 16;

		// The latch holds this method until the worker has either scheduled capture and set
		// recording, or failed to create the Robot.
		CountDownLatch latch = new CountDownLatch(1);

		new Thread(() -> {
			GameHost window = source.getHost();
			VideoWriter out;
			try {
				out = createWriter(outputPath, new Size(window.getWidth(), window.getHeight()));
				window.addFilter(frameListener);
				Robot robot = new Robot();
				captureTask = service.scheduleAtFixedRate(() -> captureFrame(robot), timePeriodMillis, timePeriodMillis, TimeUnit.MILLISECONDS);
				// recording is set before countDown so the waiting caller returns true;
				// writeFrames then occupies this thread until the queue is drained after stop.
				recording = true;
				latch.countDown();
				writeFrames(out);
			} catch (AWTException e1) {
				Logs.LOG.error(strings[10]);
				latch.countDown();
			}
		}).start();

		Logs.LOG.info(strings[2]);
		try {
			latch.await();
		} catch (InterruptedException ignored) {}

		return recording;
	}

	/**
	 * Conversion happens only when lastFrame is null; otherwise the same Mat is queued again, so
	 * an unchanged screen repeats the previous frame.
	 */
	private void captureFrame(Robot r) {
		if (lastFrame == null) {
			lastFrame = MatConverter.imageToMat(ScreenshotDialog.captureScreen(r, source.getHost()));
		}
		frameQueue.add(lastFrame);
	}

	/**
	 * Takes the queue size and written count before clearing recording, which gives reportProgress
	 * its denominator. cancel(false) lets a capture already running finish, and the writer keeps
	 * draining the backlog. Returns false when no task was scheduled.
	 */
	public boolean stopRecording() {
		totalFrames = frameQueue.size();
		lastWritten = framesWritten;
		recording = false;
		source.getHost().removeFilter(frameListener);
		boolean result = false;
		if (captureTask != null)
			result = captureTask.cancel(false);
		return result;
	}

	/**
	 * Rounds odd dimensions up to even, so 801x601 becomes 802x602. The first call fixes
	 * frameSize, and later images of another size are stretched to it.
	 */
	private BufferedImage scaleToFrameSize(BufferedImage i) {

		int actualWidth = i.getWidth();
		int actualHeight = i.getHeight();
		if (i.getWidth() % 2 != 0) actualWidth++;
		if (i.getHeight() % 2 != 0) actualHeight++;

		Graphics2D g = null;
		BufferedImage scaledImage = null;

		if (frameSize.getWidth() == 0 && frameSize.getHeight() == 0) {

			frameSize.setSize(actualWidth, actualHeight);

			scaledImage = new BufferedImage(actualWidth, actualHeight, i.getType());

			g = scaledImage.createGraphics();
			g.drawImage(i, 0, 0, actualWidth, actualHeight, null);

		} else if (actualWidth != frameSize.getWidth() || actualHeight != frameSize.getHeight()) {
			scaledImage = new BufferedImage((int) frameSize.getWidth(), (int) frameSize.getHeight(), i.getType());

			g = scaledImage.createGraphics();
			g.drawImage(i, 0, 0, (int) frameSize.getWidth(), (int) frameSize.getHeight(), null);

		} else {
			scaledImage = new BufferedImage(actualWidth, actualHeight, i.getType());

			g = scaledImage.createGraphics();
			g.drawImage(i, 0, 0, actualWidth, actualHeight, null);
		}

		if (g != null) g.dispose();
		return scaledImage;
	}

	public void setSource(Viewport2 source) {
		this.source = source;
	}

	public Viewport2 getSource() {
		return source;
	}

	/**
	 * While recording, or before any stop, it sends a null progress and returns there when
	 * FlowState.get() is null. Otherwise the fraction is 1 minus remaining over total: a total of
	 * 200 with 50 remaining gives 0.75.
	 */
	public void reportProgress(int framesRemaining0) {
		String[] state = FlowState.get();

		if (progressListener == null) return;
		if (recording || totalFrames == -1) {
			progressListener.accept(null, strings[6]);
			if (state == null) {
				return;
			}
		}
		float percentFinished = (1f - (framesRemaining0 / (float) totalFrames));
		progressListener.accept(percentFinished, CollectionUtil.format(strings[0], new Object[]{framesRemaining0}));
	}
}
