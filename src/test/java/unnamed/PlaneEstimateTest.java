package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlaneEstimateTest {

	@Test
	void refinedEstimateDropsTheOutlier() {
		// the plane z = 0.5x + 0.2y + 1 sampled on a grid, and one point 17 m off it
		List<MutablePoint3d> points = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				points.add(new MutablePoint3d(i, j, 0.5 * i + 0.2 * j + 1));
			}
		}
		points.add(new MutablePoint3d(5, 5, 20));
		Vector3Double expected = new Vector3Double(-0.5, -0.2, 1);
		expected.normalize();

		PlaneEstimate refined = PlaneEstimate.fromPoints(points, 3, true);
		assertTrue(refined.valid);
		assertEquals(1, Math.abs(refined.normal.dot(expected)), 1e-9);
		assertEquals(0, refined.error, 1e-12);
		MutablePoint3d c = refined.center;
		assertEquals(0.5 * c.x + 0.2 * c.y + 1, c.z, 1e-9);

		// without refinement the outlier tilts the plane and leaves a large error
		PlaneEstimate plain = PlaneEstimate.fromPoints(points, 3, false);
		assertTrue(plain.valid);
		assertTrue(Math.abs(plain.normal.dot(expected)) < 0.999);
		assertTrue(plain.error > 1);

		assertFalse(PlaneEstimate.fromPoints(points.subList(0, 2), 3, true).valid);
	}
}
