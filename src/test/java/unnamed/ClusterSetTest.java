package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClusterSetTest {

	/** The relative radius error given to clusterPoints reaches the radius check of the clusters. */
	@Test
	void clusterPointsChecksTheRadiusItIsGiven() {
		List<Point2> points = new ArrayList<>();
		for (int i = 0; i < 72; i++) {
			double a = Math.toRadians(5 * i);
			points.add(new Vec2(Math.cos(a), Math.sin(a)));
		}
		Frame2 surface = new Frame2();

		ClusterSet unchecked = ClusterSet.clusterPoints(points, surface, 4.0, 0.1, 0.1, 0.0, 5.0, 5, -1.0, null, null, false);
		assertEquals(1, unchecked.getClusters().size());
		assertEquals(1.0, unchecked.getClusters().get(0).radius, 1e-6);

		ClusterSet checked = ClusterSet.clusterPoints(points, surface, 4.0, 0.1, 0.1, 0.0, 5.0, 5, 0.5, null, null, false);
		assertTrue(checked.getClusters().isEmpty(), "a circle whose radius fails the check is left out");
	}
}
