package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class AbstractPointAnnotationTest {

	/** A rectangle takes two clicks whatever the annotation tag holds: the first click sets only its first corner. */
	@Test
	void theFirstClickDoesNotCompleteTheShapeWhileATagIsSet() {
		AnnotationType.setMarker("");
		try {
			RectangleAnnotation rectangle = new RectangleAnnotation(null);
			rectangle.addPoint(new Point2D.Double(10, 10));
			assertFalse(rectangle.isComplete());
			rectangle.addPoint(new Point2D.Double(50, 40));
			assertTrue(rectangle.isComplete());
		} finally {
			AnnotationType.setMarker(null);
		}
	}
}
