package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Core;

class ScreenRecorderTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void setUp() {
		System.setProperty("jdk.gtk.version", "3");
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}

	/** Frames of the view are grabbed while recording, all are handed to the video writer, then done is told. */
	@Test
	void recordingAViewWritesItsFramesAndEnds() throws Exception {
		Viewport2[] view = new Viewport2[1];
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			view[0] = new Viewport2(null, false, true, ViewMode.VIEW3D) {
			};
			view[0].add(view[0].getHost());
			frame[0] = new JFrame();
			frame[0].add(view[0]);
			frame[0].setSize(160, 120);
			frame[0].setVisible(true);
		});
		Thread.sleep(500);
		AtomicInteger frames = new AtomicInteger();
		CountDownLatch done = new CountDownLatch(1);
		ScreenRecorder recorder = new ScreenRecorder(view[0], (progress, message) -> {
			if (progress == null) {
				frames.incrementAndGet();
			} else if (progress == 1f) {
				done.countDown();
			}
		});
		try {
			assertTrue(recorder.startRecording(dir.resolve("capture.avi").toFile()));
			assertFalse(recorder.startRecording(dir.resolve("second.avi").toFile()), "one recording at a time");
			for (int i = 0; i < 100 && frames.get() <= 5; i++) { // the frames written while it records, on a busy machine too
				Thread.sleep(100);
			}
			assertTrue(recorder.stopRecording());
			assertTrue(done.await(5, TimeUnit.SECONDS), "the writer finishes");
			assertTrue(frames.get() > 5, "frames were written: " + frames.get());
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
