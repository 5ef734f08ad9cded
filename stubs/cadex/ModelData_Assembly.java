/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** An element of a model that holds others. */
public class ModelData_Assembly extends ModelData_SceneGraphElement {

	private static final int TYPE_ID = TYPE_IDS.incrementAndGet();

	public static int GetTypeId() {
		return TYPE_ID;
	}

	@Override
	public int TypeId() {
		return TYPE_ID;
	}
}
