package unnamed;

import geometry.MutablePoint2i;

/**
 * A vertex of a planar subdivision, on integer coordinates so that orientation and in-circle
 * tests are exact.
 */
public class Vertex2 extends MutablePoint2i {
	private static final long serialVersionUID = 1L;

	public Vertex2(int x, int y) {
		super(x, y);
	}
}
