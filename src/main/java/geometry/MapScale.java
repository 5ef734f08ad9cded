package geometry;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

/**
 * Double 4x4 map transform (scale, rotation and offset of a map or model into world
 * coordinates): the name the import, export and map code use for a Matrix4Double.
 */
public class MapScale extends Matrix4Double {
	private static final long serialVersionUID = 1L;

	/**
	 * All zero, like Matrix4d; callers call setIdentity().
	 */
	public MapScale() {
	}

	/**
	 * Sixteen values in row-major order.
	 */
	public MapScale(double[] m) {
		super(m);
	}

	public MapScale(Matrix4d m) {
		super();
		set(m);
	}

	public MapScale(Matrix4f m) {
		super();
		set(m);
	}
}
