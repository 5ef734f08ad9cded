package app.stitch;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.Core;

import geometry.Matrix4Double;

class TransformTest {

	@BeforeAll
	static void loadOpenCv() {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}

	@Test
	void theDoubleListHoldsTheMatrixRowByRow() {
		double[] rows = { 0, -1, 0, 1, 1, 0, 0, 2, 0, 0, 1, 3, 0, 0, 0, 1 };
		List<Double> values = new Transform(new Matrix4Double(rows)).toDoubleList();
		assertEquals(Arrays.stream(rows).boxed().toList(), values);
	}
}
