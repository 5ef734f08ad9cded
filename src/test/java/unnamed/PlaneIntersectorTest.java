package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class PlaneIntersectorTest {

	private static List<Point2> sphere(double cx, double cy, double cz, double r, int count, double noise) {
		Random random = new Random(7);
		List<Point2> points = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// a cap of the sphere only, as a scan sees it
			double theta = Math.acos(1 - random.nextDouble());
			double phi = 2 * Math.PI * random.nextDouble();
			double d = r + noise * (random.nextDouble() - 0.5);
			points.add(new Node2(new MutablePoint3d(cx + d * Math.sin(theta) * Math.cos(phi),
					cy + d * Math.sin(theta) * Math.sin(phi), cz + d * Math.cos(theta))));
		}
		return points;
	}

	@Test
	void fitGivesCentreAndRadiusOfPointsOnAKnownSphere() {
		PlaneIntersector fit = new PlaneIntersector();
		assertTrue(fit.fit(sphere(1, 2, 3, 0.5, 200, 0.0)));
		assertArrayEquals(new double[] { 1, 2, 3, 0.5 }, fit.getResult(), 1e-9);
		assertEquals(0, fit.getNoise(), 1e-9);

		// with 2 mm of noise the fit stays within a millimetre and refine keeps it there
		List<Point2> noisy = sphere(-4, 0, 10, 0.3, 400, 0.004);
		assertTrue(fit.fit(noisy));
		assertArrayEquals(new double[] { -4, 0, 10, 0.3 }, fit.getResult(), 1e-3);
		CircleFit refined = PlaneIntersector.refine(new MutablePoint3d(-4.05, 0.02, 10), 0, noisy, null);
		assertNotNull(refined);
		assertArrayEquals(new double[] { -4, 0, 10, 0.3 }, refined.getValues(), 1e-3);

		assertFalse(fit.fit(sphere(0, 0, 0, 1, 3, 0.0)));
	}

	@Test
	void rayMeetsTheSphereAheadOnly() {
		MutablePoint3d center = new MutablePoint3d(0, 0, 5);
		IntersectionResult hit = PlaneIntersector.intersect(new MutablePoint3d(0, 0, 0), new Vector3Double(0, 0, 2), center, 1);
		assertNotNull(hit);
		assertEquals(4, hit.getZ(), 1e-6);
		// from inside, the far side
		hit = PlaneIntersector.intersect(new MutablePoint3d(0, 0, 5), new Vector3Double(1, 0, 0), center, 1);
		assertEquals(1, hit.getX(), 1e-6);
		assertNull(PlaneIntersector.intersect(new MutablePoint3d(0, 0, 0), new Vector3Double(0, 0, -1), center, 1));
		assertNull(PlaneIntersector.intersect(new MutablePoint3d(0, 3, 0), new Vector3Double(0, 0, 1), center, 1));
	}
}
