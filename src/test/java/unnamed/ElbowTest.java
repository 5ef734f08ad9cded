package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geometry.Matrix4;

import org.junit.jupiter.api.Test;

class ElbowTest {

	@Test
	void aPointBeyondTheFirstEndIsMeasuredToTheFirstEndFace() {
		// a quarter turn of a tube of radius 1 on a ring of radius 2: the first end face is at (2, 0, 0)
		Elbow elbow = new Elbow();
		Matrix4 placement = new Matrix4();
		placement.setIdentity();
		elbow.setTransform(placement);
		elbow.setRadiusInnerRaw(1);
		elbow.setRadiusOuterRaw(3);
		elbow.setAngleRaw(Math.PI / 2);
		elbow.updateGeometry();
		assertEquals(1.0, elbow.distanceTo(2, -1, 0), 1e-5);
	}
}
