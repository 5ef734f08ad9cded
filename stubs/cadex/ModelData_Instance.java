/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** An element of a model that places another, with a transformation. */
public class ModelData_Instance extends ModelData_SceneGraphElement {

	private static final int TYPE_ID = TYPE_IDS.incrementAndGet();

	private ModelData_Transformation transformation;

	public static int GetTypeId() {
		return TYPE_ID;
	}

	@Override
	public int TypeId() {
		return TYPE_ID;
	}

	public boolean HasTransformation() {
		return transformation != null;
	}

	public ModelData_Transformation Transformation() {
		return transformation;
	}
}
