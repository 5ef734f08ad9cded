package app.stitch;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;

import unnamed.CameraType;

class PointUndistorterTest {

	@BeforeAll
	static void loadOpenCv() {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}

	private static Mat camera() {
		Mat k = Mat.eye(3, 3, CvType.CV_64F);
		k.put(0, 0, 500);
		k.put(1, 1, 500);
		k.put(0, 2, 320);
		k.put(1, 2, 240);
		return k;
	}

	@Test
	void pointsAreMovedIntoTheTargetFocalLength() {
		MatOfKeyPoint points = new MatOfKeyPoint(new KeyPoint(100, 50, 1), new KeyPoint(0, 0, 1));
		Point[] same = new PointUndistorter(points).undistortKeyPoints(1000).toArray();
		assertEquals(100, same[0].x, 1e-6);
		assertEquals(50, same[0].y, 1e-6);
		Point[] half = new PointUndistorter(points).undistortKeyPoints(500).toArray();
		assertEquals(50, half[0].x, 1e-4);
		assertEquals(25, half[0].y, 1e-4);

		PointUndistorter radial = new PointUndistorter(new MatOfKeyPoint(new KeyPoint(320, 240, 1), new KeyPoint(820, 240, 1)),
				new CameraParams(camera(), new MatOfDouble(0, 0, 0, 0), CameraType.RADIAL));
		Point[] centred = radial.undistortKeyPoints(1000).toArray();
		assertEquals(0, centred[0].x, 1e-4);
		assertEquals(1000, centred[1].x, 1e-3);
		assertEquals(641, radial.getImageSize());
		assertEquals(new Point(1, 1), radial.normalizePoint(0, new Size(320, 240)));
	}

	@Test
	void panoramaColumnsMapToDirectionsAroundTheCamera() {
		PointUndistorter pano = new PointUndistorter(new MatOfKeyPoint(),
				new CameraParams(camera(), new MatOfDouble(0, 0, 0, 0), CameraType.PANORAMIC));
		Point[] projected = pano.projectPanoramicPoints(
				Arrays.asList(new Point(0, 499.5), new Point(250, 499.5), new Point(0, 0)), new Size(2000, 1000), 1000, 0).toArray();
		assertEquals(0, projected[0].x, 1e-6);
		assertEquals(0, projected[0].y, 1e-6);
		assertEquals(-1000, projected[1].x, 1e-3);
		assertTrue(projected[2].y > 1000, "the top row lies far off the horizon");
		assertEquals(3, projected.length);
	}
}
