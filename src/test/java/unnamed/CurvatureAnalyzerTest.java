package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.MutablePoint3d;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CurvatureAnalyzerTest {

	@Test
	void halfCircleHasTheCurvatureAndArcOfItsRadius() {
		List<MutablePoint3d> points = new ArrayList<>();
		for (int i = 0; i <= 30; i++) {
			double t = Math.PI * i / 30;
			points.add(new MutablePoint3d(2 * Math.cos(t), 2 * Math.sin(t), 1));
		}
		CurvatureAnalyzer analyzer = new CurvatureAnalyzer(points, 0.05);
		assertEquals(29, analyzer.curvatures.size());
		for (double k : analyzer.curvatures) {
			// 1 / radius, up to the chord error of 6 degree steps
			assertEquals(0.5, Math.abs(k), 1e-3);
		}
		assertEquals(1, analyzer.fittedArcs.size());
		Cluster arc = analyzer.fittedArcs.get(0);
		assertEquals(2, arc.radius, 1e-6);
		assertEquals(0, arc.getX(), 1e-6);
		assertEquals(0, arc.getY(), 1e-6);
		assertEquals(1, arc.getZ(), 1e-6);

		CurvatureAnalyzer tooFew = new CurvatureAnalyzer(points.subList(0, CurvatureAnalyzer.MIN_POINTS - 1), 0.05);
		assertNull(tooFew.curvatures);
		assertNull(tooFew.fittedArcs);
	}

	@Test
	void aStraightRunIsOneSegmentAndAPointBelowThePlaneIsLeftOut() {
		List<MutablePoint3d> line = new ArrayList<>();
		List<MutablePoint3d> offPlane = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			line.add(new MutablePoint3d(0.1 * i, 0, 1));
			offPlane.add(new MutablePoint3d(0.1 * i, i == 2 ? -20 : 0, 1));
		}
		assertArrayEquals(new int[12], new CurvatureAnalyzer(line, 5).segmentIds, "every point of the run keeps its segment");
		assertEquals(-1, new CurvatureAnalyzer(offPlane, 7).segmentIds[2], "the point 20 below the plane is in no segment");
	}

	@Test
	void twoArcsInARowGiveAnArcEach() {
		List<MutablePoint3d> points = new ArrayList<>();
		for (int i = 0; i <= 20; i++) {
			double t = Math.PI / 2 * i / 20;
			points.add(new MutablePoint3d(2 * Math.cos(t), 2 * Math.sin(t), 1));
		}
		for (int i = 1; i <= 20; i++) {
			double t = Math.PI / 2 + Math.PI / 2 * i / 20;
			points.add(new MutablePoint3d(5 * Math.cos(t), 5 * Math.sin(t) - 3, 1));
		}
		CurvatureAnalyzer analyzer = new CurvatureAnalyzer(points, 0.05);
		assertEquals(2, analyzer.fittedArcs.size());
		assertEquals(2, analyzer.fittedArcs.get(0).radius, 1e-3);
		assertEquals(5, analyzer.fittedArcs.get(1).radius, 1e-2);
	}
}
