package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geometry.MutablePoint3d;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ConvexHullUtilTest {

	@Test
	void theCentreOfASquareSeenFromAboveIsNotOnItsHull() {
		List<MutablePoint3d> square = List.of(new MutablePoint3d(0, 0, 0), new MutablePoint3d(2, 0, 0), new MutablePoint3d(2, 2, 0),
				new MutablePoint3d(0, 2, 0), new MutablePoint3d(1, 1, 0));
		Set<List<Double>> hull = new HashSet<>();
		for (MutablePoint3d p : ConvexHullUtil.projectPointsOntoPlane(square, new MutablePoint3d(1, 1, 10))) {
			hull.add(List.of(p.x, p.y, p.z));
		}
		assertEquals(Set.of(List.of(0.0, 0.0, 0.0), List.of(2.0, 0.0, 0.0), List.of(2.0, 2.0, 0.0), List.of(0.0, 2.0, 0.0)), hull);
	}

	@Test
	void theTargetSeenFromStaysWhereItIs() {
		MutablePoint3d target = new MutablePoint3d(1, 1, 10);
		ConvexHullUtil.projectPointsOntoPlane(List.of(new MutablePoint3d(0, 0, 0), new MutablePoint3d(2, 0, 0), new MutablePoint3d(1, 2, 0)), target);
		assertEquals(List.of(1.0, 1.0, 10.0), List.of(target.x, target.y, target.z));
	}
}
