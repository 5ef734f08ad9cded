/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

import java.util.ArrayList;

/** A list of points. */
public class ModelData_PointList extends ArrayList<ModelData_Point> {
	private static final long serialVersionUID = 1L;
}
