package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

import java.util.Arrays;

import org.jogamp.vecmath.Vector3f;
import org.junit.jupiter.api.Test;

class CircleTangentToolTest {

	private static Plane plane(double z, double offset) {
		Plane plane = new Plane(null, null);
		plane.setPoints(Arrays.asList(new MutablePoint3d(offset, 0, z), new MutablePoint3d(offset + 1, 0, z),
				new MutablePoint3d(offset + 1, 1, z), new MutablePoint3d(offset, 1, z)));
		return plane;
	}

	@Test
	void planeCutsTheSphereIntoTwoCapsOnTheCircle() {
		Sphere2 sphere = new Sphere2(null, null);
		sphere.setCenter(new MutablePoint3d(0, 0, 0), null, false);
		sphere.setRadius(5, false);
		sphere.update();

		// the plane z = 3 (its corners off the axis) meets the sphere of radius 5 in a circle of radius 4
		CapsuleSolid[] caps = CircleTangentTool.computeIntersections(sphere, plane(3, 2));
		assertEquals(2, caps.length);
		float[] heights = new float[2];
		for (int i = 0; i < 2; i++) {
			MutablePoint3f base = caps[i].getPosition();
			assertEquals(0, base.x, 1e-5);
			assertEquals(0, base.y, 1e-5);
			assertEquals(3, base.z, 1e-5);
			assertEquals(8, caps[i].getDiameter(true), 1e-5);
			Vector3f axis = new Vector3f(0, 0, 1);
			caps[i].getTransform().transform(axis);
			heights[i] = caps[i].getHeight(true);
			// each cap points away from the plane towards its own side of the sphere
			assertEquals(heights[i] < 5 ? 1 : -1, axis.z, 1e-5);
		}
		assertEquals(10, heights[0] + heights[1], 1e-5);
		assertEquals(2, Math.min(heights[0], heights[1]), 1e-5);

		assertEquals(0, CircleTangentTool.computeIntersections(sphere, plane(6, 0)).length);
		assertNull(CircleTangentTool.computeIntersections(sphere, new Plane(null, null)));
	}
}
