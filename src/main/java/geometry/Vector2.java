package geometry;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

/**
 * Float 2D position (a contour vertex, a mouse location): the name the 2D code uses for a
 * MutablePoint2f.
 */
public class Vector2 extends MutablePoint2f {
	private static final long serialVersionUID = 1L;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		super(x, y);
	}

	public Vector2(Tuple2f t1) {
		super(t1);
	}

	public Vector2(Tuple2d t1) {
		super(t1);
	}
}
