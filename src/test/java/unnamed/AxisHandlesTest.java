package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

class AxisHandlesTest {

	/** A drag that ends where it started, on the direction (3, 4, 0) of the frame's plane, turns by nothing. */
	@Test
	void aDragBackToItsStartTurnsByNothing() {
		GizmoState state = AxisHandles.computeRotation(new Frame2(), new MutablePoint3d(3, 4, 0),
				new MutablePoint3d(3, 4, 1), new Vector3Double(0, 0, -1), 0.0);

		assertEquals(0.0, state.angle, 1e-12);
		assertEquals(1.0, state.getMatrix().m00, 1e-12);
	}
}
