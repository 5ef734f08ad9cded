package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.MutablePoint3d;

import org.junit.jupiter.api.Test;

class Polygon2Test {

	@Test
	void aTriangleIntersectsTheBoxOnlyWhereItsPlaneCutsIt() {
		BoundingBox2 box = new BoundingBox2();
		box.include(-1, -1, -1);
		box.include(1, 1, 1);
		// the plane x + y + z = 3.5 passes beyond the corner (1, 1, 1); only the triangle normal separates
		assertFalse(Polygon2.boxIntersectsTriangle(box, new MutablePoint3d(3.5, 0, 0), new MutablePoint3d(0, 3.5, 0),
				new MutablePoint3d(0, 0, 3.5)));
		// the plane x + y + z = 1.5 cuts the box
		assertTrue(Polygon2.boxIntersectsTriangle(box, new MutablePoint3d(1.5, 0, 0), new MutablePoint3d(0, 1.5, 0),
				new MutablePoint3d(0, 0, 1.5)));
	}
}
