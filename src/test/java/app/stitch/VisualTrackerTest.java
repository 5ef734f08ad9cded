package app.stitch;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

class VisualTrackerTest {

	@BeforeAll
	static void loadOpenCv() {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}

	private static Mat texture() {
		Mat image = new Mat(480, 640, CvType.CV_8UC1);
		Core.setRNGSeed(7);
		Core.randu(image, 0, 255);
		Imgproc.GaussianBlur(image, image, new Size(5, 5), 0);
		return image;
	}

	@Test
	void aTurnedViewOfTheSameSceneGivesAPoseAgainstTheFirstFrame() {
		Mat first = texture();
		Mat turned = new Mat();
		Imgproc.warpAffine(first, turned, Imgproc.getRotationMatrix2D(new Point(320, 240), 3, 1.0), first.size());
		VisualTracker tracker = new VisualTracker();
		assertTrue(tracker.track(first, 0, 1).isEmpty());
		List<PoseEstimator> poses = tracker.track(turned, 0, 1);
		assertEquals(1, poses.size());
		PoseEstimator pose = poses.get(0);
		assertTrue(pose.valid);
		assertTrue(pose.inlierCount > 100);
		assertEquals(3, pose.rotation.rows());
		assertEquals(2, tracker.frames.size(), "a matched frame is kept");
	}

	@Test
	void unrelatedOrEmptyFramesGiveNoPose() {
		VisualTracker tracker = new VisualTracker();
		assertTrue(tracker.track(new Mat(), 0, 1).isEmpty());
		assertTrue(tracker.frames.isEmpty(), "an empty image is not stored");
		tracker.track(texture(), 0, 1);
		Mat other = new Mat(480, 640, CvType.CV_8UC1);
		Core.setRNGSeed(99);
		Core.randu(other, 0, 255);
		Imgproc.GaussianBlur(other, other, new Size(5, 5), 0);
		assertTrue(tracker.track(other, 0, 1).isEmpty());
		assertEquals(1, tracker.frames.size(), "an unmatched frame of the same scale is dropped");
		tracker.track(other, 0, 3);
		assertEquals(2, tracker.frames.size(), "a frame more than one scale step further is kept");
	}

	@Test
	void aFrameWithASingleFeatureGivesNoPose() {
		FeatureSet first = new FeatureSet(texture(), ImageUtils.createDetector(FeatureType.SIFT), 0, 1, null);
		FeatureSet single = new FeatureSet(first.image, first.descriptors.row(0).clone(),
				new MatOfKeyPoint(first.keypoints.toArray()[0]));
		PoseEstimator pose = new PoseEstimator(first, single, ImageUtils.createMatcher(FeatureType.SIFT));
		assertFalse(pose.valid);
	}
}
