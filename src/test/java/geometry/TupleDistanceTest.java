package geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TupleDistanceTest {

	@Test
	void distanceBetweenDoubleAndFloatPointsGoesThroughTheInterfaceDefaults() {
		MutablePoint3d origin = new MutablePoint3d(0, 0, 0);
		MutablePoint3f corner = new MutablePoint3f(3f, 4f, 12f);

		assertEquals(13f, origin.distanceTo(corner), 1e-6f);
		assertEquals(13f, corner.distanceTo(origin), 1e-6f);
		assertEquals(169.0, origin.distanceToSquaredAsDouble(corner), 1e-9);
		assertEquals(19.0, origin.distanceToL1AsDouble(corner), 1e-9);
		assertEquals(12.0, corner.toPoint3d().distanceToLinfAsDouble(origin), 1e-9);
	}
}
