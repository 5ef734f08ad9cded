package app.stitch;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.features2d.ORB;

class FeatureSetTest {

	@BeforeAll
	static void loadOpenCv() {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}

	@Test
	void aSetDetectedWithoutCacheKeepsItsIndex(@TempDir Path dir) {
		Mat image = new Mat(240, 320, CvType.CV_8UC1);
		Core.randu(image, 0, 255);
		FeatureSet set = new FeatureSet(dir.resolve("cache.png"), "a", 3, image, 1, ORB.create());
		assertFalse(set.keypoints.empty());
		assertEquals(3, set.index);
	}
}
