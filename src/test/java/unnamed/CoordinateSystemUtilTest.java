package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import org.junit.jupiter.api.Test;

class CoordinateSystemUtilTest {

	@Test
	void conventionSwapsYAndZAndMirrorsXBothWays() {
		MutablePoint3d p = CoordinateSystemUtil.convert(new MutablePoint3d(1, 2, 3));
		assertEquals(-1, p.x, 1e-12);
		assertEquals(3, p.y, 1e-12);
		assertEquals(2, p.z, 1e-12);
		MutablePoint3d back = CoordinateSystemUtil.mirroredCopyOfVector(p);
		assertEquals(1, back.x, 1e-12);
		assertEquals(2, back.y, 1e-12);
		assertEquals(3, back.z, 1e-12);
		Vector3Double d = CoordinateSystemUtil.convert(new Vector3Double(0, 1, 0));
		assertEquals(0, d.x, 1e-12);
		assertEquals(0, d.y, 1e-12);
		assertEquals(1, d.z, 1e-12);

		// a placement moved by (5, 6, 7) is moved by (-5, 7, 6) in the other convention
		Matrix4Double move = new Matrix4Double();
		move.setIdentity();
		move.m03 = 5;
		move.m13 = 6;
		move.m23 = 7;
		Matrix4Double converted = CoordinateSystemUtil.convert(move);
		assertEquals(-5, converted.m03, 1e-12);
		assertEquals(7, converted.m13, 1e-12);
		assertEquals(6, converted.m23, 1e-12);
	}

	@Test
	void aFrameBuiltTwiceFromTheSameAnglesIsTheSame() {
		Vector3Double angles = new Vector3Double(30, 0, 0);
		Matrix4Double first = CoordinateSystemUtil.buildCoordinateFrame(false, new MutablePoint3d(), new Vector3Double(),
				angles, new Vector3Double(1, 1, 1), null, null, null);
		Matrix4Double second = CoordinateSystemUtil.buildCoordinateFrame(false, new MutablePoint3d(), new Vector3Double(),
				angles, new Vector3Double(1, 1, 1), null, null, null);
		assertEquals(30, angles.x, 1e-12);
		assertTrue(first.epsilonEquals(second, 1e-12), first + " " + second);
	}
}
