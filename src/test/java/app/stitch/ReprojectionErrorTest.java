package app.stitch;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point;
import org.opencv.core.Point3;

class ReprojectionErrorTest {

	static {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}

	private static final MatOfPoint3f object = new MatOfPoint3f(new Point3(0, 0, 10), new Point3(1, 0, 10), new Point3(0, 1, 10));
	private static final MatOfPoint2f observed = new MatOfPoint2f(new Point(0, 0), new Point(100, 0), new Point(0, 100));

	/** The three points, all selected. */
	private static CalibrationProblem allPoints() {
		Mat all = new Mat(3, 1, CvType.CV_32S);
		all.put(0, 0, new int[] { 0, 1, 2 });
		return new CalibrationProblem(object, observed, all, new MatOfDouble(0, 0, 0, 0));
	}

	@Test
	void theErrorSumsTheSquaredOffsetsOfTheSelectedPoints() {
		ReprojectionError error = new ReprojectionError(allPoints());
		assertEquals(0, error.value(new double[] { 0, 0, 0, 0, 0, 0, 1000 }), 1e-6);
		assertEquals(200, error.value(new double[] { 0, 0, 0, 0, 0, 0, 1100 }), 1e-4);
		assertEquals(30000, error.value(new double[] { 0, 0, 0, 1, 0, 0, 1000 }), 1e-3, "a shift of one unit at depth 10 moves each point 100 px");

		Mat one = new Mat(1, 1, CvType.CV_32S);
		one.put(0, 0, new int[] { 1 });
		CalibrationProblem single = new CalibrationProblem(object, observed, one, new MatOfDouble(0, 0, 0, 0));
		assertEquals(100, new ReprojectionError(single).value(new double[] { 0, 0, 0, 0, 0, 0, 1100 }), 1e-4);
		assertEquals(3, single.projectedPoints.rows(), "all points are projected");
	}

	@Test
	void theGradientIsTheSlopeOfTheReprojectionError() {
		CalibrationProblem problem = allPoints();
		double[] point = { 0, 0, 0, 0.5, 0, 0, 1100 };
		double[] gradient = new ReprojectionGradient(problem).value(point);
		// the error is quadratic in tx and f, so a central difference gives its slope exactly
		for (int j : new int[] { 3, 6 }) {
			double[] up = point.clone(), down = point.clone();
			up[j] += 0.1;
			down[j] -= 0.1;
			double slope = (new ReprojectionError(problem).value(up) - new ReprojectionError(problem).value(down)) / 0.2;
			assertEquals(slope, gradient[j], 1e-3 * Math.abs(slope), "parameter " + j);
		}
	}
}
