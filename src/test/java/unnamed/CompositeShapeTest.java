package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CompositeShapeTest {

	private static BoundingBox2 box(double min, double max) {
		BoundingBox2 box = new BoundingBox2();
		box.include(min, min, min);
		box.include(max, max, max);
		return box;
	}

	@Test
	void mayIntersectKeepsOverlappingBoxesAndCullsFarOnes() {
		CompositeShape shape = new CompositeShape(ImplicitFunction.create(box(0, 1), null),
				ImplicitFunction.create(box(10, 11), null));
		assertTrue(shape.mayIntersect(box(0.5, 2)));
		assertFalse(shape.mayIntersect(box(5, 6)));
	}
}
