/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** A transformation of 3D space: a 3x4 matrix (rotation and translation). */
public class ModelData_Transformation {

	/** Row-major 3x4 matrix. */
	private final double[] m = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0 };

	/** The identity. */
	public ModelData_Transformation() {
	}

	/** The product {@code this * other}: the other transformation, then this one. */
	public ModelData_Transformation Multiplied(ModelData_Transformation other) {
		ModelData_Transformation result = new ModelData_Transformation();
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 4; col++) {
				double value = col == 3 ? m[row * 4 + 3] : 0;
				for (int k = 0; k < 3; k++) {
					value += m[row * 4 + k] * other.m[k * 4 + col];
				}
				result.m[row * 4 + col] = value;
			}
		}
		return result;
	}
}
