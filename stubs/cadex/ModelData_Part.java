/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** A leaf element of a model, with its representations. */
public class ModelData_Part extends ModelData_SceneGraphElement {

	private static final int TYPE_ID = TYPE_IDS.incrementAndGet();

	private ModelData_PolyRepresentation polyRepresentation;
	private ModelData_BRepRepresentation brepRepresentation;

	public static int GetTypeId() {
		return TYPE_ID;
	}

	@Override
	public int TypeId() {
		return TYPE_ID;
	}

	/** The polygonal representation of the part, or null. */
	public ModelData_PolyRepresentation PolyRepresentation(ModelData_RepresentationMask mask) {
		return polyRepresentation;
	}

	/** The boundary representation of the part, or null. */
	public ModelData_BRepRepresentation BRepRepresentation() {
		return brepRepresentation;
	}
}
