package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geometry.MutablePoint3d;

import java.util.List;

import org.junit.jupiter.api.Test;

class HingeTest {

	private static Bound bound(double x0, double y0, double x1, double y1) {
		Bound bound = new Bound(null, null);
		bound.setEndpoints(new MutablePoint3d(x0, y0, 0), new MutablePoint3d(x1, y1, 0), 0.2);
		return bound;
	}

	@Test
	void anEndKeepsOnlyTheRingToItsNearestNeighbour() {
		// b's first end is nearest to a's end; d's end, further off, meets b's axis at the same corner
		Bound a = bound(-5, 0, -1, 0);
		Bound b = bound(0, 1, 0, 5);
		Bound d = bound(2, 0, 6, 0);
		List<Hinge> rings = Hinge.computeRings(List.of(a, b, d), 0.1, 0.5, 2.0, 0.5, false, 10.0);
		assertEquals(1, rings.size());
	}
}
