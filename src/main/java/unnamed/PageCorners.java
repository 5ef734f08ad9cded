package unnamed;

import geometry.MutablePoint2f;
import geometry.MutablePoint3f;

/**
 * The corners a page is placed by: A and C in space, B and D on the image.
 */
public class PageCorners {
	public MutablePoint3f cornerA;
	public MutablePoint2f cornerB;
	public MutablePoint3f cornerC;
	public MutablePoint2f cornerD;

	public PageCorners() {
		cornerA = new MutablePoint3f();
		cornerB = new MutablePoint2f();
		cornerC = new MutablePoint3f();
		cornerD = new MutablePoint2f();
	}

	public PageCorners(PageCorners other) {
		cornerA = new MutablePoint3f(other.cornerA);
		cornerB = new MutablePoint2f(other.cornerB);
		cornerC = new MutablePoint3f(other.cornerC);
		cornerD = new MutablePoint2f(other.cornerD);
	}

	/**
	 * Takes copies of the other corners.
	 */
	public void copyFrom(PageCorners other) {
		cornerA = new MutablePoint3f(other.cornerA);
		cornerB = new MutablePoint2f(other.cornerB);
		cornerC = new MutablePoint3f(other.cornerC);
		cornerD = new MutablePoint2f(other.cornerD);
	}

	/**
	 * Puts all corners at the origin.
	 */
	public void reset() {
		cornerA = new MutablePoint3f();
		cornerB = new MutablePoint2f();
		cornerC = new MutablePoint3f();
		cornerD = new MutablePoint2f();
	}

	public void setCornerA(MutablePoint3f a) {
		cornerA = a;
	}

	public void setCornerB(MutablePoint2f b) {
		cornerB = b;
	}

	public void setCornerC(MutablePoint3f c) {
		cornerC = c;
	}

	public void setCornerD(MutablePoint2f d) {
		cornerD = d;
	}
}
