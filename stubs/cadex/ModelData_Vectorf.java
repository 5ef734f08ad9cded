/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** A vector of three floats. */
public class ModelData_Vectorf {

	public final float x;
	public final float y;
	public final float z;

	public ModelData_Vectorf(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
