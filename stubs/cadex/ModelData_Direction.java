/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** A direction of three doubles. */
public class ModelData_Direction {

	public final double x;
	public final double y;
	public final double z;

	public ModelData_Direction(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
