package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import org.junit.jupiter.api.Test;

class PerspectiveFrustumTest {

	/** An eye at the origin looking down -z, 90 degrees wide and high, near 1, far 100. */
	private static PerspectiveFrustum frustum() {
		return new PerspectiveFrustum(new MutablePoint3d(0, 0, 0), new Vector3Double(0, 1, 0),
				new Vector3Double(0, 0, -1), Math.PI / 4, Math.PI / 4, 1, 100);
	}

	@Test
	void projectsPointsInFrontOfTheEyeOntoTheNearPlane() {
		PerspectiveFrustum frustum = frustum();
		assertNotNull(frustum.project(new MutablePoint3d(0, 0, -1.5)), "a point at depth 1.5");
		MutablePoint2d p = frustum.project(new MutablePoint3d(0.5, 0.25, -2));
		assertEquals(0.25, p.x, 1e-9);
		assertEquals(0.125, p.y, 1e-9);
	}

	@Test
	void aBoxAcrossASidePlaneIntersects() {
		BoundingBox2 box = new BoundingBox2();
		box.include(0.5, -0.1, -2.1);
		box.include(5, 0.1, -1.9);
		assertTrue(frustum().intersects(box));
	}
}
