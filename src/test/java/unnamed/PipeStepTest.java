package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PipeStepTest {

	/** A square of the plane through (0, 0, z) tilted by 30 degrees about X, centred 2 m up its slope. */
	private static Plane tilted(double z) {
		double s = Math.sin(Math.toRadians(30));
		double c = Math.cos(Math.toRadians(30));
		List<MutablePoint3d> corners = new ArrayList<>();
		for (double[] g : new double[][] { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } }) {
			corners.add(new MutablePoint3d(g[0], (g[1] + 2) * c, z - (g[1] + 2) * s));
		}
		Plane plane = new Plane(null, null);
		plane.setPoints(corners);
		return plane;
	}

	@Test
	void sectionOfAPipeByATiltedPlane() {
		Bound pipe = new Bound(null, null);
		pipe.setEndpoints(new MutablePoint3d(0, 0, 0), new MutablePoint3d(0, 0, 10), 1.0);

		PipeSection section = PipeStep.buildSegment(pipe, tilted(4));
		assertNotNull(section);
		MutablePoint3f start = section.getPosition();
		assertEquals(0, start.x, 1e-5);
		assertEquals(0, start.y, 1e-5);
		assertEquals(4, start.z, 1e-5);
		assertEquals(1, section.getHalfWidth(), 1e-9);
		// the cut of a tilted plane is an ellipse: radius / cos 30
		assertEquals(1 / Math.cos(Math.toRadians(30)), Math.abs(section.getRadius()), 1e-9);

		// a plane beyond the end of the pipe misses it
		assertNull(PipeStep.buildSegment(pipe, tilted(12)));
	}
}
